package com.ibm.rave.ext.text;

import com.ibm.rave.codegenerator.annotations.InlineStringConstant;
import com.ibm.rave.core.ExtensionFactory;
import com.ibm.rave.core.Rave;
import com.ibm.rave.core.context.RaveContextManager;
import com.ibm.rave.ext.text.nativeImpl.FontChecker;
import com.ibm.rave.ext.text.wrap.TextFlow;

/**
 * Registers the text capabilities "textflow" and "fontchecker"; each look-up creates a new one.
 */
public final class TextExtensions {

	@InlineStringConstant
	public static final String TEXTFLOW = "textflow";
	@InlineStringConstant
	public static final String FONTCHECKER = "fontchecker";

	/** The registration status is kept in the current Rave context, so each context registers once. */
	@InlineStringConstant
	private static final String EXTENSION_REGISTRATION_STATUS_KEY = "TEXTEXTENSIONS_EXTENSION_REGISTRATION_STATUS_KEY";

	private TextExtensions() {
	}

	/** Registers both capabilities until that succeeds once in the current context. */
	public static boolean init() {
		Object status = RaveContextManager.INSTANCE.getRaveContext().getData(EXTENSION_REGISTRATION_STATUS_KEY);
		if (status == null) {
			// The non-short-circuit & registers the second even if the first failed.
			boolean registered = Rave.capabilities.extension(TEXTFLOW, new ExtensionFactory<TextFlow>() {
				@Override
				public TextFlow create() {
					return new TextFlow();
				}
			}) & Rave.capabilities.extension(FONTCHECKER, new ExtensionFactory<FontChecker>() {
				@Override
				public FontChecker create() {
					return new FontChecker();
				}
			});
			if (!registered) {
				return false;
			}
			RaveContextManager.INSTANCE.getRaveContext().putData(EXTENSION_REGISTRATION_STATUS_KEY, Boolean.TRUE);
		}
		return true;
	}
}

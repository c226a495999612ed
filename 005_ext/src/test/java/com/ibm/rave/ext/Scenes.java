package com.ibm.rave.ext;

import com.ibm.rave.awt.service.AWTRaveImageService;
import com.ibm.rave.awt.service.AWTRaveImageServiceRunnable;
import com.ibm.rave.core.selector.Selector;

import java.util.function.Consumer;

/**
 * Runs code on the root of a 400 x 300 scene of the image service, in a fresh context; failures of
 * the run are rethrown.
 */
public final class Scenes {

	private Scenes() {
	}

	public static void run(String css, Consumer<Selector> create) {
		Exception[] failure = new Exception[1];
		AWTRaveImageService.getInstance().run(new AWTRaveImageServiceRunnable() {
			@Override
			public void create(Selector root) {
				create.accept(root);
			}

			@Override
			public int getWidth() {
				return 400;
			}

			@Override
			public int getHeight() {
				return 300;
			}

			@Override
			public String css() {
				return css;
			}

			@Override
			public void setException(Exception ex) {
				failure[0] = ex;
			}

			@Override
			public void ready(Object image) {
			}
		}, "root");
		if (failure[0] != null) {
			throw new AssertionError(failure[0]);
		}
	}
}

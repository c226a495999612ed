package com.ibm.rave.library;

import com.ibm.rave.core.RegistryService;
import com.ibm.rave.core.internal.collections.OMap;
import com.ibm.rave.library.datamodel.ext.DataImporter;
import com.ibm.rave.library.palette.internal.PaletteRegistry;
import com.ibm.rave.library.service.ErrorDispatcher;
import com.ibm.rave.library.service.LibraryError;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Process-wide registries of the library: bundle factories, other extensions, colour palettes and
 * data importers, plus the error sink and the controller id source.
 */
public final class Library {

	/**
	 * A named registry of extension factories (see RegistryService).
	 */
	public static final class Registry extends RegistryService {
		private final String _serviceId;

		Registry(String serviceId) {
			_serviceId = serviceId;
		}

		@Override
		public String getServiceId() {
			return _serviceId;
		}
	}

	/**
	 * Bundle factories, keyed by bundle name (for example "columnBundle").
	 */
	public static final Registry bundle = new Registry("Library.bundle");

	/**
	 * Library extensions such as "imagemap".
	 */
	public static final Registry extensions = new Registry("Library.extensions");

	public static final PaletteRegistry palettes = new PaletteRegistry();

	private static final OMap<String, DataImporter> _dataImporters = new OMap<String, DataImporter>();
	private static final AtomicInteger _lastId = new AtomicInteger();

	private Library() {
	}

	/**
	 * A new id per call, made of letters, digits and '_' only, so it can prefix scene element ids
	 * and be used inside url(#...).
	 */
	public static String _generateId() {
		return "rave" + _lastId.incrementAndGet() + "_";
	}

	public static void logError(int code) {
		logError(code, null);
	}

	public static void logError(int code, String location) {
		ErrorDispatcher.INSTANCE.logError(code, location);
	}

	public static void error(LibraryError error) {
		ErrorDispatcher.INSTANCE.dispatch(error);
	}

	public static void registerDataImporter(String key, DataImporter importer) {
		_dataImporters.put(key, importer);
	}

	public static DataImporter dataImporter(String key) {
		return _dataImporters.get(key);
	}
}

/*
 * Renders a caller-supplied visualization off screen and hands the resulting image back to that
 * same runnable. run opens a rendering context and builds a root provider sized from the runnable.
 * It then imports any CSS, lets the runnable fill the root selection, flushes pending timer events
 * and renders. Any exception goes to setException, and the provider and context are disposed
 * afterwards whether or not a step failed.
 */
package com.ibm.rave.awt.service;

import com.ibm.rave.awt.internal.service.context.AWTRaveImageServiceContextManager;
import com.ibm.rave.core.Rave;
import com.ibm.rave.core.context.RaveOperationalMode;

public class AWTRaveImageService {
	
	private static volatile AWTRaveImageService INSTANCE;
	private AWTRaveImageService(){
		// Runs once, on the first getInstance call, so the global operational mode is set before
		// any run.
		RaveOperationalMode.MODE = 1;
	}
	
	public static AWTRaveImageService getInstance(){
		// Double-checked locking; the volatile field ensures other threads see a fully built
		// instance.
		if (INSTANCE==null){
			synchronized(AWTRaveImageService.class){
				if (INSTANCE==null){
					INSTANCE = new AWTRaveImageService();
				}
			}
		}
		return INSTANCE;
	}
	
	public void run(AWTRaveImageServiceRunnable vizRunnable, String rootId){
		
		AWTRaveImageServiceRootProvider rootProvider = null;
		try{
			
			AWTRaveImageServiceContextManager.getInstance().createContext();
			
			rootProvider = new AWTRaveImageServiceRootProvider(rootId, vizRunnable.getWidth(), vizRunnable.getHeight());
			
			// Load the CSS rules
			String css = vizRunnable.css();
			if (css != null && css.length()>0){
				Rave.css.importCSS(css);
			}

			// Create the visualization
			vizRunnable.create(Rave.select("#"+rootId));

			// Now flush all timer events
			AWTRaveImageServiceContextManager.getInstance().flushAllTimerEvents();

			rootProvider.createImage(vizRunnable);
		}
		catch(Exception ex){
			vizRunnable.setException(ex);
		}
		finally{
			// Dispose
			if (rootProvider != null){
				rootProvider.dispose();
			}
			// Runs on success and failure alike, pairing the createContext call at the start of
			// run.
			AWTRaveImageServiceContextManager.getInstance().disposeContext();
		}
	}
}

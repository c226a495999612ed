/*
 * Creates the extension layouts (bubble, fill, hexbin, cloud) and registers a factory for each
 * with the core layout registry under its name constant. A registration flag is kept in the
 * current Rave context's data map. getRegistrationStatus creates that flag lazily, and init reads
 * and updates it. Once the flag is set for a context, init skips registration. Each factory
 * returns a fresh layout from the matching static creator.
 */
package com.ibm.rave.ext.layout;

import com.ibm.rave.codegenerator.annotations.InlineStringConstant;
import com.ibm.rave.core.ExtensionFactory;
import com.ibm.rave.core.Rave;
import com.ibm.rave.core.context.RaveContextManager;
import com.ibm.rave.ext.layout.bubble.BubbleLayout;
import com.ibm.rave.ext.layout.cloud.CloudDataNode;
import com.ibm.rave.ext.layout.cloud.CloudLayout;
import com.ibm.rave.ext.layout.fill.FillLayout;
import com.ibm.rave.ext.layout.fill.FillNode;
import com.ibm.rave.ext.layout.hexbin.Hexbin;

public final class RaveLayout{
	
	public final static String BUBBLE = "bubble";
	public final static String FILL = "fill";
	public final static String CLOUD = "cloud";
	public final static String HEXBIN = "hexbin";
	
	/**
	 *@link bubble (extension)
	 */
	public static BubbleLayout bubble(){
		return new BubbleLayout();
	}
	
	/**
	 *@link fill (extension)
	 */
	public static FillLayout<FillNode> fill(){
		return new FillLayout<FillNode>();
	}
	
	/**
	 *@link hexbin (extension)
	 */
	public static Hexbin hexbin(){
		return new Hexbin();
	}
	
	/**
	 *@link cloud (extension)
	 */
	public static CloudLayout<CloudDataNode> cloud(){
		return new CloudLayout<CloudDataNode>();
	}
	
	/**
	 * Key under which the registration flag is stored in the context data.
	 */
	@InlineStringConstant
	private static final String EXTENSION_REGISTRATION_STATUS_KEY ="RAVELAYOUT_EXTENSION_REGISTRATION_STATUS_KEY";
	
	private static class RegistrationStatus{
		boolean registered = false;
	}

	/**
	 * Looks up the flag stored under the key in the current context. If it is absent, it creates
	 * one and stores it, so later calls in the same context share that object.
	 */
	private static RegistrationStatus getRegistrationStatus(){
		RegistrationStatus status = (RegistrationStatus) RaveContextManager.INSTANCE.getRaveContext().getData(EXTENSION_REGISTRATION_STATUS_KEY);
		if(status == null){
			status = new RegistrationStatus();
			RaveContextManager.INSTANCE.getRaveContext().putData(EXTENSION_REGISTRATION_STATUS_KEY, status);
		}
		return status;
	}
	
	/**
	 * Returns true only when all four registrations succeeded. A false result leaves the flag
	 * unset, so the next call attempts all four again.
	 */
	public static boolean init(){
		RegistrationStatus status = getRegistrationStatus();
		if(!status.registered){
			status.registered = Rave.layout.extension(BUBBLE, new ExtensionFactory<BubbleLayout>() {
				@Override
				public BubbleLayout create() {
					return RaveLayout.bubble();
				}
			});
			// The non-short-circuit & still attempts this and the later registrations after an
			// earlier one returned false; the flag simply stays false.
			status.registered = status.registered & Rave.layout.extension(FILL, new ExtensionFactory<FillLayout<FillNode>>() {
				@Override
				public FillLayout<FillNode> create() {
					return RaveLayout.fill();
				}
			});
			status.registered = status.registered & Rave.layout.extension(HEXBIN, new ExtensionFactory<Hexbin>() {
				@Override
				public Hexbin create() {
					return RaveLayout.hexbin();
				}
			});
			status.registered = status.registered & Rave.layout.extension(CLOUD, new ExtensionFactory<CloudLayout<CloudDataNode>>() {
				@Override
				public CloudLayout<CloudDataNode> create() {
					return RaveLayout.cloud();
				}
			});
		}
		
		return status.registered;
	}
}

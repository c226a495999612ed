/*
 * Forwards scene node change notifications to a handler chosen by the notification key.
 */
package com.ibm.rave.render.internal.nodes;

import com.ibm.rave.core.internal.collections.OMap;
import com.ibm.rave.render.internal.query.SceneNodeNotificationListener;

public class AttributesListener implements SceneNodeNotificationListener {
	
	/**
	 * Handlers keyed by attribute name. Notifications with a null or unregistered key are ignored,
	 * and only the new value and origin node reach the handler.
	 */
	OMap<String,AttributeHandler> handlers = new OMap<String,AttributeHandler>();
	
	@Override
	public void afterUpdate(int type, int subType, String key, Object newValue, Object oldValue, AbstractSceneNode originNode) {
		if(key != null) {
			AttributeHandler handler = handlers.get(key);
			if(handler != null) {
				handler.handle(newValue, originNode);
			}
		}
	}
}

/*
 * Offers one shared Namespace whose qualify asks NamespaceUtil to split a name, then returns the
 * resulting QName when it has a namespace part, or just the bare local string otherwise.
 */
package com.ibm.rave.core.util;

import com.ibm.rave.core.internal.collections.OMap;
import com.ibm.rave.core.internal.util.NamespaceUtil;

public final class Namespace {
	private static final OMap<String,String> dummy_prefix = NamespaceUtil.getNamespaces();
	public static final Namespace INSTANCE = new Namespace ();
	public OMap<String,String> prefix = NamespaceUtil.getNamespaces();
	
	private Namespace(){
		
	}
	public Object qualify(String name){
		QName qname = NamespaceUtil.getQName(name);
		if(qname.space != null){
			return (Object) qname;
		}else{
			return (Object)(Object)qname.local;
		}
	}
	
}

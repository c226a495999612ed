/*
 * Maps namespace prefixes to namespace URIs and splits prefixed names into qualified names. The
 * prefix table is built on first use in each Rave context and stored in that context's data, so
 * getQName reads the table of the current context.
 */
package com.ibm.rave.core.internal.util;

import com.ibm.rave.core.context.RaveContextManager;
import com.ibm.rave.core.internal.collections.OMap;
import com.ibm.rave.core.util.QName;

public final class NamespaceUtil {
	private static final String NAMESPACES_KEY = "NAMESPACES_KEY";
	
	public static OMap<String,String> getNamespaces() {
		@SuppressWarnings("unchecked")
		OMap<String,String> namespaces = (OMap<String, String>)RaveContextManager.INSTANCE.getRaveContext().getData(NAMESPACES_KEY);
		if(namespaces==null) {
			namespaces = initialize_NAMESPACES();
			RaveContextManager.INSTANCE.getRaveContext().putData(NAMESPACES_KEY, namespaces);
		}
		return namespaces;
	}
	
	private static final OMap<String,String> initialize_NAMESPACES() {
		OMap<String,String> namespaces = new OMap<String,String>();
		namespaces.put("svg", "http://www.w3.org/2000/svg");
		namespaces.put("xhtml", "http://www.w3.org/1999/xhtml");
		namespaces.put("xlink","http://www.w3.org/1999/xlink");
		namespaces.put("xml", "http://www.w3.org/XML/1998/namespace");
		namespaces.put("xmlns","http://www.w3.org/2000/xmlns/");
		return namespaces;
	}
	
	public static QName getQName(String name) {
		String _name = name;
		// With no colon, the whole name also serves as the prefix, so "svg" gets the svg namespace
		// with local name "svg". "xlink:href" gives local "href" with the xlink URI, and an
		// unknown prefix leaves space unset.
		int idx = _name.indexOf(":");
		String prefix = _name;
		if(idx>=0){
			prefix = _name.substring(0,idx);
			_name = _name.substring(idx+1);
		}
		QName qname = new QName();
		qname.local = _name;
		OMap<String, String> namespaces = NamespaceUtil.getNamespaces();
		if(namespaces.containsKey(prefix))
			qname.space = namespaces.get(prefix);
		return qname;
	}
}

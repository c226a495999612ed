/*
 * Keeps one Messages catalog per locale and sends _nls lookups to the catalog of the current
 * locale. The current locale starts as Bundle.DEFAULT_LOCALE with an empty catalog. Adding a
 * catalog under the current locale makes it current at once, and switching locale succeeds only
 * for a locale that has already been added.
 */
package com.ibm.rave.library.i18n;

import com.ibm.rave.core.internal.collections.OMap;
import com.ibm.rave.library.framework.Bundle;

public class MessagesRegistry {
    private String _locale = Bundle.DEFAULT_LOCALE;
    private Messages _currentMessages = Messages.EMPTY_MESSAGES;
    private final OMap<String, Messages> registry = new OMap<String, Messages>();
    private static MessagesRegistry _emptyRegistry;

    public static MessagesRegistry EmptyRegistry() {
        if (_emptyRegistry == null) {
            _emptyRegistry = new MessagesRegistry();
            _emptyRegistry.add("en", Messages.EMPTY_MESSAGES);            
        }
        return _emptyRegistry;
    }
    
    public void add(String locale, Messages catalog) {
        registry.put(locale, catalog);
        if (_locale.equals(locale)) {
            _currentMessages = catalog;
        }
    }

    /**
     * When get finds no catalog for the name, the previous locale and catalog stay in place and
     * false is returned.
     */
    public boolean locale(String locale) {
        Messages current = get(locale);
        if (current != null) {
            _locale = locale;
            _currentMessages = current;
            return true;
        }
        
        return false;
    }

    public String locale() {
        return _locale;
    }

    public Messages get(String locale) {
        return registry.get(locale);
    }
    
    public String _nls(String key, String alt) {
        return _currentMessages._nls(key, alt);
    }
}

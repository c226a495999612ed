/*
 * Finds the stylesheet rules that apply to a scene node. The style sheet manager's indexes first
 * narrow the candidates by id, class and tag. The configured selection query engine then tests
 * each candidate's selector against the node. Matches come back in candidate order: id rules
 * first, then class rules, then tag rules.
 */
package com.ibm.rave.render.internal.css.collector;

import com.ibm.rave.core.Rave;
import com.ibm.rave.core.css.CSSStyleRule;
import com.ibm.rave.core.internal.collections.OSet;
import com.ibm.rave.core.internal.css.CSSStyleSheetManager;
import com.ibm.rave.core.internal.selector.SelectionQueryEngine;
import com.ibm.rave.render.internal.nodes.AbstractSceneNode;

import java.util.ArrayList;
import java.util.List;

public final class CSSStyleRuleCollector {
    
    /**
     * Returns an empty list when no query engine is configured.
     */
    public static List<CSSStyleRule> collectAll(AbstractSceneNode node) {
    
        List<CSSStyleRule> matches = new ArrayList<CSSStyleRule>();
        // Selector texts already tested during this call, whether or not they matched.
        OSet<String> selectorCache = new OSet<String>();
                
    	SelectionQueryEngine engine = Rave.configuration.getQueryEngine(null);
        if (engine != null) {
            List<CSSStyleRule> potentialMatches = getPotentialMatches(node);
            for (CSSStyleRule potentialMatch : potentialMatches) {
                String selectorText = potentialMatch.getSelectorText();
                
                // The check is on selector text, so a later rule sharing an earlier candidate's
                // selector is skipped and never added, even when that selector matches.
                if (!selectorCache.contains(selectorText)) {	// avoid parsing the rules with same selectorText multiple times.
                    if (engine.matches(node, selectorText)) {
                        matches.add(potentialMatch);
                    }
                    selectorCache.add(selectorText);
                }
            }
        }
        
        return matches;
    }

    /**
     * The result may repeat a rule reached through several indexes; collectAll's selector cache
     * drops the repeats.
     */
    private static List<CSSStyleRule> getPotentialMatches(AbstractSceneNode node) {
        
        CSSStyleSheetManager manager = CSSStyleSheetManager.INSTANCE;
        List<CSSStyleRule> potentialMatches = new ArrayList<CSSStyleRule>();
        
        // all rules for this reference id
        String id = node.getId();
        if (id != null) {
            // Id index keys carry a leading "#" and class keys a leading "."; the tag index is
            // queried with the bare name.
            List<CSSStyleRule> rules = manager.getPotentialMatchesById("#" + id); //$NON-NLS-1$
            if (rules != null) {
                for (CSSStyleRule rule : rules) {
                    potentialMatches.add(rule);
                }
            }
        }
        
        // all rules for each of the css classes applied to this reference
        List<String> classes = node.getClassList();
        // Null entries in the class list are skipped.
        for (Object className : classes) {
            if(className != null) {
                List<CSSStyleRule> rules = manager.getPotentialMatchesByClass("." + (String) className); //$NON-NLS-1$
                if (rules != null) {
                    for (CSSStyleRule rule : rules) {
                        potentialMatches.add(rule);
                    }
                }
            }
        }
        
        // all rules for this kind of item
        String tag = node.getName();
        if(tag != null) {
            List<CSSStyleRule> rules = manager.getPotentialMatchesByTag(tag);
            if (rules != null) {
                for (CSSStyleRule rule : rules) {
                    potentialMatches.add(rule);
                }
            }
        }
        
        return potentialMatches;
    }
}

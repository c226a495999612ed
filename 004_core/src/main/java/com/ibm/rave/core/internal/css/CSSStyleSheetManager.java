/*
 * Indexes the style rules of added sheets by the id, class and tag tokens in the rightmost
 * compound piece of each comma-separated selector, so a lookup returns candidate rules for one
 * key. Each index list stays in descending specificity order. allMaps holds the three current maps
 * so remove can scan them all, and clear replaces them with empty ones.
 */
package com.ibm.rave.core.internal.css;

import com.ibm.rave.core.css.CSSStyleRule;
import com.ibm.rave.core.css.CSSStyleSheet;
import com.ibm.rave.core.internal.collections.OMap;
import com.ibm.rave.core.internal.css.om.CSSStyleRuleImpl;

import java.util.ArrayList;
import java.util.List;

public class CSSStyleSheetManager {
	public static CSSStyleSheetManager INSTANCE = new CSSStyleSheetManager();

	/**
	 * Keys keep their leading marker, e.g. "#nav", ".item" or ":hover", while tag keys such as
	 * "li" have none.
	 */
	private OMap<String, List<CSSStyleRule>> idToStyleRules;
	private OMap<String, List<CSSStyleRule>> classToStyleRules;
	private OMap<String, List<CSSStyleRule>> tagToStyleRules;
	private final List<OMap<String, List<CSSStyleRule>>> allMaps = new ArrayList<OMap<String, List<CSSStyleRule>>>();
	
	private static final int UNKNOWN = -1;
	private static final int CLASS = 1;
	private static final int ID = 2;
	private static final int TAG = 3;
	
	public CSSStyleSheetManager(){
		initialize();
	}
	
	/**
	 * Rules whose selector text is null are not indexed.
	 */
	public void add(CSSStyleSheet stylesheet){
		for(CSSStyleRule rule : stylesheet.getCssRules()){
			if(rule.getSelectorText() != null){
				addToCache(rule);
			}
		}
	}
	
	/**
	 * Rebuilds allMaps as well, so it always refers to the maps now in use.
	 */
	private void initialize(){
		idToStyleRules = new OMap<String, List<CSSStyleRule>>();
		classToStyleRules = new OMap<String, List<CSSStyleRule>>();
		tagToStyleRules = new OMap<String, List<CSSStyleRule>>();

		allMaps.clear();

		allMaps.add(idToStyleRules);
		allMaps.add(classToStyleRules);
		allMaps.add(tagToStyleRules);
	}
	
	public void clear(){
		initialize();
	}
	
	/**
	 * Returns null when no rule is indexed under the key.
	 */
	public List<CSSStyleRule> getPotentialMatchesByClass(String className){
		return classToStyleRules.get(className);
	}
	
	public List<CSSStyleRule> getPotentialMatchesById(String id){
		return idToStyleRules.get(id);
	}
	
	public List<CSSStyleRule> getPotentialMatchesByTag(String tag){
		return tagToStyleRules.get(tag);
	}
	
	/**
	 * E.g. "ul li.item, #nav" yields the groups "ul li.item" and "#nav"; only the rightmost piece
	 * "li.item" of the first is used, indexing the rule under "li" and ".item", and the second
	 * indexes it under "#nav".
	 */
	private void addToCache(CSSStyleRule styleRule){
		for(String selector : CSSParser.splitSelectorText(styleRule.getSelectorText())){
			List<String> parts = CSSParser.deconstructSelectorText(selector);
			String dominant = parts.get(parts.size()-1);
			String[] matches = splitSelectorTextByTypes(dominant);
			
			for(String match : matches){
				// Empty tokens are skipped, which also keeps determineSelectorType from reading
				// the first character of an empty string.
				if(match.length() == 0){
					continue;
				}
				
				OMap<String, List<CSSStyleRule>> matchingMap = null;
				
				switch(determineSelectorType(match)){
					case CLASS:
						matchingMap = classToStyleRules;
						break;
					case ID:
						matchingMap = idToStyleRules;
						break;
					case TAG:
						matchingMap = tagToStyleRules;
				}
				
				if(matchingMap != null){
					List<CSSStyleRule> rules = matchingMap.get(match);
					int insertIndex = 0;
					if(rules != null){
						// Inserts before the first rule of lower or equal specificity, e.g. a rule
						// of 17 goes into [272, 17, 1] at index 1, ahead of the older 17.
						for(int i = 0; i < rules.size(); i++){
							CSSStyleRule existingRule = rules.get(i);
							if(determineSpecificity((CSSStyleRuleImpl)styleRule) >= determineSpecificity((CSSStyleRuleImpl)existingRule)){
								break;
							}
							insertIndex++;
						}
					}
					else {
						rules = new ArrayList<CSSStyleRule>();
						matchingMap.put(match, rules);
					}
					rules.add(insertIndex, styleRule);
				}
			}
		}
	}
	
	/**
	 * Replaces commas with spaces and splits before each '.', '#' or whitespace, keeping the
	 * marker on the following token, e.g. "a.b#c" gives ["a", ".b", "#c"]; ':' is not a split
	 * point.
	 */
	private static String[] splitSelectorTextByTypes(String selector){
		return selector.replaceAll(",", " ").split("(?=[\\.\\#\\s])");
	}

	/**
	 * Uses the specificity parse stored when it is positive; otherwise it counts 256 per id, 16
	 * per class and 1 per other token and stores the sum in the rule. Rules must be
	 * CSSStyleRuleImpl instances.
	 */
	private static int determineSpecificity(CSSStyleRuleImpl styleRule){
		if(styleRule._specificity > 0){
			return styleRule._specificity;
		}


		int specificity = 0;
		for(String selector : splitSelectorTextByTypes(styleRule.getSelectorText())){
			switch(determineSelectorType(selector)){
				case CLASS : 
					specificity += 16;
					break;
				case ID : 
					specificity += 256;
					break;
				case TAG : 
					specificity += 1;
					break;
			}

		}
		
		styleRule._specificity = specificity;
		return specificity;
	}
	
	/**
	 * A leading '#' means an id, '.' or ':' a class, and anything else a tag; null gives UNKNOWN.
	 */
	private static int determineSelectorType(String selectorText){
		if(selectorText == null){
			return UNKNOWN;
		}
		
		char firstChar = selectorText.charAt(0);
		
		if(firstChar == '#'){
			return ID;
		}
		else if(firstChar == '.' || firstChar == ':'){
			return CLASS;
		}
		
		return TAG;
	}

	/**
	 * Removes every indexed rule whose parent sheet is this exact sheet object, and drops keys
	 * left with empty lists; returns true if at least one rule was removed.
	 */
	public boolean remove(CSSStyleSheet styleSheet) {
		boolean result = false;

		for (OMap<String, List<CSSStyleRule>> map : allMaps){
			for (String key : map.keySet()){
				List<CSSStyleRule> list = map.get(key);
				for (int i = 0; i < list.size(); i++){
					CSSStyleRule rule = list.get(i);
					if (rule.getParentStyleSheet() == styleSheet){
						// The decrement keeps i on the element that moved into the removed slot.
						list.remove(i--);
						result = true;
					}
				}

				if (list.size() == 0){
					map.remove(key);
				}
			}
		}
		return result;
	}
}

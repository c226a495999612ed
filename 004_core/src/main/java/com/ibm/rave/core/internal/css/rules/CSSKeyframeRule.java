package com.ibm.rave.core.internal.css.rules;

import com.ibm.rave.core.internal.css.om.CSSStyleRuleImpl;

/**
 * One keyframe of a keyframes at-rule.
 */
public class CSSKeyframeRule extends CSSStyleRuleImpl {

	/** The key, e.g. "from" or "50%". */
	public String keyText;
}

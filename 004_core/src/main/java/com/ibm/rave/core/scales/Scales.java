package com.ibm.rave.core.scales;

import com.ibm.rave.core.collections.ArrayEx;

import java.util.ArrayList;

/**
 * Factory of new scales, each with its default domain and range ([0, 1] to [0, 1], [1, 10] for
 * log).
 */
public final class Scales {
	public static final Scales INSTANCE = new Scales();

	private Scales() {
	}

	public LinearScale linear() {
		return new LinearScale(null, null, null, null);
	}

	public PowScale pow() {
		return new PowScale(linear(), 1, new ArrayEx<Object>(0, 1));
	}

	public PowScale sqrt() {
		return pow().exponent(.5);
	}

	/**
	 * Base 10; the linear scale works on the logarithms of [1, 10], that is [0, 1].
	 */
	public LogScale log() {
		return new LogScale(linear(), 10, true, new ArrayEx<Object>(1., 10.));
	}

	public IdentityScale identity() {
		return IdentityScale.newIdentityScale();
	}

	/**
	 * No domain and no range: unknown values join the domain as they are seen.
	 */
	public OrdinalScale ordinal() {
		return new OrdinalScale(new ArrayList<Object>(), OrdinalScale.DEFAULT_RANGER, 1, 0);
	}
}

/*
 * Holds the floor and ceil functions used by scaleNice; a null argument falls back to a function
 * that returns its input, so the no-argument form leaves values unchanged.
 */
package com.ibm.rave.core.internal.scales;

public class NiceIdentity {
	public Nice.ValueFunction floor;
	public Nice.ValueFunction ceil;
	
	public NiceIdentity(Nice.ValueFunction inFloor, Nice.ValueFunction inCeil) {
		floor = new Nice.ValueFunction() { public Number getValue(Number x) { return x; } };
		ceil =  new Nice.ValueFunction() { public Number getValue(Number x) { return x; } };
		if (inFloor != null) floor = inFloor;
		if (inCeil != null) ceil = inCeil;
	}
	
	public NiceIdentity() {
		this(null, null);
	}
}

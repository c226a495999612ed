/*
 * Holds one chord's layout data next to the source object it came from, and exposes that source
 * through both the single-value and list forms of the datum contract.
 */
package com.ibm.rave.library.bundleData;

import com.ibm.rave.core.layout.chord.ChordData;
import com.ibm.rave.library.framework.internal.BundleDatum;

import java.util.ArrayList;
import java.util.List;

public class ChordBundleChordDatum implements BundleDatum {

	private ChordData _chordData;
	private Object _chordOriginalData;

	public ChordBundleChordDatum() {
	}

	@Override
	public Object originalData() {
		return _chordOriginalData;
	}
	
	@Override
	public List<Object> originalDataList() {
		// A new list is built on each call and always holds exactly one element, even when the
		// original data is null.
		List<Object> list = new ArrayList<Object>();
		list.add(_chordOriginalData);
		return list;
	}

	public void setChordOriginalData(Object originalData) {
		this._chordOriginalData = originalData;
	}


	public void setChordData(ChordData chordData) {
		this._chordData = chordData;
	}

	public ChordData getChordData()  {
		return this._chordData;
	}

}

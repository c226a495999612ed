/*
 * Exposes a pie layout slice as a chart datum; the slice's data must be a PieView.PieSlice, whose
 * source row serves as the original data, otherwise the cast throws ClassCastException.
 */
package com.ibm.rave.bundles.data;

import com.ibm.rave.bundles.pieBundle.PieView;
import com.ibm.rave.core.collections.ArrayEx;
import com.ibm.rave.core.layout.SliceData;
import com.ibm.rave.library.framework.internal.BundleDatum;

import java.util.List;

public class SliceBundleDatum implements BundleDatum {

	public SliceData _sliceData;

	public Object originalData() {
		return ((PieView.PieSlice) _sliceData.data)._originalData;
	}

	public List<Object> originalDataList() {
		ArrayEx<Object> list = new ArrayEx<Object>();
		list.add(((PieView.PieSlice) _sliceData.data)._originalData);
		return list;
	}
}

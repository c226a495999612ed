/*
 * Runtime data model built from one descriptor: the constructor creates one DataSetImpl per
 * descriptor data set, in descriptor order, and passes itself so that sets and slots can report
 * errors and flag changes. Lookups resolve the set id through the descriptor's index map and the
 * slot id through the set. A missing id reports an error, and the call then returns null, false or
 * -1. A change flag is raised whenever a data set's data is assigned or cleared, and it stays
 * raised until the caller resets it with dataUpdated(false).
 */
package com.ibm.rave.library.datamodel.internal;

import com.ibm.rave.core.collections.ArrayEx;
import com.ibm.rave.core.functions.SingleValueFunction;
import com.ibm.rave.library.Library;
import com.ibm.rave.library.datamodel.DataModel;
import com.ibm.rave.library.datamodel.DataModelDescriptor;
import com.ibm.rave.library.datamodel.DataSet;
import com.ibm.rave.library.datamodel.DataSetDescriptor;
import com.ibm.rave.library.datamodel.DataSlot;
import com.ibm.rave.library.datamodel.DataSlotEntry;
import com.ibm.rave.library.service.LibraryError;

import java.util.List;

public class DataModelImpl implements DataModel {
	private final DataModelDescriptorImpl _descriptor;
	private final ArrayEx<DataSet> _dataSets;
	private boolean _dataChanged;
	
	public DataModelImpl(DataModelDescriptor descriptor) {
		_descriptor = (DataModelDescriptorImpl) descriptor;
		_dataChanged = false;
		_dataSets = new ArrayEx<DataSet>();
		// The order matters because the index from dataSetIndex is used directly as a position in
		// _dataSets.
		for (DataSetDescriptor dsd : descriptor.dataSets()) {
			_dataSets.add(new DataSetImpl(dsd, this));
		}
	}
	
	@Override
	public final void error(LibraryError error) {
		Library.error(error);
	}
	
	@Override
	public final DataModelDescriptor getDescriptor() {
		return _descriptor;
	}

	@Override
	public final DataSet dataset(String dataSetId) {
		Integer ix = _descriptor.dataSetIndex(dataSetId);
		if (ix == null) {
			// The error location joins the model id and the set id, for example "sales.orders".
			error(LibraryError.create(106, 
					_descriptor.id() + "." + dataSetId));
			return null;
			} 
		return _dataSets.get(ix);
	}

	@Override
	public final ArrayEx<DataSet> datasets() {
		return _dataSets;
	}

	@Override
	public final boolean validate() {
		boolean OK = true;
		// There is no early exit: every data set is validated so that each failing set reports its
		// own errors, and the result is false if any one of them failed.
		for (DataSet ds : _dataSets) if (!((DataSetImpl)ds).validate()) OK = false;
		return OK;
	}
	
	@Override
	public final DataSlot dataslot(String dataSetId, String dataSlotId) {
		DataSet dataSet = dataset(dataSetId);
		return dataSet != null ? dataSet.slot(dataSlotId) : null;
	}

	@Override
	public final boolean setData(String dataSetId, Object data) {
		DataSet dataSet = dataset(dataSetId);
		if (dataSet != null) {
			dataSet.data(data);
			return true;
		}
		else return false;
	}

	@Override
	public final boolean clearData(String dataSetId) {
		DataSet dataSet = dataset(dataSetId);
		if (dataSet != null) {
			dataSet.clear();
			return true;
		}
		else return false;
	}
	
	@Override
	public final Object getData(String dataSetId) {
		DataSet dataSet = dataset(dataSetId);
		return dataSet != null ? dataSet.data() : null;
	}
	
	@Override
	public final int setDataSlot(String dataSetId, String dataSlotId,
			String type, 
			SingleValueFunction<Object, Object> accessor, 
			List<Object> domain) 
	{
		DataSlot slot = dataslot(dataSetId, dataSlotId);
		if (slot == null) return -1;
		// push appends a new entry to the slot, and type, accessor and domain are then set on it
		// by chaining.
		DataSlotEntryImpl entry = (DataSlotEntryImpl) slot
			.push()
			.type(type)
			.accessor(accessor)
			.domain(domain);
		
		if (!entry.isValid()) return -1;
		// The new entry is the last one, so its index is the size minus one; for example, a slot
		// that already held two entries returns 2.
		return slot.size() - 1;
	}

	@Override
	public final int setDataSlot(String dataSetId, String dataSlotId,
			String type, 
			SingleValueFunction<Object, Object> accessor) {
		return setDataSlot(dataSetId, dataSlotId, type, accessor, null);
	}

	@Override
	public boolean clearDataSlot(String dataSetId, String dataSlotId) {
		DataSlot slot = dataslot(dataSetId, dataSlotId);
		if (slot != null) {
			slot.clear();
			return true;
		}
		else return false;
	}

	@Override
	public final DataSlotEntry getDataSlotValue(String dataSetId, String dataSlotId) {
		DataSlot slot = dataslot(dataSetId, dataSlotId);
		return slot != null ? slot.entry() : null;
	}

	@Override
	public final ArrayEx<DataSlotEntry> getDataSlotValues(String dataSetId,	String dataSlotId) {
		DataSlot slot = dataslot(dataSetId, dataSlotId);
		return slot != null ? slot.entries() : null;
	}

	public final void dataModelDataChanged() {
		// Called by DataSetImpl each time data is set or cleared.
		_dataChanged = true;
	}
	
	public final boolean dataUpdated() {
        return _dataChanged;
    }
	
	public final void dataUpdated(boolean b) {
        _dataChanged = b;
    }
	
}

/*
 * Runtime holder for one data set's value and its slots, created by DataModelImpl with one
 * DataSlotImpl per slot descriptor, in descriptor order. Setting or clearing the data flags the
 * owning model as changed. Lookups and validation report their errors through the model.
 */
package com.ibm.rave.library.datamodel.internal;

import com.ibm.rave.codegenerator.annotations.SwiftWeak;
import com.ibm.rave.core.collections.ArrayEx;
import com.ibm.rave.library.datamodel.DataSet;
import com.ibm.rave.library.datamodel.DataSetDescriptor;
import com.ibm.rave.library.datamodel.DataSlot;
import com.ibm.rave.library.datamodel.DataSlotDescriptor;
import com.ibm.rave.library.service.LibraryError;

public class DataSetImpl implements DataSet {
	
	@SwiftWeak
	private final DataModelImpl _dataModel;
	private final DataSetDescriptorImpl _descriptor;
	private final ArrayEx<DataSlot> _slots;
	private final String _errorLocation;
	private Object _data;

	DataSetImpl(DataSetDescriptor descriptor, DataModelImpl dataModel) {
		_dataModel = dataModel;
		_descriptor = (DataSetDescriptorImpl) descriptor;
		_slots = new ArrayEx<DataSlot>();
		for (DataSlotDescriptor slotDescriptor : descriptor.dataSlots()) {
			_slots.add(new DataSlotImpl(slotDescriptor, _dataModel, this));
		}
		// Prefix "modelId.setId" used in error locations, to which slot errors append ".slotId";
		// when there is no model the prefix starts with "null".
		_errorLocation = (_dataModel != null ? _dataModel.getDescriptor().id() : "null") + "." + _descriptor._id;
	}

	public DataSetDescriptor descriptor() {
		return _descriptor;
	}

	public DataSlot slot(String dataSlotId) {
		Integer ix = _descriptor.dataSlotIndex(dataSlotId);
		if (ix == null) {
			_dataModel.error(LibraryError.create(107, _errorLocation + "." + dataSlotId));
			return null;
		}
		return _slots.get(ix);
	}

	public ArrayEx<DataSlot> slots() {
		return _slots;
	}	

	public Object data() {
		return _data;
	}

	public DataSet data(Object data) {
		// A null argument is ignored, so the data stays and the model is not flagged; clear() is
		// the way to remove data.
		if (data != null) {
			_data = data;
			_dataModel.dataModelDataChanged();
		}
		return this;
	}

	public DataSet clear() {
		_data = null;
		_dataModel.dataModelDataChanged();
		return this;
	}

	final boolean validate() {
		boolean OK = true;

		// Only cardinality "1" requires data, and error 109 is raised when it is missing; the
		// slots are validated either way, and each reports its own errors.
		if ("1".equals(_descriptor.cardinality()) && _data == null) {
			_dataModel.error(LibraryError.create(109, _errorLocation));
			OK = false;
		}
		
		for (DataSlot ds : _slots) if (!((DataSlotImpl) ds).validate()) OK = false;

		return OK;
	}
}

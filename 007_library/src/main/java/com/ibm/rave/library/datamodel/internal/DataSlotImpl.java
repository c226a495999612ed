/*
 * Keeps the ordered entries of one data slot and applies the descriptor's cardinality and hidden
 * rules to them. A required slot starts with one entry typed with the descriptor's first data
 * type, whose accessor reads the property named by the slot id. Both push and clear notify the
 * owning data model, and validate checks the slot and then each entry.
 */
package com.ibm.rave.library.datamodel.internal;

import com.ibm.json.java.JSONObject;
import com.ibm.rave.codegenerator.annotations.SwiftWeak;
import com.ibm.rave.core.collections.ArrayEx;
import com.ibm.rave.core.functions.SingleValueFunction;
import com.ibm.rave.core.nativeImpl.util.ObjectConverter;
import com.ibm.rave.library.datamodel.DataSlot;
import com.ibm.rave.library.datamodel.DataSlotDescriptor;
import com.ibm.rave.library.datamodel.DataSlotEntry;
import com.ibm.rave.library.service.LibraryError;

public final class DataSlotImpl implements DataSlot
{	
	@SwiftWeak
	private final DataModelImpl				_dataModel;
	@SwiftWeak
	private final DataSetImpl 				_dataSet;
	private final DataSlotDescriptorImpl	_descriptor;
	private final ArrayEx<DataSlotEntry> _entries;
	private final String                                 _errorLocation;
	private String                                       _overrideLabel;
	
	DataSlotImpl (DataSlotDescriptor descriptor, DataModelImpl dataModel, DataSetImpl dataSet ) {
		// The cast means any other DataSlotDescriptor implementation fails here.
		_descriptor = (DataSlotDescriptorImpl) descriptor;
		_dataModel = dataModel;
		_dataSet = dataSet;
		_entries = new ArrayEx<DataSlotEntry>();
		// Used in error reports, e.g. "m.s.x" for model "m", set "s" and slot "x".
		_errorLocation = (_dataModel!=null?_dataModel.getDescriptor().id():"null")+"."+(_dataSet!=null?_dataSet.descriptor().id():"null")+"."+_descriptor.id();
		if (descriptor.isRequired()) {
			String defaultType = descriptor.dataTypes().get(0);
			_entries.add(new DataSlotEntryImpl(_descriptor, _dataModel, _dataSet, this, 0).type(defaultType).accessor(makeDefaultAccessor((descriptor.id()),defaultType)));  // TODO: potential loss of scope of descriptor/dataModel/dataSet
		}
	}
	
	@Override
	public void overrideLabel(String label) {
		_overrideLabel = label;
	}
	
	@Override
	public String overrideLabel() {
		return _overrideLabel;
	}

	@Override
	public DataSlotDescriptor descriptor() {
		return _descriptor;
	}

	@Override
	public final DataSlotEntry push()  {
		// For "0..1" or "1" the slot holds at most one entry, so a push replaces it; clear sends
		// its own change notification.
		if (!_descriptor.isMultiple()) {
			clear();
		}
		// The index is the current size, e.g. 0 right after a clear.
		DataSlotEntry entry = new DataSlotEntryImpl(_descriptor, _dataModel, _dataSet, this, _entries.size());
		// A hidden slot still returns a usable entry, but it is not stored and no change is
		// signalled, so size() and entries() never show it.
		if (!_descriptor.isHidden()) {
			_entries.push(entry);
			_dataModel.dataModelDataChanged();  // TODO: clashes with changes during datamodel assembly ?
		}
		return entry;
	}

	@Override
	public int size() {
		return _entries.size();
	}

	@Override
	public ArrayEx<DataSlotEntry> entries() {
		return _entries;
	}

	@Override
	public DataSlotEntry entry() {
		return _entries.length()>0 ? _entries.get(0) : null;
	}

	@Override
	public DataSlotEntry entry(int index)  {
		return _entries.length()>index ? _entries.get(index) : null;
	}

	@Override
	public final DataSlot clear()  {
		_entries.clear();
		_dataModel.dataModelDataChanged();                  // TODO: changes during datamodel assembly ?
		return this;
	}

	

    private static final SingleValueFunction<Object,Object> makeDefaultAccessor(final String dataslotId,String type) {
           // Numeric values become Double, string and date values go through ObjectConverter, and
           // any other type returns the raw property; a null datum or missing property gives null.
           if("numeric".equals(type))  {
               return new SingleValueFunction<Object,Object> () {
                     @Override
                     public Object getValue(Object data) {
                           Object v = data==null?null:((JSONObject)data).get(dataslotId);
                           return v==null?null:Double.valueOf(ObjectConverter.toDouble(v));
                        }
                  };
           } else if("string".equals(type)) {
               return new SingleValueFunction<Object,Object> () {
                     @Override
                     public Object getValue(Object data) {
                           Object v = data==null?null:((JSONObject)data).get(dataslotId);
                           return v==null?null:ObjectConverter.toString(v);
                    }
               };
           } else if("date".equals(type)) {
               return new SingleValueFunction<Object,Object> () {
                     @Override
                     public Object getValue(Object data) {
                           Object v = data==null?null:((JSONObject)data).get(dataslotId);
                           return v==null?null:ObjectConverter.toDate(v);
                    }
               };
           } else {
               return new SingleValueFunction<Object,Object> () {
                     @Override
                     public Object getValue(Object data) {
                           return data==null?null:((JSONObject)data).get(dataslotId);
                     }
               };
           }
     }

	final boolean validate()  {
		boolean OK = true;
		// Only cardinalities "1" and "1..n" are required; an empty required slot reports error
		// 110.
		if (_descriptor.isRequired() && _entries.size()==0) {
			_dataModel.error(LibraryError.create(110, _errorLocation));
			OK = false;
		}
		// Every entry is checked even after a failure, so all problems are reported in one pass.
		for (DataSlotEntry entry: _entries) {
			if (!((DataSlotEntryImpl)entry).validate()) {
				OK = false;
			}
		}
		return OK;
	}

	
}

/*
 * Holds one entry of a data slot: its data type, value accessor, optional domain with sub-domain
 * division, label and unit, with back-references to the owning model, set and slot. Accepted
 * setter values trigger a change notification on the owning data model. Rejected type or accessor
 * values instead report a LibraryError and raise a bad-value flag, yet still return this so
 * chained calls continue.
 */
package com.ibm.rave.library.datamodel.internal;

import com.ibm.rave.codegenerator.annotations.SwiftWeak;
import com.ibm.rave.core.functions.SingleValueFunction;
import com.ibm.rave.library.datamodel.DataModel;
import com.ibm.rave.library.datamodel.DataSet;
import com.ibm.rave.library.datamodel.DataSlot;
import com.ibm.rave.library.datamodel.DataSlotEntry;
import com.ibm.rave.library.service.LibraryError;

import java.util.List;

public final class DataSlotEntryImpl implements DataSlotEntry
{

	@SwiftWeak
	private final DataModelImpl  			    _dataModel;			// owner (convenience, for error reporting)
	@SwiftWeak
	private final DataSetImpl         			_dataSet; 			// owner, includes storage of dataslot entry (convenience)
	@SwiftWeak
	private final DataSlotImpl		   		    _dataSlot;          // owner  todo: is it okay to be weak ?
	/**
	 * Position of this entry in the slot's list when it was created. It only feeds the qualified
	 * id and stays fixed afterwards.
	 */
	private final int 							_dataSlotIndex;     // index of dataentry in the dataslot (where the actual storage lives)
	private final DataSlotDescriptorImpl 		_descriptor;        // descriptor of slot
	/**
	 * Built once for error messages: model "m", set "s", slot "x" and index 2 give "m.s.x[2]", and
	 * a missing owner is written as "null".
	 */
	private final String						_qualifiedId;

	/*
		type, accessor, domain(l,q), label, subDomainMagnitude, unit
	 */
	private String                                 		_type;
	private SingleValueFunction<Object, Object> 		_accessor;
	private List<Object>                                _domain;
	private Number                                      _subDomainMagnitude;
	private String		 							    _label;
	private String		 							    _unit;
	/**
	 * Set when a setter rejects its input; isValid reads it and then clears it.
	 */
	private boolean	 								    _badValue;
	
	DataSlotEntryImpl ( DataSlotDescriptorImpl descriptor, DataModelImpl dataModel, DataSetImpl dataSet, DataSlotImpl dataSlot, int index )
	{
		_dataModel = dataModel;
		_dataSet = dataSet;
		_dataSlot = dataSlot;
		_dataSlotIndex = index;
		_descriptor = descriptor;     // guaranteed not null
		_qualifiedId = (_dataModel!=null?_dataModel.getDescriptor().id():"null")+"."+(_dataSet!=null?_dataSet.descriptor().id():"null")+"."+(_dataSlot!=null?_dataSlot.descriptor().id():"null")+"["+_dataSlotIndex+"]";
		_type = null;								// TODO: check API behavior on null
		_accessor = null;
		_domain = null;
		_label = null;
		_unit = null;
		// default for a slot is null, defaults from datamodel occurs in publisher
		_badValue = false;
		_subDomainMagnitude = null;
	}

	@Override
	public DataModel dataModel() {
		return _dataModel;
	}

	@Override
	public DataSet dataSet() {
		return _dataSet;
	}

	@Override
	public DataSlot dataSlot() {
		return _dataSlot;
	}

	@Override
	public final String type() {
		return _type;
	}

	@Override
	public final DataSlotEntry type(String type) {
		// A rejected type keeps the previous type and sends no change notification; isValidType
		// checks the descriptor's configured types if any, otherwise its advertised ones.
		if (type==null) {
			_dataModel.error(LibraryError.create(111, _qualifiedId));
			_badValue = true;
		}
		else if (!_descriptor.isValidType(type)) {                 // TODO: dependency descriptor into dataslot ?
			_dataModel.error(LibraryError.create(108, _qualifiedId));  // todo: param for dataslot.id in descriptor ...
			_badValue = true;
		}
		else {
			_type = type;
			_dataModel.dataModelDataChanged();	
		}
		return this;  // failed, but recovers nicely, keep chaining
	}

	@Override
	public final SingleValueFunction<Object, Object> accessor() {
		return _accessor;
	}

	@Override
	public final DataSlotEntry accessor(SingleValueFunction<Object, Object> accessor) {
		if (accessor==null) {
			_dataModel.error(LibraryError.create(111, _qualifiedId));
			_badValue = true;
		} else {
			_accessor = accessor;
			_dataModel.dataModelDataChanged();
		}
		return this;
	}

	@Override
	public final List<Object> domain() {
		return _domain;
	}

	@Override
	public final Number subDomainDivision() {
		return _subDomainMagnitude;
	}

	@Override
	public final DataSlotEntry domain(List<Object> domain) {
		// An empty list is stored as null, so it reads back the same as no domain; this overload
		// leaves the sub-domain division unchanged.
		if (domain!=null && domain.size()==0)
			_domain = null;
		else
			_domain = domain;
		_dataModel.dataModelDataChanged();
		return this;
	}

	@Override
	public final DataSlotEntry domain(List<Object> domain, Number subDomainDivision) {
		if (domain!=null && domain.size()==0)
			_domain = null;
		else
			_domain = domain;
		_subDomainMagnitude = subDomainDivision;
		_dataModel.dataModelDataChanged();
		return this;
	}

	@Override
	public String label() {
		return  _label;
	}

	@Override
	public DataSlotEntry label(String label)	{
		_label = label;
		_dataModel.dataModelDataChanged();
		return this;
	}
	
	@Override
	public String unit() {
		return  _unit;
	}

	@Override
	public DataSlotEntry unit(String unit)	{
		_unit = unit;
		_dataModel.dataModelDataChanged();
		return this;
	}

	@Override
	public final Object getValue(Object data) {
		// With no accessor set, every datum maps to null.
		return _accessor!=null ? _accessor.getValue(data) : null;
	}

	@Override
	public final boolean isValid() {
		// One-shot check: after type(null), isValid returns false once and then true on the next
		// call, unless another setter fails in between.
		boolean wasValid = !_badValue;
		_badValue = false;
		return wasValid;
	}

	@Override
	public String qualifiedId() {
		return _qualifiedId;
	}

	final boolean validate()
	{
		// Unlike isValid, this inspects the current state, resets nothing and reports an error on
		// every call while the entry is incomplete.
		if (_type==null || _accessor==null) {
			_dataModel.error(LibraryError.create(111, _qualifiedId));
			return false;
		}
		else if (!_descriptor.isValidType(_type)) {
			_dataModel.error(LibraryError.create(108, _qualifiedId));
			return false;
		}
		else {
			return true;
		}
	}
}

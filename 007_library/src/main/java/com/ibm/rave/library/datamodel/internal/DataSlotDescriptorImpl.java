package com.ibm.rave.library.datamodel.internal;

import com.ibm.json.java.JSONArray;
import com.ibm.json.java.JSONObject;
import com.ibm.rave.core.collections.ArrayEx;
import com.ibm.rave.core.nativeImpl.util.ObjectConverter;
import com.ibm.rave.library.datamodel.DataSlotDescriptor;
import com.ibm.rave.library.i18n.MessagesRegistry;

/**
 * Descriptor of one data slot. Id, description, image icon, tags and advertised data types come
 * only from the descriptor JSON. Label, svg icon, cardinality, hidden flag and allowed types can
 * be overridden by configure() and put back by clearConfiguration().
 */
public final class DataSlotDescriptorImpl extends DataSlotDescriptor
{
	// immutables as defined in the descriptor
	
	final String			_id;
	private       String			_label;                         // subspec can override
	private final String			_labelDefault;                  // immutable
	final String 			_description;
	final ArrayEx<String> 	_tags;
	final String			_imageIcon;                     // client icon (small image)
	private       String			_svgIcon;                       // server-side, subspec can override
	private final String			_svgIconDefault;                // immutable
	private	      String			_cardinality;                   // subspec can override
	private final String			_cardinalityDefault;            // immutable
	boolean					    _hidden = false;                // subspec can override
	final ArrayEx<String>			_dataTypes;                     // immutable, possible types advertised by descriptor
	
	ArrayEx<String>			_configDataTypes;               // subspec configured allowed types (if not null then _dataTypes is ignored)
	
	private MessagesRegistry 	_messages;
	
	private DataSlotDescriptorImpl ( String id, String label, String description, ArrayEx<String> tags, String imageIcon, String svgIcon, String cardinality, ArrayEx<String> dataTypes )
	{
		_id = id;
		_label = label;
		_labelDefault = label;
		_description = description;
		_tags = tags;
		_imageIcon = imageIcon;
		_svgIcon = svgIcon;
		_svgIconDefault = svgIcon;
		_cardinality = cardinality;				// guaranteed one of "0..1", "1", "0..n", "1..n"
		_cardinalityDefault = cardinality;
		_dataTypes = dataTypes;					// guaranteed no null/undefined array
		
	}
	
	public static DataSlotDescriptorImpl create ( JSONObject json )
	{
		String id = ObjectConverter.asString(json.get("id"));
		String label = ObjectConverter.asString(json.get("label"));		// TODO: add default, or allow null
		String description = ObjectConverter.asString(json.get("description"));
		ArrayEx<String> tags = new ArrayEx<String>();
		String imageIcon = null;
		String svgIcon = null;
		String cardinality;
		ArrayEx<String> dataTypes = new ArrayEx<String>();
		
    	JSONArray jsonArray = (JSONArray) json.get("tags");      	
        if ( jsonArray != null )
        {
    		int count = jsonArray.size();
			for(int i =0;i<count;i++)
    		{
    			tags.add( ObjectConverter.toString( jsonArray.get(i)));
    		}
        }
        
        JSONObject icon = (JSONObject) json.get("icon");                
        if ( icon != null )
        {
        	imageIcon =  (String) icon.get("image");                  	
        	svgIcon = (String) icon.get("svg");						
        }
        
        // A missing or unknown cardinality becomes "0..1", so _cardinality always holds one of the
        // four values after create().
        cardinality = ObjectConverter.toString(json.get("cardinality"));
       	if ( !"0..1".equals(cardinality) && !"1".equals(cardinality) && !"0..n".equals(cardinality) && !"1..n".equals(cardinality) )
       	{
       		cardinality = "0..1";	// default value
       	}
       	
       	// Unknown type names are dropped without an error. A missing array leaves dataTypes empty
       	// but never null.
       	jsonArray = (JSONArray) json.get("datatypes"); 
        if ( jsonArray != null )
        {
            int count = jsonArray.size();
			for(int i=0; i<count; i++)
	        {
	        	String dataType = ObjectConverter.toString( jsonArray.get(i));
	        	if ( "numeric".equals(dataType) || "string".equals(dataType) || "date".equals(dataType) || "object".equals(dataType) || "array".equals(dataType) )  // TODO: 'object' is legal ?  'array' is legal ?
	        	{
	        		dataTypes.add(dataType);
	        	}
	        }
        }
        
        return new DataSlotDescriptorImpl(id, label, description, tags, imageIcon, svgIcon, cardinality, dataTypes);
	}
	
	public final DataSlotDescriptorImpl clearConfiguration()
	{
		_hidden = false;
		_configDataTypes = null;
		_label = _labelDefault;  // TODO: in message file
		_svgIcon = _svgIconDefault;
		_cardinality = _cardinalityDefault;
		
		return this;
	}
 
	/**
	 * Applies on top of the current state without resetting it first, so call clearConfiguration()
	 * to start from the defaults. Non-string entries under "dataTypes", "cardinality", "label",
	 * "svgIcon" or "tags" fail the cast.
	 */
	public final DataSlotDescriptorImpl configure ( JSONObject slotConfig )
	{
     	_hidden = ObjectConverter.toBoolean(slotConfig.get("hidden"));

     	// The config key is "dataTypes", while the descriptor JSON uses "datatypes". Configured
     	// types are kept only if the descriptor also advertises them. If none match, the result is
     	// an empty non-null list, and it still replaces _dataTypes in dataTypes().
     	JSONArray configDataTypes = (JSONArray) slotConfig.get("dataTypes"); 
    	if ( configDataTypes != null )
    	{
    		_configDataTypes = new ArrayEx<String>();
        	for(Object dataTypeObj:configDataTypes)
        	{
        		String dataType = (String) dataTypeObj;
        		if ( _dataTypes.contains(dataType))
        			_configDataTypes.add(dataType);
        	}
    	}
    	
    	// Taken as given, unlike create(). A value outside the four known strings makes
    	// isMultiple() and isRequired() both return false.
    	String cardinality = (String) slotConfig.get("cardinality");
    	if ( cardinality != null )
    	{
    		_cardinality = cardinality;
    	}
    	
    	String label = (String) slotConfig.get("label");
    	if ( label != null )
    	{
    		// TODO: dynamic or fixed ? with id ?
    		_label = label;
    	}
    	
    	// TODO: is svgIcon in the config format ?
    	String svgIcon = (String) slotConfig.get("svgIcon");  // TODO: is this the right property name ?
    	if ( svgIcon != null )
    	{
    		// TODO: dynamic or fixed ? with id ?
    		_svgIcon = svgIcon;
    	}
    	
       	// Tags are only appended, skipping duplicates. clearConfiguration() does not remove them,
       	// and copies made afterwards start with them.
       	JSONArray configTags = (JSONArray) slotConfig.get("tags"); 
    	for(int i=0; configTags != null && i<configTags.size(); i++)
    	{
    		String tag = (String) configTags.get(i);
    		if ( _tags.indexOf(tag) == -1 )
    		{
    			_tags.add(tag);
    		}
    	}
		
		return this;
	}
	
	
	public final void setMessages ( MessagesRegistry messages )
	{
		_messages = messages;
		// TODO: how to know the DataSlotDescriptorImpl initialization has completed, it is safe to access message at a later time.
	}

	/**
	 * The id of the data slot.
	 * 
	 * @returns {string}	The id.
	 */
	@Override
	public final String id()
	{
		return _id;
	}
	
	/**
	 * The label to be used in the user interface.
	 * 
	 * @returns {string}	The label (may not be unique).
	 */
	@Override
	public final String label()
	{
		// The lookup happens on each call, so a registry set later through setMessages() takes
		// effect.
		if (_messages==null)
			return _label;
		else
			return _messages._nls(_label, _label);
	}

	/**
	 * The descriptive label to be used in the user interface. This may be <B>null</B>, or <B>undefined</B>.
	 * 
	 * @returns {string} The description. This may be <B>null</B> or <B>undefined</B>.
	 */
	@Override
	public final String description()
	{
		if (_messages==null)
			return _description;
		else
			return _messages._nls(_description, _description);
	}

	/**
	 * Strings of one or two words that can be used to categorize this descriptor in the user interface. An empty array is returned if none.
	 * 
	 * @returns {string[]} The tags. This is never <B>null</B> or <B>undefined</B>
	 */
	@Override
	public final ArrayEx<String> tags()
	{
		// Without messages the internal array itself is returned, so changes to it alter this
		// descriptor. With messages a fresh translated list is built on each call.
		if (_messages==null)
			return _tags;
		else
		{
			ArrayEx<String> msgTags = new ArrayEx<String>();
			for(String tag: _tags)
			{
				msgTags.add(_messages._nls(tag, tag));
			}
			return msgTags;
		}
	}

	/**
	 * Used to provide an image for the widget to be used when presenting the descriptor in the user interface.
	 * @params {string} type The type of icon to return.
	 * @returns {string} The icon url. If no icon is defined, this may be null.
	 */
	@Override
	public final String icon(String type)
	{
		// Any other type, including null, returns the svg icon.
		if ( "image".equals(type))
			return _imageIcon;
		return _svgIcon;
	}
	
	/**
	 * this indicates datastore sizing, if '0..1', it maps to a single entry within a data store in the data model. This will be one of '0..1', '1', or '0..n',  '1..n'
	 * 
	 * @returns {string} This value will be one of '0..1', '1', '0..n',  '1..n' and will never be undefined or null.
	 */
	@Override
	public final String cardinality()
	{
		return _cardinality;
	}
	
	/**
	 * Indicates this data store allows multiple entries (i.e. cardinality of '0..n' or '1..n')
	 * 
	 * @returns {boolean} true if this data store has a multiple-entry cardinality, false otherwise
	 */
	@Override
	public final boolean isMultiple()
	{
		return _cardinality.equals("0..n") || _cardinality.equals("1..n");
	}
	
	/**
	 * Indicates this data store is required (i.e. cardinality of "1..n" or "1").
	 * 
	 * @returns {boolean} true if this data store has a required cardinality, false otherwise.
	 */
	@Override
	public final boolean isRequired()
	{
		return _cardinality.equals("1") || _cardinality.equals("1..n");
	}
	
	/**
	 * Array of data types allowed, any of "numeric", "string", "date", "object", "array"
	 * 
	 * @returns {string[]} the array (may be empty)
	 */
	@Override
	public final ArrayEx<String> dataTypes()
	{
		// Once configure() has supplied "dataTypes", the configured list wins even when it is
		// empty.
		if ( _configDataTypes != null )
			return _configDataTypes;
		return _dataTypes;
	}
	
	@Override
	public boolean isHidden()
	{
		return _hidden;
	}
	
	boolean isValidType(String type)
	{
		for (String s : dataTypes()) {
			if (s.equals(type)) {
				return true;
			}
		}
		return false;
	}
	
	@Override
	public DataSlotDescriptorImpl copy()
	{	
		// Starts from the descriptor defaults with no configuration applied. The copy keeps the
		// message registry, shares the same _dataTypes array and gets its own copy of _tags.
		ArrayEx<String> tags = new ArrayEx<String>();
		for(String tag: _tags)
			tags.add(tag);
		DataSlotDescriptorImpl slot = new DataSlotDescriptorImpl(_id,_labelDefault,_description,tags,_imageIcon,_svgIconDefault,_cardinalityDefault,_dataTypes);
		slot._messages = _messages;
		slot._configDataTypes = null;
		slot._hidden = false;
		return slot;
	}
}

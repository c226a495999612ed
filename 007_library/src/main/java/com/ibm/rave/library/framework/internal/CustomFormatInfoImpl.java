package com.ibm.rave.library.framework.internal;

import com.ibm.rave.core.collections.ArrayEx;
import com.ibm.rave.library.datamodel.DataSlotEntry;
import com.ibm.rave.library.framework.CustomFormatInfo;

import java.util.List;

/**
 * Basic implementation for {@link CustomFormatInfo}
 */
public class CustomFormatInfoImpl implements CustomFormatInfo
{
	private final String _type;
	private final String _role;
	private final String _format;
	private final ArrayEx<DataSlotEntry> _entries;

	/**
	 * The given list is stored as is, not copied, so later changes to it show through entries().
	 */
	public CustomFormatInfoImpl(String type, String role, String format, ArrayEx<DataSlotEntry> entries)
	{
		_type = type;
		_role = role;
		_format = format;
		// A null list becomes an empty one, so entries() never returns null.
		_entries = entries != null ? entries : new ArrayEx<DataSlotEntry>();
	}

	/**
	 * Helper method that directly makes a {@link CustomFormatInfo} from parameters given
	 * @param type The data type
	 * @param role The role to which the data is being used
	 * @param format The custom format string
	 * @param entry The entry being formatted
	 * @return The CustomFormatInfo instance
	 */
	public static CustomFormatInfo makeForEntry(String type, String role, String format, DataSlotEntry entry)
	{
		ArrayEx<DataSlotEntry> entries = new ArrayEx<DataSlotEntry>();
		// A null entry gives an empty entry list rather than a list holding null.
		if (entry != null) entries.add(entry);
		return new CustomFormatInfoImpl(type, role, format, entries);
	}

	@Override
	public String type()
	{
		return _type;
	}

	@Override
	public String role()
	{
		return _role;
	}

	@Override
	public String format()
	{
		return _format;
	}

	@Override
	public List<DataSlotEntry> entries()
	{
		// This returns the internal list itself, so a caller that modifies it changes this
		// instance.
		return _entries;
	}
}

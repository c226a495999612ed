package com.ibm.rave.library.framework.internal;

import com.ibm.json.java.JSONObject;
import com.ibm.rave.core.collections.ArrayEx;
import com.ibm.rave.core.internal.collections.OMap;
import com.ibm.rave.core.nativeImpl.util.ObjectConverter;
import com.ibm.rave.core.selector.RunFunction;
import com.ibm.rave.core.selector.Selection;
import com.ibm.rave.core.selector.Selector;
import com.ibm.rave.core.selector.ValueFunction;
import com.ibm.rave.library.action.internal.ActionsManager;
import com.ibm.rave.library.datamodel.DataModel;
import com.ibm.rave.library.datamodel.DataSlot;
import com.ibm.rave.library.datamodel.DataSlotEntry;
import com.ibm.rave.library.datamodel.internal.BundleDataModels;
import com.ibm.rave.library.framework.ComponentCallback;
import com.ibm.rave.library.framework.Controller;
import com.ibm.rave.library.framework.CustomFormatInfo;
import com.ibm.rave.library.framework.CustomFormatter;
import com.ibm.rave.library.framework.meta.GenericMetadata;
import com.ibm.rave.library.framework.meta.PreviewsMetadata;
import com.ibm.rave.library.framework.meta.PropertyPresentationMeta;
import com.ibm.rave.library.i18n.MessagesRegistry;
import com.ibm.rave.library.property.Property;
import com.ibm.rave.library.property.PropertySet;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * The state of one chart, shared by its controller, view and components: the node it draws into
 * and its size, the data models, properties, actions, messages, custom formatters and callbacks.
 */
public class BundleContext
{
	public final MessagesRegistry _messages;
	public final GenericMetadata _metadata;
	public final PreviewsMetadata _previewsMeta;
	public final BundleDataModels datamodels;
	public final PropertySet properties = new PropertySet();
	public final Presentations propertyPresentations = new Presentations();
	public final ActionsManager actions = new ActionsManager();
	public Selector node;
	/**
	 * The controller sets it from the width and height styles of the node at each render.
	 */
	public final ContextSize size = new ContextSize();

	private final String _instanceId;
	private final OMap<String, CustomFormatter> _formatters = new OMap<String, CustomFormatter>();
	private ComponentCallback _preExecute;
	private Controller.Callback _prerender, _postrender;
	private RunFunction<Selection<?>> _render;

	public BundleContext(String instanceId, MessagesRegistry messages, BundleDataModels dataModels, GenericMetadata metadata,
			PreviewsMetadata previews)
	{
		_instanceId = instanceId;
		_messages = messages;
		datamodels = dataModels;
		_metadata = metadata;
		_previewsMeta = previews;
	}

	/**
	 * Unique per chart, so ids made from it do not clash between charts of one document.
	 */
	public String instanceId()
	{
		return _instanceId;
	}

	public String locale()
	{
		return _messages.locale();
	}

	public String message(String key, String alt)
	{
		return _messages._nls(key, alt);
	}

	public DataModel dataModel()
	{
		return datamodels.dataModel();
	}

	/**
	 * The value of the property, or null for an unknown id.
	 */
	public Object getPropertyValue(String id)
	{
		Property p = properties.property(id);
		return p != null ? p.value() : null;
	}

	public Object getPropertyDefault(String id)
	{
		Property p = properties.property(id);
		return p != null ? p.meta().defaultValue() : null;
	}

	/**
	 * A CSS length in pixels, such as "2px", or "" when it is no length.
	 */
	public String convertCSSSizeToPixels(Object cssSize)
	{
		Double px = CSSConverter.convertCSSSizeToPixelNumber(cssSize, 100, 10);
		return px != null ? ObjectConverter.toString(px) + "px" : "";
	}

	/**
	 * The title property when it is set; else the label of the entry, of its slot or of the slot's
	 * descriptor.
	 */
	public String getDataSlotLabel(String titlePropertyId, DataSlotEntry entry)
	{
		return getDataSlotLabel(titlePropertyId, entry != null ? new ArrayEx<DataSlotEntry>(entry) : null);
	}

	/**
	 * The title property when it is set; else the labels of the entries, each once, joined by ", ".
	 */
	public String getDataSlotLabel(String titlePropertyId, List<DataSlotEntry> entries)
	{
		String title = ObjectConverter.asString(getPropertyValue(titlePropertyId));
		if (title != null && title.length() > 0 || entries == null || entries.isEmpty())
			return title;
		Set<String> labels = new LinkedHashSet<String>();
		for (DataSlotEntry e : entries)
		{
			DataSlot slot = e.dataSlot();
			labels.add(e.label() != null ? e.label()
					: slot.overrideLabel() != null ? slot.overrideLabel() : slot.descriptor().label());
		}
		return String.join(", ", labels);
	}

	public static CustomFormatInfo makeCustomFormatInfo(String type, String role, String format, ArrayEx<DataSlotEntry> entries)
	{
		return new CustomFormatInfoImpl(type, role, format, entries);
	}

	public ValueFunction<Object, String> getCustomFormatterForElementLabels(DataSlotEntry entry)
	{
		return getCustomFormatterForElementLabels(entry, CustomFormatInfo.ROLE_NONE);
	}

	/**
	 * The "label" or else the "all" formatter for element labels, or null when neither is set.
	 */
	public ValueFunction<Object, String> getCustomFormatterForElementLabels(DataSlotEntry entry, String role)
	{
		return getCustomFormatterWithFlag(new String[] { CustomFormatter.LABEL, CustomFormatter.ALL },
				CustomFormatInfoImpl.makeForEntry(CustomFormatInfo.TYPE_ELEMENT_LABEL, role, CustomFormatInfo.FORMAT_NONE, entry), null, false);
	}

	/**
	 * The first formatter set under one of the keys, as a label function; defaultFn when none is.
	 * axisOnly is handed to the formatter.
	 */
	public ValueFunction<Object, String> getCustomFormatterWithFlag(String[] formatterKeys, final CustomFormatInfo info,
			ValueFunction<Object, String> defaultFn, final boolean axisOnly)
	{
		for (String key : formatterKeys)
		{
			final CustomFormatter f = _formatters.get(key);
			if (f != null)
				return (context, value, index, groupIndex) -> f.getValue(value, null, index, 0, info, axisOnly);
		}
		return defaultFn;
	}

	public void addCustomFormatter(String target, CustomFormatter formatter)
	{
		_formatters.put(target, formatter);
	}

	public void removeCustomFormatter(String target)
	{
		_formatters.remove(target);
	}

	public OMap<String, CustomFormatter> getCustomFormatters()
	{
		return _formatters;
	}

	public void setPreExecute(ComponentCallback callback)
	{
		_preExecute = callback;
	}

	public ComponentCallback getPreExecute()
	{
		return _preExecute;
	}

	public void setPrerenderCallback(Controller.Callback callback)
	{
		_prerender = callback;
	}

	public Controller.Callback getPrerenderCallback()
	{
		return _prerender;
	}

	public void setRenderCallback(RunFunction<Selection<?>> callback)
	{
		_render = callback;
	}

	public RunFunction<Selection<?>> getRenderCallback()
	{
		return _render;
	}

	public void setPostrenderCallback(Controller.Callback callback)
	{
		_postrender = callback;
	}

	public Controller.Callback getPostrenderCallback()
	{
		return _postrender;
	}

	/**
	 * The property presentations of the chart.
	 */
	public static class Presentations
	{
		private final ArrayEx<PropertyPresentationMeta> _meta = new ArrayEx<PropertyPresentationMeta>();

		public void put(PropertyPresentationMeta presentation)
		{
			_meta.add(presentation);
		}

		/**
		 * A configuration that lists presentation ids keeps only those presentations.
		 */
		public void configure(JSONObject configuration)
		{
			Object ids = configuration.get("propertyPresentations");
			if (ids instanceof List)
				_meta.removeIf(p -> !((List<?>) ids).contains(p.id()));
		}

		public ArrayEx<PropertyPresentationMeta> meta()
		{
			return _meta;
		}
	}
}

/*
 * Holds an action's metadata read from a JSON object by parse, which is the only way to build one
 * because the constructor is private. Label, description and tags are stored raw and translated
 * through the messages registry each time they are read. Id, icon, options and default bindings
 * are returned as stored. Nested argument and binding entries are parsed into their own small
 * holder classes.
 */
package com.ibm.rave.library.framework.meta;

import com.ibm.json.java.JSONArray;
import com.ibm.json.java.JSONObject;
import com.ibm.rave.core.collections.ArrayEx;
import com.ibm.rave.core.nativeImpl.util.ObjectConverter;
import com.ibm.rave.library.i18n.MessagesRegistry;

public class ActionMeta
{
    private String _id, _label, _description, _icon;
    private ArrayEx<String> _tags;
    private ArrayEx<Object> _options;
    private ArrayEx<BindingMeta> _defaultBindings;
    private ArrayEx<ArgumentsMeta> _args;
    private MessagesRegistry _messages;

    private ActionMeta()
    {
    }

    public String id()
    {
        return _id;
    }

    public String label()
    {
        // Passes the stored label as both arguments to the registry lookup.
        return _messages._nls(_label, _label);
    }

    public String description()
    {
        return _messages._nls(_description, _description);
    }

    public String icon()
    {
        return _icon;
    }

    public ArrayEx<String> tags()
    {
        // Builds a new translated list on every call, so changing it leaves the stored tags
        // untouched.
        ArrayEx<String> msgTags = new ArrayEx<String>();
        for (String tag: _tags)
        {
            msgTags.add(_messages._nls(tag, tag));
        }
        return msgTags;
    }

    public ArrayEx<Object> options()
    {
        // Returns the stored list itself rather than a copy.
        return _options;
    }

    public ArrayEx<ActionMeta.BindingMeta> defaultBindings()
    {
        return _defaultBindings;
    }

    public static ActionMeta parse(JSONObject action, MessagesRegistry messages)
    {
        ActionMeta a = new ActionMeta();

        // Default bindings come from the "binding" key and argument entries from "args"; if either
        // is absent, the matching list stays empty.
        JSONArray bindings = (JSONArray) action.get("binding");
        JSONArray args = (JSONArray) action.get("args");

        a._id = ObjectConverter.asString(action.get("id"));
        a._icon = ObjectConverter.asString(action.get("icon"));
        a._label = ObjectConverter.asString(action.get("label"));
        a._description = ObjectConverter.asString(action.get("description"));
        a._tags = ObjectConverter.listToArray((JSONArray) action.get("tags"));
        a._options = ObjectConverter.listToArray((JSONArray) action.get("options"));
        a._args = new ArrayEx<ActionMeta.ArgumentsMeta>();

        if (args != null)
        {
            for (int i = 0; i < args.size(); i++)
            {
                // Each args entry must be a JSON object; the registry is passed down so that
                // argument labels are translated the same way.
                a._args.add(ArgumentsMeta.parse((JSONObject) args.get(i), messages));
            }
        }

        a._defaultBindings = new ArrayEx<ActionMeta.BindingMeta>();

        if (bindings != null)
        {
            for (int i = 0; i < bindings.size(); i++)
            {
                a._defaultBindings.add(BindingMeta.parse((JSONObject) bindings.get(i)));
            }
        }

        // Assigned after all other fields; the getters that translate text depend on it being set.
        a._messages = messages;

        return a;
    }

    public static class BindingMeta
    {
        private String _target, _event;

        private BindingMeta()
        {
        }

        public String target()
        {
            return _target;
        }

        public String event()
        {
            return _event;
        }

        public static BindingMeta parse(JSONObject binding)
        {
            BindingMeta b = new BindingMeta();

            b._target = ObjectConverter.toString(binding.get("target"));
            b._event = ObjectConverter.toString(binding.get("event"));

            return b;
        }
    }

    /**
     * Holds one entry of the action's args array; it keeps its own registry reference so that its
     * label, description and tags are translated without the enclosing action.
     */
    private static class ArgumentsMeta
    {
        private String _id, _label, _description, _icon, _type;
        private ArrayEx<String> _tags;
        private MessagesRegistry _messages;

        public String id()
        {
            return _id;
        }

        public String label()
        {
            return _messages._nls(_label, _label);
        }

        public String description()
        {
            return _messages._nls(_description, _description);
        }

        public String icon()
        {
            return _icon;
        }

        public ArrayEx<String> tags()
        {
            ArrayEx<String> msgTags = new ArrayEx<String>();
            for (String tag: _tags)
            {
                msgTags.add(_messages._nls(tag, tag));
            }
            return msgTags;
        }

        public String type()
        {
            return _type;
        }

        public static ArgumentsMeta parse(JSONObject args, MessagesRegistry msgs)
        {
            ArgumentsMeta a = new ArgumentsMeta();

            a._id = ObjectConverter.toString(args.get("id"));
            a._label = ObjectConverter.toString(args.get("label"));
            a._description = ObjectConverter.toString(args.get("description"));
            a._icon = ObjectConverter.toString(args.get("icon"));
            // Tags are stored untranslated here and translated only when tags() is called.
            a._tags = ObjectConverter.listToArray((JSONArray) args.get("tags"));
            a._type = ObjectConverter.toString(args.get("type"));
            a._messages = msgs;

            return a;
        }
    }
}

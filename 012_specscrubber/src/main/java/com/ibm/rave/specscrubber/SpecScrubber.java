/*
 * Strips unresolved "$ref" links from a chart spec JSON, changing the spec in place. It first
 * gathers every declared id into a shared set. The ids come from data sources, their fields, group
 * outputs and output fields, and from objects inside grammar element aesthetic arrays. It then
 * drops grammar elements whose position holds an unresolved reference, and prunes element data and
 * aesthetic properties that hold one. It collects the ids again and finally prunes legend
 * aesthetics. A shared flag, set by every removal, decides whether the caller gets the spec back
 * or null.
 */
package com.ibm.rave.specscrubber;

import com.ibm.json.java.JSONArray;
import com.ibm.json.java.JSONObject;
import com.ibm.vis.engine.internal.nativeImpl.BasicFactory;

import java.util.HashSet;
import java.util.Set;

/**
 * The SpecScrubber removes references and returns a build Chart spec.
 * Note: This SpecScrubber removes all the unresolved references, regardless of the amount of data source/fields references.
 */
public class SpecScrubber {
    /**
     * Key of a reference object; for example {"$ref": "sales"} resolves only when "sales" is in
     * referenceIds.
     */
    private static final String REF = "$ref";

    // Nodes
    private static final String DATA = "data";
    private static final String DATA_FIELDS = "fields";
    private static final String GROUP = "group";
    private static final String OUTPUT = "output";
    private static final String REF_FIELD = "field";
    private static final String ID = "id";
    private static final String GRAMMAR = "grammar";
    private static final String ELEMENTS = "elements";
    private static final String POSITION = "position";
    private static final String LEGENDS = "legends";
    private static final String AESTHETICS = "aesthetics";
    private static final String AESTHETIC = "aesthetic";
    /**
     * Element property names scanned both when collecting ids and when removing references, so a
     * name added here takes part in both passes.
     */
    private static final String[] AESTHETICS_LIST = new String[] {"color", "dashing", "meta", "size", "split", "styleBy", "symbol", "font", "visibility", "offset", "accessibility"};

    /**
     * Ids declared in the spec; collectIds clears and refills it, so it only ever reflects the
     * latest collection.
     */
    private final Set<String> referenceIds = new HashSet<String>();

    /**
     * Set by remove, removeAt and element pruning, and reset at the start of each scrub; it alone
     * decides whether the spec is returned.
     */
    private boolean referenceRemoved = false;

    /**
     * Removes the unresolved references that are found in the spec
     * @param specification the chart specification
     * @return The specification with the unresolved references removed, null if no ids were found or nothing was removed.
     */
    public JSONObject removeUnresolvedReferences(final JSONObject specification) {
        // A null specification yields null without touching the id set or the flag.
        JSONObject resolvedSpecification = null;
        if (specification != null) {
            resolvedSpecification = removeUnresolvedFromSpecification(specification);
        }

        return resolvedSpecification;
    }

    /**
     * Removes the unresolved references from specification.
     */
    private JSONObject removeUnresolvedFromSpecification(final JSONObject spec) {
        // Reset so that removals from an earlier call on this instance cannot make this call
        // return the spec.
        referenceRemoved = false;
        // Stays null when no ids are collected: with an empty id set no removal pass runs, so a
        // spec with references but no declared ids comes back as null and unchanged.
        JSONObject resolvedSpec = null;

        // first collect ids from data
        collectIds(spec);

        // if any ids were collected
        if (!referenceIds.isEmpty()) {

            // now remove references from the grammar aesthetics
            removeFromGrammar(spec);

            // collect ids again from the data and the grammar
            collectIds(spec);

            // now remove references from the legends aesthetics
            removeFromLegends(spec);

            // Returns the same, now modified, object that was passed in.
            if (referenceRemoved) {
                resolvedSpec = spec;
            }
        }

        return resolvedSpec;
    }

    private void resetIds() {
        referenceIds.clear();
    }

    /**
     * Clears before collecting, so the second call after grammar pruning no longer sees ids
     * declared only inside elements that were removed.
     */
    private void collectIds(final JSONObject spec) {
        resetIds();
        // Each data entry may declare ids in four places: its own id, its fields, its group
        // outputs and its output fields.
        final JSONArray dataAr = (JSONArray) BasicFactory.getItem(spec, DATA);
        if (dataAr != null) {
            final int size = BasicFactory.size(dataAr);
            for (int i = 0; i < size; i++) {
                final JSONObject dataObj = (JSONObject) BasicFactory.getArrayItem(dataAr, i);
                if (dataObj != null) {
                    // collect the data source id
                    final String refId = (String) BasicFactory.getItem(dataObj, ID);
                    if (refId != null) {
                        referenceIds.add(refId);
                    }

                    // collect ids in the data source fields
                    collectIdsFromFields(dataObj);

                    // collect ids from group
                    collectIdsFromGroupFields(dataObj);

                    // collect ids from output
                    collectIdsFromOutputFields(dataObj);
                }
            }
        }

        // collect ids from aesthetics in grammar
        collectIdsFromAesthetics(spec);
    }

    /**
     * Adds the id of every object in the data entry's "fields" array; entries without an id are
     * skipped.
     */
    private void collectIdsFromFields(final JSONObject data) {
        final JSONArray fieldsAr = (JSONArray) BasicFactory.getItem(data, DATA_FIELDS);
        if (fieldsAr != null) {
            final int size = BasicFactory.size(fieldsAr);
            for (int j = 0; j < size; j++) {
                final JSONObject field = (JSONObject) BasicFactory.getArrayItem(fieldsAr, j);
                if (field != null) {
                    final String refId = (String) BasicFactory.getItem(field, ID);
                    if (refId != null) {
                        referenceIds.add(refId);
                    }
                }
            }
        }
    }

    /**
     * Here each group entry holds "output" as a single object, and its id is the one collected,
     * e.g. group [{output:{id:"g1"}}] adds "g1".
     */
    private void collectIdsFromGroupFields(final JSONObject data) {
        final JSONArray groupAr = (JSONArray) BasicFactory.getItem(data, GROUP);
        if (groupAr != null) {
            final int size = BasicFactory.size(groupAr);
            for (int j = 0; j < size; j++) {
                final JSONObject group = (JSONObject) BasicFactory.getArrayItem(groupAr, j);
                if (group != null) {
                    final JSONObject output = (JSONObject) BasicFactory.getItem(group, OUTPUT);
                    if (output != null) {
                        final String id = (String) BasicFactory.getItem(output, ID);
                        if (id != null) {
                            referenceIds.add(id);
                        }
                    }
                }
            }
        }
    }

    /**
     * Unlike group, "output" here is an array, and the id sits one level deeper under "field",
     * e.g. output [{field:{id:"sum"}}] adds "sum".
     */
    private void collectIdsFromOutputFields(final JSONObject data) {
        final JSONArray outputAr = (JSONArray) BasicFactory.getItem(data, OUTPUT);
        if (outputAr != null) {
            final int size = BasicFactory.size(outputAr);
            for (int j = 0; j < size; j++) {
                final JSONObject output = (JSONObject) BasicFactory.getArrayItem(outputAr, j);
                if (output != null) {
                    final JSONObject field = (JSONObject) BasicFactory.getItem(output, REF_FIELD);
                    if (field != null) {
                        final String refId = (String) BasicFactory.getItem(field, ID);
                        if (refId != null) {
                            referenceIds.add(refId);
                        }
                    }
                }
            }
        }
    }

    /**
     * Walks grammar[].elements[] and, for every aesthetic property in AESTHETICS_LIST, adds the
     * ids of object entries in it.
     */
    private void collectIdsFromAesthetics(final JSONObject spec) {
        // collect ids from grammar
        final JSONArray grammars = (JSONArray) BasicFactory.getItem(spec, GRAMMAR);
        if (grammars != null) {
            final int gSize = BasicFactory.size(grammars);
            for (int i = 0; i < gSize; i++) {
                final JSONObject grammar = (JSONObject) BasicFactory.getArrayItem(grammars, i);
                if (grammar != null) {
                    final JSONArray elements = (JSONArray) BasicFactory.getItem(grammar, ELEMENTS);
                    if (elements != null) {
                        final int eSize = BasicFactory.size(elements);
                        for (int j = 0; j < eSize; j++) {
                            final JSONObject element = (JSONObject) BasicFactory.getArrayItem(elements, j);
                            if (element != null) {
                                // parse the aesthetic properties
                                for (int k = 0; k < AESTHETICS_LIST.length; k++) {
                                    final Object aestheticObj = BasicFactory.getItem(element, AESTHETICS_LIST[k]);
                                    // Only the array form of an aesthetic declares ids; an
                                    // aesthetic given as a single object contributes nothing here.
                                    if (aestheticObj != null && BasicFactory.isArray(aestheticObj)) {
                                        final JSONArray aestheticAr = (JSONArray) aestheticObj;
                                        // parse the array
                                        final int aSize = BasicFactory.size(aestheticAr);
                                        for (int m = 0; m < aSize; m++) {
                                            final Object aesthetic = BasicFactory.getArrayItem(aestheticAr, m);
                                            // Scalar or nested-array entries are skipped; only
                                            // direct object entries with an id count.
                                            if (aesthetic != null && BasicFactory.isObject(aesthetic)) {
                                                // collect the aesthetic fields id
                                                final JSONObject ae = (JSONObject) aesthetic;
                                                final String id = (String) BasicFactory.getItem(ae, ID);
                                                if (id != null) {
                                                    referenceIds.add(id);
                                                }
                                            }
                                        } // iterate all the items in the aesthetic array
                                    } // if the property is an array
                                }     // iterate all properties to get the aesthetics
                            }         // if the element is not null
                        }             // iterate all elements
                    }                 // if the grammar contains element array
                }                     // if the grammar is not null
            }                         // iterate all grammars
        }                             // if there's a grammar array
    }

    /**
     * Returns the shared flag, which also reflects removals made by the element data and aesthetic
     * helpers.
     */
    private boolean removeFromGrammar(final JSONObject spec) {
        final JSONArray grammars = (JSONArray) BasicFactory.getItem(spec, GRAMMAR);
        if (grammars != null) {
            final int gSize = BasicFactory.size(grammars);
            for (int i = 0; i < gSize; i++) {
                final JSONObject grammar = (JSONObject) BasicFactory.getArrayItem(grammars, i);
                if (grammar != null) {
                    final JSONArray elements = (JSONArray) BasicFactory.getItem(grammar, ELEMENTS);
                    if (elements != null) {
                        final int eSize = BasicFactory.size(elements);
                        boolean anyElementRemoved = false;
                        // One mark per element index; the elements are removed after the loop by
                        // rebuilding the array, so indexes stay valid while scanning.
                        final boolean[] removeElement = new boolean[eSize];
                        for (int j = 0; j < eSize; j++) {
                            removeElement[j] = false;
                            final JSONObject element = (JSONObject) BasicFactory.getArrayItem(elements, j);
                            if (element != null) {
                                // first check if the position holds an unresolved reference
                                final boolean badPosition = elementHasBadPosition(element);
                                // Null entries are never marked and so survive the rebuild.
                                removeElement[j] = badPosition;
                                if (badPosition) {
                                    anyElementRemoved = true;
                                } else {
                                    // Remove from data references in the element
                                    removeFromElementData(element);

                                    // Remove from aesthetic reference in the element
                                    removeFromElementAesthetics(element);
                                }
                            }
                        }

                        if (anyElementRemoved) {
                            // clear all the invalid elements
                            final JSONArray newElements = BasicFactory.createJSONArray();
                            // With three elements and marks {false, true, false}, the new array
                            // holds original items 0 and 2 in their original order.
                            for (int keepIndex = 0; keepIndex < eSize; keepIndex++) {
                                if (!removeElement[keepIndex]) {
                                    BasicFactory.add(newElements, BasicFactory.getArrayItem(elements, keepIndex));
                                };
                            }
                            // The replacement goes through put rather than the remove helpers, so
                            // the flag is set by hand on the next line.
                            BasicFactory.put(grammar, ELEMENTS, newElements);
                            referenceRemoved = true;
                        }
                    }
                }
            }
        }

        return referenceRemoved;
    }

    /**
     * Runs after ids are collected again, so a legend aesthetic that pointed at an id declared
     * only in a pruned element now counts as unresolved.
     */
    private boolean removeFromLegends(final JSONObject spec) {
        final JSONArray legends = (JSONArray) BasicFactory.getItem(spec, LEGENDS);
        if (legends != null) {
            final int size = BasicFactory.size(legends);
            for (int i = 0; i < size; i++) {
                final JSONObject legend = (JSONObject) BasicFactory.getArrayItem(legends, i);
                if (legend != null) {
                    removeFromLegendAesthetics(legend);
                }
            }
        }

        return referenceRemoved;
    }

    /**
     * Checks only a direct "$ref" on the element's data object; when its target id is missing, the
     * whole "data" key is removed.
     */
    private void removeFromElementData(final JSONObject element) {
        final JSONObject data = (JSONObject) BasicFactory.getItem(element, DATA);
        if (data != null) {
            final String refValue = getReferenceValue(data);
            // A data object without "$ref" is kept as is.
            if (refValue != null && !referenceIds.contains(refValue)) {
                remove(element, DATA);
            }
        }
    }

    /**
     * Drops the entire aesthetic property as soon as any nested field reference is unresolved;
     * both the object and array forms are searched.
     */
    private void removeFromElementAesthetics(final JSONObject element) {
        for (int k = 0; k < AESTHETICS_LIST.length; k++) {
            final Object aestheticObj = BasicFactory.getItem(element, AESTHETICS_LIST[k]);
            if (aestheticObj != null) {
                if (BasicFactory.isObject(aestheticObj)) {
                    // json object
                    final JSONObject aesthetic = (JSONObject) aestheticObj;
                    // For example, color {field:{$ref:"a"}} with "a" undeclared removes the
                    // element's "color" key.
                    if (containsInvalidReference(aesthetic)) {
                        remove(element, AESTHETICS_LIST[k]);
                    };
                } else if (BasicFactory.isArray(aestheticObj)) {
                    // json array
                    final JSONArray aestheticAr = (JSONArray) aestheticObj;
                    if (containsInvalidReferenceFromArray(aestheticAr)) {
                        remove(element, AESTHETICS_LIST[k]);
                    };
                }
            }
        }
    }

    /**
     * An element without a position array is never treated as bad.
     */
    private boolean elementHasBadPosition(final JSONObject element) {
        final JSONArray positions = (JSONArray) BasicFactory.getItem(element, POSITION);
        if (positions != null) {
            return containsInvalidReferenceFromArray(positions);
        }
        return false;
    }

    /**
     * Removes each legend aesthetic entry whose "aesthetic" object has a "$ref" not found among
     * the collected ids.
     */
    private void removeFromLegendAesthetics(final JSONObject legend) {
        final JSONArray aesthetics = (JSONArray) BasicFactory.getItem(legend, AESTHETICS);
        if (aesthetics != null) {
            final int size = BasicFactory.size(aesthetics);
            // iterate backwards so removals don't shift the items still to be checked
            for (int i = size - 1; i >= 0; i--) {
                final JSONObject aesthetic = (JSONObject) BasicFactory.getArrayItem(aesthetics, i);
                if (aesthetic != null) {
                    final JSONObject aestheticValue = (JSONObject) BasicFactory.getItem(aesthetic, AESTHETIC);
                    // An entry without an "aesthetic" object gives a null reference and is kept.
                    final String refValue = getReferenceValue(aestheticValue);
                    if (refValue != null && !referenceIds.contains(refValue)) {
                        removeAt(aesthetics, i);
                    }
                }
            }
        }
    }

    /**
     * Depth-first search that stops at the first unresolved reference found in any object or
     * nested array; scalar items are ignored.
     */
    private boolean containsInvalidReferenceFromArray(final JSONArray jsonArray) {
        final int size = BasicFactory.size(jsonArray);
        for (int i = 0; i < size; i++) {
             final Object obj = BasicFactory.getArrayItem(jsonArray, i);
             if (BasicFactory.isObject(obj)) {
                 if (containsInvalidReference((JSONObject) obj)) {
                     return true;
                 }
             } else if (BasicFactory.isArray(obj)) {
                    if (containsInvalidReferenceFromArray((JSONArray)obj)) {
                     return true;
                    }
             }
        }
        return false;
    }

    /**
     * Only a "field" key whose value is an object with "$ref" is checked for resolution; every
     * object or array value, including that field object, is then searched recursively.
     */
    private boolean containsInvalidReference(final JSONObject jsonObject) {
        final String[] keys = BasicFactory.keySet(jsonObject);
        if (keys != null) {
            for (final String key : keys) {
                // get and check if the reference is resolved
                final String refValue = getFieldReferenceValue(jsonObject, key);
                // A key other than "field", or a field without "$ref", yields null here and is
                // never treated as unresolved by itself.
                if (refValue != null && !referenceIds.contains(refValue)) {
                    return true;
                }

                final Object value = BasicFactory.getItem(jsonObject, key);
                if (BasicFactory.isObject(value)) {
                    if (containsInvalidReference((JSONObject) value)) {
                        return true;
                    }
                } else if (BasicFactory.isArray(value)) {
                    if (containsInvalidReferenceFromArray((JSONArray) value)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Get the reference id for field key
     */
    private static String getFieldReferenceValue(final JSONObject fieldJson, final String key) {
        // Any other key gives null, so a "$ref" placed directly on a non-field key is not reported
        // by containsInvalidReference.
        if (REF_FIELD.equals(key) && fieldJson != null) {
            final Object value = BasicFactory.getItem(fieldJson, key);
            if (value != null && BasicFactory.isObject(value)) {
                final JSONObject jsonValue = (JSONObject) value;
                return getReferenceValue(jsonValue);
            }
        }
        return null;
    }

    /**
     * Get the reference id
     */
    private static String getReferenceValue(final JSONObject refJson) {
        if (refJson != null) {
            // Null when the object has no "$ref" key; the value is cast to String.
            return (String) BasicFactory.getItem(refJson, REF);
        }
        return null;
    }

    /**
     * Every keyed removal goes through here so the scrub reports that the spec changed.
     */
    private void remove(final JSONObject element, final String key) {
        if (element != null && key != null) {
            BasicFactory.remove(element, key);
            referenceRemoved = true;
        }
    }

    private void removeAt(final JSONArray elementArray, final int index) {
        // Out-of-range indexes are ignored and leave the flag untouched.
        if (elementArray != null && index >= 0 && index < BasicFactory.size(elementArray)) {
            BasicFactory.removeAt(elementArray, index);
            referenceRemoved = true;
        }
    }

}

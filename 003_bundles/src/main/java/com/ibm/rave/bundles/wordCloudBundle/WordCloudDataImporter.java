/*
 * Turns a block of free text into word-frequency rows for a data model. importData checks the
 * input, finds the data set whose id matches, and calls countWords to split and tally the text. It
 * stores the resulting list as that set's data, clears every declared slot, and binds a "label"
 * slot to each word and a "size" slot to its count, then clears "color". On bad input it logs a
 * numeric code through the shared error dispatcher and returns false without touching the model.
 */
package com.ibm.rave.bundles.wordCloudBundle;

import com.ibm.json.java.JSONArray;
import com.ibm.rave.codegenerator.annotations.JsonObject;
import com.ibm.rave.codegenerator.annotations.SwiftMethodOverload;
import com.ibm.rave.core.collections.ArrayEx;
import com.ibm.rave.core.functions.SingleValueFunction;
import com.ibm.rave.core.internal.collections.OMap;
import com.ibm.rave.core.nativeImpl.util.ObjectConverter;
import com.ibm.rave.library.datamodel.DataModel;
import com.ibm.rave.library.datamodel.DataModelDescriptor;
import com.ibm.rave.library.datamodel.DataSetDescriptor;
import com.ibm.rave.library.datamodel.DataSlotDescriptor;
import com.ibm.rave.library.datamodel.ext.DataImporter;
import com.ibm.rave.library.service.ErrorDispatcher;

public class WordCloudDataImporter implements DataImporter {
    public static final String ERROR_REQUIRED_PROPERTY_NULL = "null ImportData or required ImportData property (dataString or dataSetId)";
    public static final String ERROR_INVALID_DATASETID = "ImportData dataSetId is not valid";

    /**
     * seperatorRegex is handed to String.split and falls back to a single space when null.
     * excludedCharacters are stripped before splitting, and excludedWords are matched in lowercase
     * or exactly as written.
     */
    @JsonObject
    public static class ImportData {
        public String dataString;
        public String seperatorRegex;
        public String dataSetId;
        public JSONArray excludedCharacters;
        public JSONArray excludedWords;
    }

    @JsonObject
    private static class WordDataNode {
        String word;
        int count;
    }

    @SwiftMethodOverload(skipParameters=1)
    public boolean importData(DataModel model, Object data) {
        if (model == null) {
            return false;
        }
        
        // Any non-null object of another type fails this cast with ClassCastException. Only a null
        // value reaches the 401 report.
        ImportData iData = (ImportData) data;
        if (iData == null || iData.dataString == null || iData.dataSetId == null) {
            reportError(401, null);
            return false;
        }

        DataModelDescriptor modelDescriptor = model.getDescriptor();
        DataSetDescriptor setDescriptor = null;

        // find the data set with the right id
        for (DataSetDescriptor dsd : modelDescriptor.dataSets()) {
            if (iData.dataSetId.equals(dsd.id())) {
                setDescriptor = dsd;
                break;
            }
        }
        // No data set carries the requested id, so error 404 is logged and the model is left
        // unchanged.
        if (setDescriptor == null) {
            reportError(404, null);
            return false;
        }

        // parse data
        ArrayEx<WordDataNode> wordDataList = countWords(model, iData, setDescriptor);

        model.setData(iData.dataSetId, wordDataList);

        // clear previous data slots
        for (DataSlotDescriptor dsd : setDescriptor.dataSlots()) {
            model.clearDataSlot(iData.dataSetId, dsd.id());
        }

        model.setDataSlot(iData.dataSetId, "label", "string", new SingleValueFunction<Object, Object>() {
            @Override
            public Object getValue(Object data) {
                return ((WordDataNode) data).word;
            }
        });
        model.setDataSlot(iData.dataSetId, "size", "numeric", new SingleValueFunction<Object, Object>() {
            @Override
            public Object getValue(Object data) {
                return ((WordDataNode) data).count;
            }
        });
        model.clearDataSlot(iData.dataSetId, "color");

        return true;
    }

    /**
     * Returns one node per distinct lowercased word, in first-seen order: the map finds existing
     * nodes and the list keeps the order. For example, "Apple apple APPLE pie" gives apple with
     * count 3, then pie with count 1. The first spelling "Apple" is replaced by "apple" once a
     * differently cased occurrence appears.
     */
    private ArrayEx<WordDataNode> countWords(DataModel model, ImportData iData, DataSetDescriptor setDescriptor) 
    {
        String data = iData.dataString;
        OMap<String, WordDataNode> wordCountMap = new OMap<String, WordDataNode>();
        ArrayEx<WordDataNode> wordDataList = new ArrayEx<WordDataNode>();
        
        // replace line breaks and tabs with spaces
        data = data.replaceAll("(\n|\r|\t)", " ");

        // remove the excluded characters
        if (iData.excludedCharacters != null && iData.excludedCharacters.size() > 0) {
            String excludedCharsRegexp = null;
            for (Object objectCharacter : iData.excludedCharacters) {
                String character = ObjectConverter.toString(objectCharacter);
                if (character.length() > 0) {
                    // Builds one alternation group. Cased letters add both forms, digits go in as
                    // they are, and anything else is backslash-escaped. For example, ["a", ".",
                    // "1"] becomes "(a|A|\.|1)". Empty entries add nothing.
                    if (excludedCharsRegexp == null) {
                        excludedCharsRegexp = "(";
                    } else {
                        excludedCharsRegexp += "|";
                    }
                    
                    // check if we're going to get lower/uppercase letters and
                    // that both are NOT the same
                    String cL = character.toLowerCase();
                    String cU = character.toUpperCase();
                    if (!cL.equals(cU)) {
                        excludedCharsRegexp += (cL + "|" + cU);
                        continue;
                    }
                    
                    // do not need to escape numbers for js regex
                    if (character.charAt(0) >= '0' && character.charAt(0) <= '9') {
                        excludedCharsRegexp += character;
                        continue;
                    }
                    
                    // escape the character for js regex
                    excludedCharsRegexp += ("\\" + character);
                }
            }
            // Stays null when every entry was empty, in which case no replacement is made.
            if (excludedCharsRegexp != null) {
                excludedCharsRegexp += ")";
                data = data.replaceAll(excludedCharsRegexp, "");
            }
        }
        
        // split into words; the default separator is a space
        String seperator = iData.seperatorRegex;
        if (seperator == null) {
            seperator = " ";
        }
        // Runs of separators yield empty strings, which the loop below skips. A leading separator
        // gives a leading empty element, while String.split drops trailing empty ones.
        String[] wordList = data.split(seperator);

        // count words case-insensitively
        for (String word : wordList) {
            if (word.length() == 0) {
                continue;
            }
            
            String lowerCaseWord = word.toLowerCase();
            
            // skip word if excluded
            if (iData.excludedWords != null && 
                (iData.excludedWords.contains(lowerCaseWord) || iData.excludedWords.contains(word))) 
            {
                continue;
            }
            
            WordDataNode currentWord = wordCountMap.get(lowerCaseWord);
            if (currentWord == null) {
                currentWord = new WordDataNode();
                currentWord.word = word;                    
                currentWord.count = 0;
                wordDataList.add(currentWord);
            } else {
                // Any later occurrence whose casing differs from the stored spelling switches the
                // shown word to all lowercase. Otherwise the first spelling seen is kept.
                if (!currentWord.word.equals(word)) {
                    currentWord.word = lowerCaseWord;
                }
            }
            currentWord.count++;
            wordCountMap.put(lowerCaseWord, currentWord);
        }

        return wordDataList;
    }


    /**
     * The location is always null from the callers here, so only the code identifies the failure.
     */
    private static void reportError(int code, String location) {
        ErrorDispatcher.INSTANCE.logError(code, location);
    }

}

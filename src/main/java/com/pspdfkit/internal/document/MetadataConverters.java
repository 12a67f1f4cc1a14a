/*
 * Translates between the native PDF object and XMP record types and the public PdfValue type.
 * nativePdfObjectToPdfValue and pdfValueToNativePdfObject recurse into arrays and dictionaries,
 * converting each element with the same method. nativeXmpObjectToPdfValue turns a record into
 * either one string value or a list of string dictionaries. All three return null for null input,
 * and the two PDF conversions are not exact inverses, since names come in as strings.
 */
package com.pspdfkit.internal.document;

import androidx.annotation.q0_2;

import com.pspdfkit.document.PdfValue;
import com.pspdfkit.internal.jni.NativePDFObject;
import com.pspdfkit.internal.jni.NativeXMPMetadataRecord;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MetadataConverters {
    @q0_2
    public static PdfValue nativePdfObjectToPdfValue(@q0_2 NativePDFObject value) {
        if (value == null) {
            return null;
        }

        // NAME and STRING both become a string PdfValue, so the distinction is dropped; converting
        // back produces a native string.
        switch (value.type()) {
            case NAME:
            case STRING:
                String nativeValue = value.stringValue();
                if (nativeValue == null) {
                    // A string-typed object with no string value maps to the empty PdfValue()
                    // rather than to null.
                    return new PdfValue();
                } else {
                    return new PdfValue(nativeValue);
                }
            case INTEGER:
                return new PdfValue(value.integerValue());
            case DOUBLE:
                return new PdfValue(value.doubleValue());
            case BOOLEAN:
                return new PdfValue(value.booleanValue());
            case ARRAY:
                List<NativePDFObject> nativeList = value.arrayValue();
                if (nativeList == null) {
                    // Unlike a missing string, a missing array or dictionary yields null instead
                    // of an empty PdfValue.
                    return null;
                }
                List<PdfValue> list = new ArrayList<>();
                for (NativePDFObject val : nativeList) {
                    // Recursion handles any nesting depth; e.g. [1, ["a"]] becomes a list holding
                    // an integer value and a one-element list.
                    list.add(nativePdfObjectToPdfValue(val));
                }
                return new PdfValue(list);
            case DICTIONARY:
                Map<String, NativePDFObject> nativeMap = value.dictionaryValue();
                if (nativeMap == null) {
                    return null;
                }
                Map<String, PdfValue> map = new HashMap<>();
                for (Map.Entry<String, NativePDFObject> entry : nativeMap.entrySet()) {
                    map.put(entry.getKey(), nativePdfObjectToPdfValue(entry.getValue()));
                }
                return new PdfValue(map);
            // Every native type not listed above maps to the empty PdfValue().
            default:
                return new PdfValue();
        }
    }

    @q0_2
    public static PdfValue nativeXmpObjectToPdfValue(@q0_2 NativeXMPMetadataRecord value) {
        if (value == null) {
            return null;
        }

        // A single value wins: multiple values are read only when getSingleValue() is null, and a
        // record with neither returns null.
        if (value.getSingleValue() != null) {
            return new PdfValue(value.getSingleValue());
        } else if (value.getMultipleValues() != null) {
            ArrayList<HashMap<String, String>> nativeList = value.getMultipleValues();
            List<PdfValue> list = new ArrayList<>();
            // Each map in the list becomes a dictionary PdfValue whose values are all strings;
            // e.g. two maps give a two-element list.
            for (HashMap<String, String> item : nativeList) {
                Map<String, PdfValue> map = new HashMap<>();
                for (Map.Entry<String, String> itemEntry : item.entrySet()) {
                    map.put(itemEntry.getKey(), new PdfValue(itemEntry.getValue()));
                }
                list.add(new PdfValue(map));
            }
            return new PdfValue(list);
        } else {
            return null;
        }
    }

    @q0_2
    public static NativePDFObject pdfValueToNativePdfObject(@q0_2 PdfValue value) {
        if (value == null) {
            return null;
        }

        switch (value.getType()) {
            case STRING:
                return NativePDFObject.createString(value.getString());
            case DOUBLE:
                return NativePDFObject.createDouble(value.getDouble());
            case BOOLEAN:
                return NativePDFObject.createBool(value.getBoolean());
            case INTEGER:
                return NativePDFObject.createInteger(value.getLong());
            case ARRAY:
                ArrayList<NativePDFObject> vals = new ArrayList<>();
                for (PdfValue v : value.getArray()) {
                    vals.add(pdfValueToNativePdfObject(v));
                }
                return NativePDFObject.createArray(vals);
            case DICTIONARY:
                HashMap<String, NativePDFObject> valueMap = new HashMap<>();
                for (Map.Entry<String, PdfValue> entry : value.getDictionary().entrySet()) {
                    valueMap.put(entry.getKey(), pdfValueToNativePdfObject(entry.getValue()));
                }
                return NativePDFObject.createDictionary(valueMap);
            // NULLOBJ becomes Java null, so an array or dictionary holding it gets a null element
            // or entry value.
            case NULLOBJ:
                return null;
            default:
                // Types without a case above are rejected with IllegalArgumentException rather
                // than dropped.
                throw new IllegalArgumentException("PdfValue type " + value.getType() + " cannot be serialized to native!");
        }
    }
}

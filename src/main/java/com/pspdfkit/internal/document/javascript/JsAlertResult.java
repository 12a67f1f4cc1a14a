/*
 * The possible results of a JavaScript alert.
 */
package com.pspdfkit.internal.document.javascript;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

import nullness.NonNull;

public enum JsAlertResult {
    OK,
    CANCEL,
    NO,
    YES;

    /**
     * Built once from values() during class initialization, so getEntries returns the same
     * instance on every call.
     */
    private static final EnumEntries $ENTRIES = EnumEntriesKt.enumEntries(values());

    @NonNull
    public static EnumEntries<JsAlertResult> getEntries() {
        return $ENTRIES;
    }
}

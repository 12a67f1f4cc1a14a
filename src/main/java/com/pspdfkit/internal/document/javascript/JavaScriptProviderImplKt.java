/*
 * Holds only a private string constant used as a log tag.
 */
package com.pspdfkit.internal.document.javascript;

import nullness.NonNull;

public final class JavaScriptProviderImplKt {
    @NonNull
    private static final String LOG_TAG = "PSPDF.JScriptProvImpl";
}

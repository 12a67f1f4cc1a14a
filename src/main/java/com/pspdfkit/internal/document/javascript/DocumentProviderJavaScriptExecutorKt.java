/*
 * Turns a deferred native script run into a success flag and logs any script error under a fixed
 * tag.
 */
package com.pspdfkit.internal.document.javascript;

import com.pspdfkit.internal.jni.NativeJSError;
import com.pspdfkit.internal.jni.NativeJSResult;
import com.pspdfkit.utils.PdfLog;

import functions.Producer;

import nullness.NonNull;

public final class DocumentProviderJavaScriptExecutorKt {

    @NonNull
    private static final String LOG_TAG = "PSPDF.DocProvJScriptExe";

    /**
     * Invokes the producer once; a result with no error gives true, otherwise the error message is
     * logged as a warning and false is returned.
     */
    static final boolean executeJavaScript(Producer<NativeJSResult> scriptExecution) {
        NativeJSError error = scriptExecution.invoke().getError();
        if (error == null) {
            return true;
        }
        PdfLog.w(LOG_TAG, "Error executing script: %s", error.getMessage());
        return false;
    }
}

/*
 * Joins the public JavaScriptProvider and DocumentJavaScriptExecutor contracts. It adds
 * registration of platform delegates, an initialization check, script execution with an optional
 * sender, access to the document-level script texts, and a silent-mode switch.
 */
package com.pspdfkit.internal.document.javascript;

import com.pspdfkit.annotations.actions.ActionSender;
import com.pspdfkit.javascript.JavaScriptProvider;

import java.util.List;

import nullness.NonNull;
import nullness.Nullable;

public interface InternalJavaScriptProvider extends JavaScriptProvider, DocumentJavaScriptExecutor {
    void addJsPlatformDelegate(@NonNull JsPlatformDelegate jsPlatformDelegate);

    boolean ensureJavaScriptInitialized();

    /**
     * Overload of executeScript; the sender may be null.
     */
    boolean executeScript(@NonNull String script, @Nullable ActionSender actionSender);

    @NonNull
    List<String> getDocumentLevelScripts();

    void removeAllJsPlatformDelegates();

    void removeJsPlatformDelegate(@NonNull JsPlatformDelegate jsPlatformDelegate);

    void setJavaScriptSilentModeEnabled(boolean enabled);
}

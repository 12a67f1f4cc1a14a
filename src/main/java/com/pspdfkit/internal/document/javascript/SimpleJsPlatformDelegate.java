/*
 * Implements every JsPlatformDelegate method by forwarding to the interface's DefaultImpls helpers
 * with this instance. Subclasses can override only the callbacks they handle and keep the default
 * behavior for the rest. The class holds no state of its own.
 */
package com.pspdfkit.internal.document.javascript;

import androidx.compose.runtime.internal.StabilityInferred;

import nullness.NonNull;
import nullness.Nullable;

@StabilityInferred(parameters = 1)
public class SimpleJsPlatformDelegate implements JsPlatformDelegate {
    /**
     * Stability flags read by the Compose runtime together with the StabilityInferred annotation.
     */
    public static final int $stable = 0;

    @Override // com.pspdfkit.internal.document.javascript.JsPlatformDelegate
    @Nullable
    public Integer getPageNumber() {
        // Passing this lets the default implementation reach the instance, including any methods a
        // subclass overrides; the result may be null.
        return JsPlatformDelegate.DefaultImpls.getPageNumber(this);
    }

    @Override // com.pspdfkit.internal.document.javascript.JsPlatformDelegate
    public boolean importButtonIcon(int first, int second) {
        // Both integers are passed through unchanged and in the same order.
        return JsPlatformDelegate.DefaultImpls.importButtonIcon(this, first, second);
    }

    @Override // com.pspdfkit.internal.document.javascript.JsPlatformDelegate
    public boolean launchUrl(@NonNull String url) {
        return JsPlatformDelegate.DefaultImpls.launchUrl(this, url);
    }

    @Override // com.pspdfkit.internal.document.javascript.JsPlatformDelegate
    public boolean mailDocument(@NonNull JsMailParams jsMailParams) {
        return JsPlatformDelegate.DefaultImpls.mailDocument(this, jsMailParams);
    }

    @Override // com.pspdfkit.internal.document.javascript.JsPlatformDelegate
    public boolean printDocument(@NonNull JsPrintParams jsPrintParams) {
        return JsPlatformDelegate.DefaultImpls.printDocument(this, jsPrintParams);
    }

    @Override // com.pspdfkit.internal.document.javascript.JsPlatformDelegate
    public boolean setPageNumber(int pageNumber) {
        // Override this to act on page changes requested by a script; the base class only
        // delegates to the default.
        return JsPlatformDelegate.DefaultImpls.setPageNumber(this, pageNumber);
    }

    @Override // com.pspdfkit.internal.document.javascript.JsPlatformDelegate
    @Nullable
    public JsAlertResult showAlert(@NonNull String message, @NonNull String title) {
        // May return null instead of a JsAlertResult, so callers must handle that case.
        return JsPlatformDelegate.DefaultImpls.showAlert(this, message, title);
    }
}

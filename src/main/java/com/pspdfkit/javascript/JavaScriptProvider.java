package com.pspdfkit.javascript;

import androidx.annotation.NonNull;

import io.reactivex.rxjava3.core.Completable;

/**
 * A facade that allows external access to the JavaScript functionality of a document.
 * <p>
 * Use this class to change the JavaScript enable/disable flag and to trigger
 * document level JavaScript.
 *
 * @see JavaScriptProvider#setJavaScriptEnabled(boolean)
 * @see JavaScriptProvider#executeDocumentLevelScriptsAsync()
 */
public interface JavaScriptProvider {


    /**
     * Checks whether JavaScript evaluation is enabled in the document.
     *
     * @see JavaScriptProvider#setJavaScriptEnabled(boolean)
     *
     * @return True if JavaScript is enabled. False otherwise.
     */
    boolean isJavaScriptEnabled();

    /**
     * Enables or disables JavaScript evaluation in the document.
     *
     * @see #isJavaScriptEnabled()
     *
     * @param isJavaScriptEnabled The new state of the JavaScript enable/disable flag.
     */
    void setJavaScriptEnabled(boolean isJavaScriptEnabled);

    /**
     * Triggers the document level JavaScript to be evaluated again.
     *
     * @see JavaScriptProvider#executeDocumentLevelScriptsAsync()
     */
    void executeDocumentLevelScripts();

    /**
     * Triggers the document level JavaScript to be evaluated again.
     *
     * @return (RX style) Completable to subscribe to.
     */
    @NonNull
    Completable executeDocumentLevelScriptsAsync();
}

/*
 * Wraps an InstantDocumentListener so that every callback is delivered on the Android main thread,
 * whatever thread raised it. Each override captures its arguments and posts a lambda to a Handler
 * bound to the main looper, then returns at once. The wrapped listener therefore runs later, with
 * callbacks in the order they were posted. The equals and hashCode methods defer to the wrapped
 * listener, so a delegate can be found or removed in a collection using only the bare listener.
 */
package com.pspdfkit.instant.internal.listeners;

import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pspdfkit.instant.document.InstantDocumentState;
import com.pspdfkit.instant.document.InstantPdfDocument;
import com.pspdfkit.instant.exceptions.InstantException;
import com.pspdfkit.instant.listeners.InstantDocumentListener;

public class InstantDocumentListenerMainThreadDelegate implements InstantDocumentListener {

    /**
     * Bound to the main looper when the object is built, so a post from any thread runs on the
     * main thread.
     */
    @NonNull
    private final Handler handler = new Handler(Looper.getMainLooper());
    @NonNull
    private final InstantDocumentListener listener;

    public InstantDocumentListenerMainThreadDelegate(@NonNull final InstantDocumentListener listener) {
        this.listener = listener;
    }


    @Override
    public boolean equals(@Nullable Object o) {
        if (this == o) {
            return true;
        }
        if (o == null) {
            return false;
        }
        if (o instanceof InstantDocumentListenerMainThreadDelegate) {
            // Two delegates count as equal when they wrap equal listeners, even though they are
            // separate wrapper objects.
            return listener.equals(((InstantDocumentListenerMainThreadDelegate) o).listener);
        }
        if (o instanceof InstantDocumentListener) {
            // A delegate also equals a bare listener that equals its wrapped one, for example its
            // own wrapped listener.
            return listener.equals(o);
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Uses the wrapped listener's hash so that objects equal under equals above also share a
        // hash code.
        return listener.hashCode();
    }

    @Override
    public void onAuthenticationFailed(@NonNull final InstantPdfDocument document, @NonNull final InstantException exception) {
        // The call returns before the listener runs, and the document and exception are handed
        // over unchanged on the main thread.
        handler.post(() -> listener.onAuthenticationFailed(document, exception));
    }

    @Override
    public void onAuthenticationFinished(@NonNull final InstantPdfDocument document, @NonNull final String jwt) {
        handler.post(() -> listener.onAuthenticationFinished(document, jwt));
    }

    @Override
    public void onDocumentCorrupted(@NonNull final InstantPdfDocument document) {
        handler.post(() -> listener.onDocumentCorrupted(document));
    }

    @Override
    public void onDocumentInvalidated(@NonNull final InstantPdfDocument document) {
        handler.post(() -> listener.onDocumentInvalidated(document));
    }

    @Override
    public void onDocumentStateChanged(@NonNull final InstantPdfDocument document, @NonNull final InstantDocumentState documentState) {
        handler.post(() -> listener.onDocumentStateChanged(document, documentState));
    }

    @Override
    public void onSyncError(@NonNull final InstantPdfDocument document, @NonNull final InstantException exception) {
        handler.post(() -> listener.onSyncError(document, exception));
    }

    @Override
    public void onSyncFinished(@NonNull final InstantPdfDocument document) {
        handler.post(() -> listener.onSyncFinished(document));
    }

    @Override
    public void onSyncStarted(@NonNull final InstantPdfDocument document) {
        handler.post(() -> listener.onSyncStarted(document));
    }
}

/*
 * Swaps the JWT of a document's server layer and reports the outcome as a Completable.
 * reAuthenticateWithJWT parses the token against the descriptor's document ID and layer name when
 * it is called, and completes at once if the layer already holds the same raw token. Otherwise
 * each subscription registers a one-shot listener and then hands the parsed token to the native
 * layer. The listener completes or errors the emitter from the document delegate's authentication
 * callbacks.
 */
package com.pspdfkit.instant.internal.client;

import androidx.annotation.NonNull;

import com.pspdfkit.instant.document.InstantPdfDocument;
import com.pspdfkit.instant.exceptions.InstantException;
import com.pspdfkit.instant.internal.jni.NativeInstantJWT;
import com.pspdfkit.instant.listeners.InstantDocumentListener;
import com.pspdfkit.instant.listeners.SimpleInstantDocumentListener;
import com.pspdfkit.internal.utilities.Preconditions;

import io.reactivex.rxjava3.core.Completable;
import io.reactivex.rxjava3.core.CompletableEmitter;

public class InstantAuthentication {

    @NonNull
    private final InternalInstantDocumentDescriptor documentDescriptor;

    public InstantAuthentication(@NonNull InternalInstantDocumentDescriptor documentDescriptor) {
        this.documentDescriptor = documentDescriptor;
    }

    /**
     * Any authentication failure ends the listener whatever token failed, but a finish for another
     * token is ignored; for example, a finish for token B while waiting on A keeps it listening.
     * The listener is removed even after the subscriber disposed, and only the signal is skipped.
     */
    @NonNull
    private InstantDocumentListener getAuthenticationListener(@NonNull String jwt, @NonNull CompletableEmitter emitter) {
        // The listener removes itself on the first failure or on the first success for its own
        // token.
        return new SimpleInstantDocumentListener() {
            /** Remove this listener from document. */
            private void finish() {
                documentDescriptor.getDocumentDelegate().removeInstantDocumentListener(this);
            }

            @Override
            public void onAuthenticationFailed(@NonNull InstantPdfDocument document, @NonNull InstantException ex) {
                finish();
                if (!emitter.isDisposed()) {
                    emitter.onError(ex);
                }
            }

            @Override
            public void onAuthenticationFinished(@NonNull InstantPdfDocument document, @NonNull String finishedJwt) {
                // Only a finish for the same token removes the listener and completes the emitter.
                if (!jwt.equals(finishedJwt)) {
                    return;
                }
                finish();
                if (!emitter.isDisposed()) {
                    emitter.onComplete();
                }
            }
        };
    }

    public Completable reAuthenticateWithJWT(@NonNull final String jwt) {
        // A null token fails here, before any parsing.
        Preconditions.requireArgumentNotNull(jwt, "JWT");
        try {
            // Could throw an exception.
            final InstantJwt instantJwt = InstantJwt.parse(
                    jwt,
                    documentDescriptor.getDocumentId(),
                    documentDescriptor.getLayerName());

            // Avoid overhead if the same JWT is set.
            final NativeInstantJWT prevJwt = documentDescriptor.getNativeServerDocumentLayer().getJWT();
            // Tokens are compared as raw strings; on a match, no listener is added and the layer
            // is not contacted.
            if (prevJwt != null && jwt.equals(prevJwt.rawValue())) {
                return Completable.complete();
            }

            // Register the listener and update the token once subscribed.
            return Completable.create((emitter) -> {
                final InstantDocumentListener listener = getAuthenticationListener(jwt, emitter);
                // The listener is added before the token update, so an authentication callback
                // triggered by the update is not missed.
                documentDescriptor.getDocumentDelegate().addInstantDocumentListener(listener);

                documentDescriptor.getNativeServerDocumentLayer().updateAuthenticationToken(
                        instantJwt.getNativeJwt());
            });
        } catch (InstantException instantException) {
            // Parse failures come back as an errored Completable instead of being thrown to the
            // caller.
            return Completable.error(instantException);
        }
    }
}

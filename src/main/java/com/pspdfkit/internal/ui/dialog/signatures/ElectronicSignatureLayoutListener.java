package com.pspdfkit.internal.ui.dialog.signatures;

import androidx.annotation.NonNull;

import com.pspdfkit.signatures.Signature;
import com.pspdfkit.ui.signatures.SignatureUiData;

/**
 * Receives the results produced by an electronic signature layout.
 */
public interface ElectronicSignatureLayoutListener {
    /**
     * Called when a new signature is created.
     *
     * @param signature the signature that was just created.
     * @param isTemporarySignature {@code true} if this is a temporary signature.
     */
    void onSignatureCreated(@NonNull final Signature signature, boolean isTemporarySignature);

    /**
     * Called when the UI data of a signature is collected.
     *
     * @param signature       the signature the UI data belongs to
     * @param signatureUiData the collected UI data
     */
    void onSignatureUiDataCollected(@NonNull Signature signature, @NonNull SignatureUiData signatureUiData);
}

/*
 * Extends the signature-picked listener with a single extra callback, onSignaturesDeleted, which
 * receives a list of deleted signatures.
 */
package com.pspdfkit.internal.signatures.listeners;

import com.pspdfkit.signatures.Signature;
import com.pspdfkit.signatures.listeners.OnSignaturePickedListener;

import java.util.List;

import wa.l_2;

public interface SignatureDialogListener extends OnSignaturePickedListener {

    void onSignaturesDeleted(@l_2 List<Signature> signatures);
}

/*
 * Immutable holder for the hash algorithm a signer should use; it is set once in the constructor
 * and then only read.
 */
package com.pspdfkit.internal.jni;

import androidx.annotation.NonNull;

/** Describes options for a PDF signer implementation. */
public final class NativeSignerOptions {
   /**
    * Package-private and final, so code in this package can read it directly but nothing can
    * reassign it.
    */
   final NativeHashAlgorithm mHashAlgorithm;

    public NativeSignerOptions(
            @NonNull NativeHashAlgorithm hashAlgorithm
    ) {
        this.mHashAlgorithm = hashAlgorithm;
    }

    @NonNull
    public NativeHashAlgorithm getHashAlgorithm() {
        return mHashAlgorithm;
    }

    @Override
    public String toString() {
        return "NativeSignerOptions{" +
                "mHashAlgorithm=" + mHashAlgorithm +
        "}";
    }
}

/*
 * Adds long-term validation information for one named signature by handing the document provider,
 * signature name, OCSP URL and key store to a native function, and returns its result. The public
 * static method only forwards to CppProxy, so callers never need an instance. CppProxy also wraps
 * a native pointer and releases it at most once.
 */
package com.pspdfkit.internal.jni;

import androidx.annotation.NonNull;

import java.util.concurrent.atomic.AtomicBoolean;

/** Wrapper around the C++ long-term validation manager functions, that we expose. */
public abstract class NativeLongTermValidationManager {

    @NonNull
    public static NativeLongTermValidationAdditionResult addLtvInformation(@NonNull NativeDocumentProvider documentProvider, @NonNull String signatureName, @NonNull String ocspUrl, @NonNull NativeKeyStore keyStore) {
        // The call is static and native, so no CppProxy object or native reference is created on
        // this path.
        return CppProxy.addLtvInformation(documentProvider, signatureName, ocspUrl, keyStore);
    }

    private static final class CppProxy extends com.pspdfkit.internal.jni.NativeLongTermValidationManager {
        private final long nativeRef;
        private final AtomicBoolean destroyed = new AtomicBoolean(false);

        private CppProxy(long nativeRef) {
            // A zero pointer would mean there is no native object, so construction fails instead
            // of storing it.
            if (nativeRef == 0) throw new RuntimeException("nativeRef is zero");
            this.nativeRef = nativeRef;
        }

        public void _djinni_private_destroy() {
            // getAndSet makes sure nativeDestroy runs at most once, even if this is called
            // directly, from finalize, or by two threads at the same time.
            if (!destroyed.getAndSet(true)) nativeDestroy(this.nativeRef);
        }

        @Override
        protected void finalize() throws java.lang.Throwable {
            _djinni_private_destroy();
            super.finalize();
        }

        @NonNull
        public static native NativeLongTermValidationAdditionResult addLtvInformation(@NonNull NativeDocumentProvider documentProvider, @NonNull String signatureName, @NonNull String ocspUrl, @NonNull NativeKeyStore keyStore);

        private native void nativeDestroy(long nativeRef);
    }
}

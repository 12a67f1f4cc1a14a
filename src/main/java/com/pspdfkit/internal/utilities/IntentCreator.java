package com.pspdfkit.internal.utilities;

import android.net.Uri;

import annotations.NonNull;
import functions.Provider;

/**
 * Check canCreateCameraIntents before calling createCameraIntent. The target Uri is obtained
 * through a Provider rather than passed in directly.
 */
public interface IntentCreator {

    /**
     * Whether the camera intent handler can create an intent, if there are no activities that can handle the intent, this should always return false.
     */
    boolean canCreateCameraIntents();

    /**
     * Create an intent that can be handled by other applications to obtain a new image from the user's camera.
     *
     * @param targetUriProvider provides the target Uri user will send the image to.
     */
    @NonNull
    CameraIntentResult createCameraIntent(@NonNull Provider<? extends Uri> targetUriProvider);

}

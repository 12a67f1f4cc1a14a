package com.pspdfkit.internal.utilities

import android.content.Context
import android.content.pm.PackageManager
import android.net.Uri

internal class AndroidIntentCreator(private val context: Context) : IntentCreator {
    override fun canCreateCameraIntents(): Boolean {
        return context.packageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY)
    }

    /**
     * Checks for a camera before calling the file creator, so no image file is made on devices
     * without one. A null Uri from the creator yields FileCreationFailed.
     */
    override fun createCameraIntent(imageFileCreator: () -> Uri?): CameraIntentResult {
        // Check if device is offering camera features. If not, report that there is no camera.
        if (!canCreateCameraIntents()) {
            return CameraIntentResult.NoCamera
        }

        // Use image file creator lambda to create an image file.
        val imageFileUri: Uri = imageFileCreator()
            // If we were unable to create the image file, report the failure.
            ?: return CameraIntentResult.FileCreationFailed

        return CameraIntentResult.Success(
            67,
            imageFileUri
        )
    }
}

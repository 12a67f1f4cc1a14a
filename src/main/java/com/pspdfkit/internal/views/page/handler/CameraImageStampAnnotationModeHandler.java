/*
 * Runs the camera variant of image stamp creation on top of the base image stamp handler. It
 * reports the CAMERA tool and handler type, asks the shared image picker for a camera capture, and
 * deletes the temporary capture file once a stamp has been made from it. Its fragment tag joins a
 * fixed prefix with the page index, so handlers on different pages get different tags.
 */
package com.pspdfkit.internal.views.page.handler;

import android.net.Uri;

import androidx.annotation.NonNull;

import com.pspdfkit.document.image.ImagePicker;
import com.pspdfkit.internal.specialMode.handler.AnnotationCreationSpecialModeHandler;
import com.pspdfkit.ui.special_mode.controller.AnnotationTool;
import com.pspdfkit.ui.special_mode.controller.AnnotationToolVariant;

/** {@link AnnotationPageModeHandler} implementation for {@link AnnotationTool#CAMERA} mode. */
public class CameraImageStampAnnotationModeHandler extends BaseImageStampAnnotationModeHandler {

    @NonNull
    private static final String FRAGMENT_TAG_PREFIX =
            "com.pspdfkit.ui.CameraImageStampAnnotationModeHandler.FRAGMENT_TAG.";

    public CameraImageStampAnnotationModeHandler(
            @NonNull AnnotationCreationSpecialModeHandler handler,
            @NonNull AnnotationToolVariant toolVariant) {
        super(handler, toolVariant);
    }

    @NonNull
    @Override
    public AnnotationTool getAnnotationTool() {
        return AnnotationTool.CAMERA;
    }

    @NonNull
    @Override
    public PageModeHandlerType getPageModeHandlerType() {
        return PageModeHandlerType.CAMERA_ANNOTATIONS;
    }

    @Override
    protected void startImagePicker() {
        // The picker comes from the base class and can be null; in that case no capture starts and
        // the call does nothing.
        if (imagePicker != null) {
            imagePicker.startImageCapture();
        }
    }

    @Override
    protected void onStampCreatedFromImage(@NonNull final Uri uri) {
        // The temporary copy of the camera capture is no longer needed.
        ImagePicker.deleteTemporaryFile(context, uri);
    }

    @Override
    protected String getFragmentTag() {
        // For page index 3 the tag is the prefix followed by "3", so the tag changes with the page
        // this handler works on.
        return FRAGMENT_TAG_PREFIX + pageIndex;
    }
}

/*
 * Runs the gallery variant of image stamp creation on top of the base image stamp handler. It
 * reports the IMAGE tool and handler type and asks the shared image picker to open the image
 * gallery. Unlike the camera variant, it does no cleanup after a stamp is created. Its fragment
 * tag joins a fixed prefix with the page index.
 */
package com.pspdfkit.internal.views.page.handler;

import android.net.Uri;

import androidx.annotation.NonNull;

import com.pspdfkit.internal.specialMode.handler.AnnotationCreationSpecialModeHandler;
import com.pspdfkit.ui.special_mode.controller.AnnotationTool;
import com.pspdfkit.ui.special_mode.controller.AnnotationToolVariant;

/** {@link AnnotationPageModeHandler} implementation for {@link AnnotationTool#IMAGE} mode. */
public class GalleryImageStampAnnotationModeHandler extends BaseImageStampAnnotationModeHandler {

    @NonNull
    private static final String FRAGMENT_TAG_PREFIX =
            "com.pspdfkit.ui.GalleryImageStampAnnotationModeHandler.FRAGMENT_TAG.";

    public GalleryImageStampAnnotationModeHandler(
            @NonNull AnnotationCreationSpecialModeHandler handler,
            @NonNull AnnotationToolVariant toolVariant) {
        super(handler, toolVariant);
    }

    @NonNull
    @Override
    public AnnotationTool getAnnotationTool() {
        return AnnotationTool.IMAGE;
    }

    @NonNull
    @Override
    public PageModeHandlerType getPageModeHandlerType() {
        return PageModeHandlerType.IMAGE_ANNOTATIONS;
    }

    @Override
    protected void startImagePicker() {
        // The base class picker can be null, and then the gallery is not opened.
        if (imagePicker != null) {
            imagePicker.startImageGallery();
        }
    }

    @Override
    protected void onStampCreatedFromImage(@NonNull final Uri uri) {}

    @Override
    protected String getFragmentTag() {
        // Page index 0 gives the prefix followed by "0", keeping tags distinct per page.
        return FRAGMENT_TAG_PREFIX + pageIndex;
    }
}

/*
 * Decides which annotation types get overlay views and how much memory those views may use. The
 * annotation-type choice depends on device overlay support, annotation editing rights and form
 * licensing, all read from the configuration.
 */
package com.pspdfkit.internal.views.utils;

import android.content.Context;

import androidx.annotation.o0_2;

import com.pspdfkit.annotations.AnnotationType;
import com.pspdfkit.configuration.PdfConfiguration;
import com.pspdfkit.internal.Modules;
import com.pspdfkit.internal.utilities.DeviceUtils;
import com.pspdfkit.internal.views.page.helpers.OverlayModeUtils;

import java.util.EnumSet;

public class RenderingPolicy {

    /**
     * 512 * 1024 * 1024 = 536,870,912 bytes, which still fits in an int.
     */
    private static final int MAX_OVERLAY_MEMORY_BYTE = 512 * 1024 * 1024; // 512 MB.

    @o0_2
    public EnumSet<AnnotationType> getDefaultOverlaidAnnotationTypes(
            @o0_2 final Context context, @o0_2 PdfConfiguration configuration) {

        // Both feature checks read the configuration, so a disabled feature counts the same as an
        // unlicensed one.
        boolean canEditAnnotations = Modules.getFeatures().canEditAnnotationsAndIsEnabled(configuration);
        boolean formEditingIsSupported = Modules.getFeatures().hasFormsLicenseAndIsEnabled(configuration);

        // Devices without overlay support skip all feature checks and get the default types.
        if (DeviceUtils.supportsAnnotationOverlayMode(context)) {
            final EnumSet<AnnotationType> overlayTypes;
            if (canEditAnnotations) {
                // copyOf makes a fresh set, so the remove and add below never change the shared
                // constant sets.
                overlayTypes = EnumSet.copyOf(OverlayModeUtils.OVERLAY_ANNOTATION_TYPES);
                if (!formEditingIsSupported) {
                    // Without form editing, widgets are not overlaid even when annotation editing
                    // is allowed.
                    overlayTypes.remove(AnnotationType.WIDGET);
                }
            } else {
                overlayTypes = EnumSet.copyOf(OverlayModeUtils.DEFAULT_OVERLAY_TYPES);

                if (formEditingIsSupported) {
                    // With form editing but no annotation editing, widgets are still added to the
                    // default types.
                    overlayTypes.add(AnnotationType.WIDGET);
                }
            }
            return overlayTypes;
        }

        return EnumSet.copyOf(OverlayModeUtils.DEFAULT_OVERLAY_TYPES);
    }

    /**
     * Provide a memory limit in bytes for all page views.
     *
     * @return a limit for all page views to use for individual annotation images.
     */
    public int getOverlayViewsMemoryLimit() {
        // Uses half the maximum heap, capped at 512 MB: a 256 MB heap gives 128 MB, and a 2 GB
        // heap gives 1 GB, which is capped to 512 MB; the cap keeps the cast within int range.
        return (int) Math.min(MAX_OVERLAY_MEMORY_BYTE, DeviceUtils.getMaximumHeapSize() / 2L);
    }
}

package com.pspdfkit.internal.utilities

import com.pspdfkit.annotations.Annotation
import com.pspdfkit.annotations.AnnotationType
import com.pspdfkit.configuration.PdfConfiguration
import com.pspdfkit.configuration.annotations.AnnotationReplyFeatures
import com.pspdfkit.document.DocumentPermissions.ANNOTATIONS_AND_FORMS
import com.pspdfkit.document.DocumentPermissions.FILL_FORMS
import com.pspdfkit.document.PdfDocument
import com.pspdfkit.internal.Modules
import com.pspdfkit.internal.annotations.shapedetector.ShapeDetector
import com.pspdfkit.internal.audio.recording.canRecordAudio
import com.pspdfkit.internal.jni.NativeLicense
import com.pspdfkit.internal.jni.NativeLicenseFeatures
import com.pspdfkit.internal.jni.NativeLicenseFeatures.ACRO_FORMS
import com.pspdfkit.internal.jni.NativeLicenseFeatures.ANNOTATION_EDITING
import com.pspdfkit.internal.jni.NativeLicenseFeatures.ANNOTATION_REPLIES
import com.pspdfkit.internal.jni.NativeLicenseFeatures.CONTENT_EDITING
import com.pspdfkit.internal.jni.NativeLicenseFeatures.ELECTRONIC_SIGNATURES
import com.pspdfkit.internal.jni.NativeLicenseFeatures.MEASUREMENT_TOOLS
import com.pspdfkit.internal.jni.NativeLicenseFeatures.REDACTION
import com.pspdfkit.internal.jni.NativeSignatureFeatureAvailability
import com.pspdfkit.internal.jni.NativeSignatureFeatureAvailability.ELECTRONICSIGNATURES
import com.pspdfkit.internal.model.InternalPdfDocument
import com.pspdfkit.ui.special_mode.controller.AnnotationTool
import java.util.EnumSet

/**
 * This class is used to check if a feature is available that takes multiple conditions such as license status and
 * configuration settings into account.
 */

@Suppress("SameParameterValue")
internal open class Features {
    private var licenseCache = mutableMapOf<NativeLicenseFeatures, Boolean>()

    private fun canRecordAudio(): Boolean {
        return canRecordAudio(ApplicationContextProvider.getApplicationContext())
    }

    /**
     * Can user edit the specified annotation with the given configuration?
     *
     * Takes into account licensing and configuration settings.
     */
    @Synchronized
    open fun canEditAnnotation(configuration: PdfConfiguration, annotation: Annotation): Boolean {
        return canEditAnnotationWithLicense(annotation) && canEditAnnotationType(configuration, annotation.type)
    }

    /**
     * Can user edit the specified annotation type with the given configuration?
     *
     * Takes into account licensing and configuration settings.
     */
    @Synchronized
    open fun canEditAnnotationType(configuration: PdfConfiguration, annotationType: AnnotationType): Boolean {
        // Check whether any editing is possible at all.
        if (!canEditAnnotationsAndIsEnabled(configuration)) {
            return false
        }
        // Applies the same redaction license gate as canEditAnnotationWithLicense, for callers
        // that have only a type and no Annotation instance.
        if (annotationType == AnnotationType.REDACT && !hasLicenseFeature(REDACTION)) {
            return false
        }

        // Check if the annotation type is on the list of editable types in the configuration.
        val allowedTypes = configuration.editableAnnotationTypes

        // Are we allowed to edit annotations of the given type?
        return allowedTypes.isEmpty() || allowedTypes.contains(annotationType)
    }

    /**
     * Can user edit annotations with the current license?
     *
     * Takes into account licensing but not configuration settings.
     */
    @Synchronized
    open fun canEditAnnotationWithLicense(annotation: Annotation): Boolean {
        val isAnnotationEditingLicenseFeatureAvailable = hasLicenseFeature(ANNOTATION_EDITING)
        // Without ANNOTATION_EDITING, only signature annotations can be editable, and only if
        // ELECTRONIC_SIGNATURES is licensed. Everything else falls through to the false at the
        // end.
        if (isAnnotationEditingLicenseFeatureAvailable) {
            // If editing annotations is enabled but the license does not support measurement tools
            // we don't allow editing measurement annotations.
            if (annotation.isMeasurement && !hasLicenseFeature(MEASUREMENT_TOOLS)) {
                return false
            }

            if (annotation.type == AnnotationType.REDACT && !hasLicenseFeature(REDACTION)) {
                return false
            }
        } else if (annotation.isSignature) {
            // Otherwise, if signature editing is enabled, then we're allowed to only edit signatures.
            return hasLicenseFeature(ELECTRONIC_SIGNATURES)
        }
        return isAnnotationEditingLicenseFeatureAvailable
    }

    /**
     * Can user edit annotations with the current license and the given configuration?
     *
     * Takes into account licensing and configuration settings.
     */
    @Synchronized
    open fun canEditAnnotationsAndIsEnabled(configuration: PdfConfiguration): Boolean {
        // True with only an ELECTRONIC_SIGNATURES license, so this alone does not imply general
        // annotation editing.
        return canEditAnnotationsOrSignaturesWithLicense() && configuration.isAnnotationEditingEnabled
    }

    /**
     * Can user edit annotations or signatures with the current license?
     *
     * Takes into account licensing but not configuration settings.
     */
    @Synchronized
    open fun canEditAnnotationsOrSignaturesWithLicense(): Boolean {
        return hasLicenseFeature(ANNOTATION_EDITING) || hasLicenseFeature(ELECTRONIC_SIGNATURES)
    }

    fun canUseAnnotationTool(
        configuration: PdfConfiguration,
        annotationTool: AnnotationTool
    ): Boolean {
        // Verify that the annotation editing at all is enabled with the current license
        // and active configuration.
        if (!canEditAnnotationsAndIsEnabled(configuration)) {
            return false
        }

        // Early exit for tools that we generally support.
        if (annotationTool == AnnotationTool.NONE) {
            // NONE is allowed even when enabledAnnotationTools is non-empty and does not list it.
            return true
        }

        // Read the lists we need to check.
        val configEditableTypes = configuration.editableAnnotationTypes
        val configEnabledTools = configuration.enabledAnnotationTools

        // Ink eraser and multi - selection are tools and not annotation types.
        // Thus, we treat them differently than the other tools.
        val type = annotationTool.toAnnotationType()

        // If this annotation tool is not enabled, we cannot use it.
        // This includes the ink eraser.
        val isToolEnabled = configEnabledTools.isEmpty() || configEnabledTools.contains(annotationTool)

        // Early exit for eraser tool. It is handled special.
        if (annotationTool == AnnotationTool.ERASER) {
            // Eraser, multi-selection and signature must return before the editable-types check
            // below, because their types would not be found in editableAnnotationTypes.
            return isToolEnabled
        }

        // Early exit for ANNOTATION_MULTI_SELECTION. It is handled special.
        if (annotationTool == AnnotationTool.ANNOTATION_MULTI_SELECTION) {
            return isToolEnabled
        }

        // Early exit for SIGNATURE tool. It is handled special.
        if (annotationTool == AnnotationTool.SIGNATURE) {
            // Signature use depends on the signature feature availability, not on
            // ANNOTATION_EDITING or the editable-types list.
            return isElectronicSignaturesAvailable() && isToolEnabled
        }

        // If this is an annotation type and if this is not contained in the editable annotation types map,
        // we cannot use it.
        if (!configEditableTypes.isEmpty() && !configEditableTypes.contains(type)) {
            return false
        }

        // Some annotation types need special treatment.
        when (annotationTool) {
            AnnotationTool.REDACTION -> return isToolEnabled && hasLicenseFeature(REDACTION)
            // Both conditions are required: the tool must be enabled and the device must support
            // shape detection or audio recording.
            AnnotationTool.MAGIC_INK -> return isToolEnabled && ShapeDetector.isSupported()
            AnnotationTool.SOUND -> return isToolEnabled && canRecordAudio()
            // Measurements tools are only supported with license features and enabled measurements feature itself.
            AnnotationTool.MEASUREMENT_DISTANCE,
            AnnotationTool.MEASUREMENT_PERIMETER,
            AnnotationTool.MEASUREMENT_AREA_POLYGON,
            AnnotationTool.MEASUREMENT_AREA_ELLIPSE,
            AnnotationTool.MEASUREMENT_AREA_RECT,
            -> return isToolEnabled && hasMeasurementsLicenseAndIsEnabled(configuration)
            // Calibrating a scale is an annotation tool too and requires the measurements feature.
            AnnotationTool.MEASUREMENT_SCALE_CALIBRATION -> return hasMeasurementsLicenseAndIsEnabled(configuration)
            else -> {}
        }
        return isToolEnabled
    }

    @Synchronized
    fun getElectronicSignatureFeatureAvailability(): NativeSignatureFeatureAvailability {
        // Not cached: the native license and the metadata flag are read again on every call.
        val originalSignatureFeatureAvailability = NativeLicense.license().signatureFeatureAvailability()
        // The electronic signatures feature can be disabled through the metadata's force legacy signatures flag.
        return if (originalSignatureFeatureAvailability == ELECTRONICSIGNATURES
            && Modules.getMetaData().getForceLegacySignaturesFlag()
        ) {
            // If forcing legacy signatures, remap ElectronicSignatures to LegacySignatures.
            NativeSignatureFeatureAvailability.LEGACYSIGNATURES
        } else {
            originalSignatureFeatureAvailability
        }
    }

    @Synchronized
    fun hasAnnotationRepliesLicenseAndIsEnabled(configuration: PdfConfiguration): Boolean {
        return hasLicenseFeature(ANNOTATION_REPLIES) &&
            configuration.annotationReplyFeatures != AnnotationReplyFeatures.DISABLED
    }

    /**
     * Can the user edit annotations with the current license and the given configuration?
     */
    @Synchronized
    fun hasAnnotationsLicenseAndIsEnabled(configuration: PdfConfiguration): Boolean {
        return hasLicenseFeature(ANNOTATION_EDITING) && configuration.isAnnotationEditingEnabled
    }

    fun hasContentEditingLicenseAndIsEnabled(configuration: PdfConfiguration): Boolean {
        return hasLicenseFeature(CONTENT_EDITING) && configuration.isContentEditingEnabled
    }

    /**
     * Can the user use only electronic signatures with the current license?
     */
    @Synchronized
    fun hasElectronicSignaturesButNotAnnotations(): Boolean {
        // True when annotation editing is unlicensed but signatures are available, in legacy mode
        // as well.
        return !hasLicenseFeature(ANNOTATION_EDITING) && isElectronicSignaturesAvailable()
    }

    /**
     * Can the user use forms with the current license and configuration?
     */
    @Synchronized
    fun hasFormsLicenseAndIsEnabled(configuration: PdfConfiguration): Boolean {
        return hasLicenseFeature(ACRO_FORMS) && configuration.isFormEditingEnabled
    }

    @Synchronized
    open fun hasLicenseFeature(feature: NativeLicenseFeatures): Boolean {
        return licenseCache.getOrPut(feature) {
            // Each feature is queried alone, so a cached true or false never depends on which
            // other features were asked for.
            NativeLicense.license().supportsFeatures(EnumSet.of(feature))
        }
    }

    /**
     * Can the user edit measurements with the current license and the given configuration?
     */
    @Synchronized
    fun hasMeasurementsLicenseAndIsEnabled(configuration: PdfConfiguration): Boolean {
        return hasLicenseFeature(MEASUREMENT_TOOLS) && configuration.isMeasurementsEnabled
    }

    @Synchronized
    open fun isElectronicSignatureComponentAvailable(): Boolean {
        // Returns false when legacy signatures are forced, even if the license grants electronic
        // signatures.
        return getElectronicSignatureFeatureAvailability() == ELECTRONICSIGNATURES
    }

    fun isElectronicSignaturesAvailable(): Boolean {
        // Legacy signatures count as available here, so SIGNATURE tool checks pass in legacy mode
        // too.
        return getElectronicSignatureFeatureAvailability() != NativeSignatureFeatureAvailability.NONE
    }

    fun isUsingLegacySignatures(): Boolean {
        return getElectronicSignatureFeatureAvailability() == NativeSignatureFeatureAvailability.LEGACYSIGNATURES
    }

    @Synchronized
    fun release() {
        // The next hasLicenseFeature call for each feature queries the native license again.
        licenseCache.clear()
    }

    /**
     * Can user edit annotations with the current license and given configuration?
     *
     * Takes into account licensing, configuration settings, and document permissions.
     */
    @Synchronized
    fun canEditAnnotationsAndIsEnabled(configuration: PdfConfiguration, document: PdfDocument?): Boolean {
        // Only InternalPdfDocument can pass, so a null document or any other PdfDocument
        // implementation yields false.
        val nativeDocument = document as? InternalPdfDocument
        // Editing needs both the ANNOTATIONS_AND_FORMS permission and a document that is not
        // read-only.
        val documentAllowsEditing = (
            document != null &&
                document.hasPermission(ANNOTATIONS_AND_FORMS) &&
                nativeDocument != null && !nativeDocument.isReadOnly
            )
        // Check whether any editing is possible at all.
        return documentAllowsEditing && canEditAnnotationsAndIsEnabled(configuration)
    }

    @Synchronized
    fun hasFormsLicenseAndIsEnabled(configuration: PdfConfiguration, document: PdfDocument?): Boolean {
        val nativeDocument = document as? InternalPdfDocument
        // FILL_FORMS alone is enough for forms, unlike annotation editing, which needs
        // ANNOTATIONS_AND_FORMS.
        val documentAllowsEditingForms = (
            document != null &&
                nativeDocument != null &&
                !nativeDocument.isReadOnly &&
                (
                    document.hasPermission(ANNOTATIONS_AND_FORMS) ||
                        document.hasPermission(FILL_FORMS)
                    )
            )
        return documentAllowsEditingForms && hasFormsLicenseAndIsEnabled(configuration)
    }
}

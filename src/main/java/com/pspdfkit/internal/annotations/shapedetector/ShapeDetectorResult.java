package com.pspdfkit.internal.annotations.shapedetector;

import androidx.annotation.NonNull;

/**
 * Result of a shape template match.
 */
public final class ShapeDetectorResult {

    /**
     * Stored as given; no range is checked here.
     */
    private final int matchConfidence;

    @NonNull
    private final ShapeTemplateIdentifier matchingTemplateIdentifier;

    /*
     * Creates a result from a template identifier string.
     */
    ShapeDetectorResult(@NonNull final String matchingTemplateIdentifier, final int matchConfidence) {
        // A string that matches no template yields NO_TEMPLATE, so an unknown identifier never
        // throws.
        this(ShapeTemplateIdentifier.fromString(matchingTemplateIdentifier), matchConfidence);
    }

    ShapeDetectorResult(
        @NonNull final ShapeTemplateIdentifier matchingTemplateIdentifier,
        final int matchConfidence
    ) {

        this.matchingTemplateIdentifier = matchingTemplateIdentifier;
        this.matchConfidence = matchConfidence;
    }

    /**
     * The confidence for the detected template.
     */
    public int getMatchConfidence() {
        return matchConfidence;
    }

    /**
     * The {@link ShapeTemplateIdentifier} if a template was successfully matched, or
     * {@link ShapeTemplateIdentifier#NO_TEMPLATE} if no match was found.
     */
    @NonNull
    public ShapeTemplateIdentifier getTemplateIdentifier() {
        return matchingTemplateIdentifier;
    }
}

package com.pspdfkit.internal.annotations.shapedetector;

import androidx.annotation.NonNull;

/**
 * All available shape recognition templates.
 */
public enum ShapeTemplateIdentifier {

    /**
     * Rectangle template.
     */
    RECTANGLE("PSPDFShapeTemplateIdentifierRectangle"),
    /**
     * Circle/Ellipse template.
     */
    CIRCLE("PSPDFShapeTemplateIdentifierCircle"),
    /**
     * Line template.
     */
    LINE("PSPDFShapeTemplateIdentifierLine"),
    /**
     * Line with arrow start template.
     */
    LINE_ARROW_START("PSPDFShapeTemplateIdentifierLineArrowStart"),
    /**
     * Line with arrow end template.
     */
    LINE_ARROW_END("PSPDFShapeTemplateIdentifierLineArrowEnd"),
    /**
     * Curve template.
     */
    CURVE("PSPDFShapeTemplateIdentifierCurve"),
    /**
     * No match.
     */
    NO_TEMPLATE("");

    /**
     * fromString compares against this exact text, so changing a value changes which strings map
     * to that constant.
     */
    @NonNull
    private final String templateIdentifier;

    ShapeTemplateIdentifier(@NonNull final String templateIdentifier) {
        this.templateIdentifier = templateIdentifier;
    }

    /**
     * Get the {@link ShapeTemplateIdentifier} for the given identifier {@link String}.
     *
     * @param templateIdentifierString The identifier {@link String}.
     * @return Returns a {@link ShapeTemplateIdentifier} for the given {@link String} or returns
     *         {@link #NO_TEMPLATE} if no {@link ShapeTemplateIdentifier} is found.
     */
    @NonNull
    public static ShapeTemplateIdentifier fromString(@NonNull final String templateIdentifierString) {
        // Scans every constant using exact, case-sensitive equality. NO_TEMPLATE is returned both
        // on its own match and when nothing matches.
        for (final ShapeTemplateIdentifier identifier : ShapeTemplateIdentifier.values()) {
            if (identifier.templateIdentifier.equals(templateIdentifierString)) {
                return identifier;
            }
        }
        return NO_TEMPLATE;
    }
}

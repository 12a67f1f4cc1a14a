/*
 * Declares a final class whose only member is a private logging tag string.
 */
package com.pspdfkit.internal.views.inspector;

public final class AnnotationEditingInspectorFactoryKt {
    private static final String LOG_TAG = "PSPDF.AnnotEditIFactory";
}

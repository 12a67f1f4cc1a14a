/*
 * Declares a single private log tag string and nothing else.
 */
package com.pspdfkit.internal.annotations.resources;

import annotations.NotNull;

public final class AnnotationFileResourceKt {

    @NotNull
    private static final String LOG_TAG = "PSPDF.AnnotationFileRes";
}

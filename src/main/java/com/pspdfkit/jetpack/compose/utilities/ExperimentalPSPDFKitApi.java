/*
 * Declares a marker annotation for classes and methods whose API may change. It is kept in class
 * files but not at runtime, in both Java and Kotlin terms.
 */
package com.pspdfkit.jetpack.compose.utilities;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import kotlin.annotation.AnnotationRetention;
import kotlin.annotation.AnnotationTarget;
import kotlin.y0_2;

@Retention(RetentionPolicy.CLASS)
@Target({
        // The Kotlin target list below names the same two kinds, classes and functions, so both
        // languages accept it in the same places.
        ElementType.TYPE,
        ElementType.METHOD
})
@y0_2(
        message = "This API is experimental. It may be changed in the future without notice."
)
@kotlin.annotation.Retention(AnnotationRetention.BINARY)
@kotlin.annotation.Target(
        allowedTargets = { AnnotationTarget.CLASS, AnnotationTarget.FUNCTION }
)
public @interface ExperimentalPSPDFKitApi {
}

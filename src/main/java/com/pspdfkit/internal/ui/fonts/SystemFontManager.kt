/*
 * Resolves the typeface a free-text annotation should be drawn with, falling back to the manager's
 * default annotation font. The annotation's font name is looked up on the manager. An exact match
 * uses that font's default typeface; otherwise a font file whose extension-less name equals the
 * annotation's font name is loaded from disk.
 */
package com.pspdfkit.internal.ui.fonts

import android.graphics.Typeface
import com.pspdfkit.annotations.FreeTextAnnotation
import com.pspdfkit.internal.Modules
import com.pspdfkit.internal.utilities.RxJavaUtils
import com.pspdfkit.ui.fonts.Font
import io.reactivex.rxjava3.core.Maybe
import java.io.File

/**
 * For a file named "Roboto-Bold.ttf" the name is "Roboto-Bold" and the family "Roboto"; a name
 * with no dash is returned whole.
 */
internal fun getFontFamilyName(file: File) = getFontName(file).substringBefore("-")

/**
 * Does return font file name without extension.
 */
internal fun getFontName(file: File) = file.nameWithoutExtension

fun SystemFontManager.resolveTypefaceForAnnotation(annotation: FreeTextAnnotation?): Maybe<Typeface> {
    val defaultTypeface =
        defaultAnnotationFont.flatMapMaybe { RxJavaUtils.maybeOfNullable(it.defaultTypeface) }

    // A null annotation, a null font name or a null lookup result all fall through to the default
    // typeface at the end.
    annotation?.fontName?.let { fontName ->
        getFontByName(fontName)?.let { selectedFont ->
            return if (selectedFont.name == fontName) {
                RxJavaUtils.maybeOfNullable(selectedFont.defaultTypeface).switchIfEmpty(defaultTypeface)
            } else {
                val selectedFile = selectedFont.fontFiles.firstOrNull { getFontName(it) == annotation.fontName }
                if (selectedFile != null) {
                    // Creating the typeface reads the file, so it runs lazily on subscription on
                    // an IO scheduler instead of on the caller's thread.
                    Maybe.fromCallable { Typeface.createFromFile(selectedFile) }
                        .subscribeOn(Modules.getThreading().getIoScheduler(5))
                } else {
                    defaultTypeface
                }
            }
        }
    }

    return defaultTypeface
}

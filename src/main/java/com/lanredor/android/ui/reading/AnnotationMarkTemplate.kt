/*
 * Builds a Readium HTML decoration template that draws a small round marker, placed from the
 * decoration's bounds across the page width. It takes its colour from a
 * DecorationStyleAnnotationMark style when the decoration has one, and otherwise uses the default
 * tint, which is yellow unless given.
 */
package com.lanredor.android.ui.reading

import android.graphics.Color
import androidx.annotation.ColorInt
import org.readium.r2.navigator.html.HtmlDecorationTemplate
import org.readium.r2.navigator.html.toCss

/** Decoration template drawing a round annotation mark, tinted by the decoration's style. */
fun createAnnotationMarkTemplate(
    @ColorInt defaultTint: Int = Color.YELLOW
): HtmlDecorationTemplate {
    // The generated element and the stylesheet rule below both use this class name, so they must
    // stay in step.
    val className = "cantook-annotation-mark"

    // The 18px circle with 4px top and left margins sits near the top-left of the decoration's
    // page-wide box.
    return HtmlDecorationTemplate(
    layout = HtmlDecorationTemplate.Layout.BOUNDS,
    width = HtmlDecorationTemplate.Width.PAGE,
    element = { decoration ->
        val style = (decoration.style as? DecorationStyleAnnotationMark)
        val tint = style?.color ?: defaultTint

        """
            <div><div data-activable="1" class="$className" style="background-color: ${tint.toCss()} !important"/></div>"
            """
    },
    stylesheet = """
            .$className {
                margin-top: 4px;
                margin-left: 4px;
                width: 18px;
                height: 18px;
                border-radius: 50%;
                background-size: 65%;
                opacity: 0.8;
            }
            """
    )
}

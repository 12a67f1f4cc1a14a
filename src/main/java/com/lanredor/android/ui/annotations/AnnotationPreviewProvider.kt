/*
 * Supplies a fixed set of sample highlight annotations to Compose previews through
 * PreviewParameterProvider. The samples are built once, when the provider is created, by a helper
 * that fills in everything except color, highlighted text, progression and note.
 */
package com.lanredor.android.ui.annotations

import androidx.compose.ui.tooling.preview.PreviewParameterProvider
import com.lanredor.android.data.database.bean.Annotation
import org.readium.r2.shared.publication.Locator

class AnnotationPreviewProvider : PreviewParameterProvider<Annotation> {
    /**
     * The three samples cover a long highlight with a short note, the same highlight with a long
     * note to check wrapping, and a short highlight whose progression and note are both null.
     */
    private val annotations =
        sequenceOf(
            createAnnotation(
                Annotation.Color.RED,
                "Space is big. You just won't believe how vastly, hugely, mind-bogglingly big it is. I mean, you may think it's a long way down the road to the chemist's, but that's just peanuts to space.",
                0.4223435,
                "Too big to comprehend!"
            ),
            createAnnotation(
                Annotation.Color.RED,
                "Space is big. You just won't believe how vastly, hugely, mind-bogglingly big it is. I mean, you may think it's a long way down the road to the chemist's, but that's just peanuts to space.",
                0.4223435,
                "A large user note spanning several lines which will wrap"
            ),
            createAnnotation(
                Annotation.Color.GREEN,
                "A single line with no progression",
                null,
                null
            )
        )

    /**
     * Every sample is a HIGHLIGHT with publicationId 0 and a locator with empty href and type.
     */
    private fun createAnnotation(
        color: Annotation.Color,
        highlight: String,
        progression: Double?,
        note: String?,
    ): Annotation {
        return Annotation(
            kind = Annotation.Kind.HIGHLIGHT,
            note = note,
            color = color,
            publicationId = 0,
            locator = Locator(
                href = "",
                type = "",
                locations = Locator.Locations(totalProgression = progression),
                text = Locator.Text(highlight = highlight)
            ),
        )
    }

    /**
     * The same stored sequence is returned on each read; being built from fixed elements, it can
     * be iterated more than once.
     */
    override val values: Sequence<Annotation>
        get() = annotations
}

/*
 * Compose pieces for an annotation list: a footer that shows a localized annotation count with a
 * loading spinner, and a header that shows a title. The footer turns the count into a plural
 * string and shows the spinner only while loading. The header takes its padding and font size from
 * AnnotationListValues. The preview functions render each piece with fixed sample values.
 */
package com.pspdfkit.internal.ui.annotations

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.CircularProgressIndicator
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.pspdfkit.R
import com.pspdfkit.internal.annotations.AnnotationListValues
import com.pspdfkit.internal.utilities.LocalizationUtils

@Preview
@Composable
internal fun AnnotationHeaderFooterPreview() {
    // Sample footer with 12 annotations, not loading, and white text taken from a color resource.
    AnnotationListFooter(
        isLoadingAnnotations = false,
        annotationCount = 12,
        defaultTextColor = colorResource(R.color.pspdf__color_white).toArgb(),
        contentPadding = 12.dp,
        modifier = Modifier.fillMaxWidth()
    )
}

@Composable
internal fun AnnotationListFooter(
    isLoadingAnnotations: Boolean,
    annotationCount: Int,
    defaultTextColor: Int,
    contentPadding: Dp,
    modifier: Modifier
) {
    val context = LocalContext.current

    Box(modifier = modifier) {
        Box(modifier = Modifier.fillMaxSize().padding(contentPadding), contentAlignment = Alignment.CenterStart) {
            // The count is passed twice: once to pick the plural form, and once as the format
            // argument for the number in the text.
            val matchesText = LocalizationUtils.getQuantityString(context, R.plurals.pspdf__annotations_number, null, annotationCount, annotationCount)

            // The spinner animates in and out as the loading flag changes. The count text stays
            // visible either way, and both sit in the same CenterStart box.
            AnimatedVisibility(visible = isLoadingAnnotations) {
                CircularProgressIndicator()
            }

            Text(
                text = matchesText,
                style = TextStyle(color = Color(defaultTextColor))
            )
        }
    }
}

@Preview
@Composable
internal fun AnnotationListFooterPreview() {
    // Builds AnnotationListValues from the current context and density, then renders the header
    // with a sample title.
    AnnotationListHeader("A title", AnnotationListValues(LocalContext.current, LocalDensity.current))
}

@Composable
internal fun AnnotationListHeader(title: String, values: AnnotationListValues) {
    Box(modifier = Modifier.fillMaxWidth()) {
        // Padding and text size both come from values, so the caller controls the header's spacing
        // and scale.
        Text(title, modifier = Modifier.padding(values.itemPadding), style = TextStyle(fontSize = values.headerTextSize))
    }
}

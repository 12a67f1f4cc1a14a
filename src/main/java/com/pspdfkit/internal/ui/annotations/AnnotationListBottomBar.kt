/*
 * Renders a horizontal bottom bar for an annotation list, with a text button that clears
 * annotations and an icon button that edits them, both left-aligned and vertically centred.
 * Colours and the edit icon come from the styling object, while height and shadow elevation come
 * from the values object. One enabled flag controls both buttons: when it is false they take no
 * clicks, and their label and icon drop to half opacity. A preview builds sample styling from
 * resources and values from the current context and density.
 */
package com.pspdfkit.internal.ui.annotations

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.material.Icon
import androidx.compose.material.IconButton
import androidx.compose.material.Text
import androidx.compose.material.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.tooling.preview.Preview
import androidx.core.content.ContextCompat
import com.pspdfkit.internal.annotations.AnnotationListValues
import com.pspdfkit.R
import com.pspdfkit.utils.debugTestTag

@Composable
internal fun AnnotationListBottomBar(
    styling: AnnotationListBottomBarStyling,
    areEditButtonsEnabled: Boolean,
    onEditAnnotations: () -> Unit,
    onClearAnnotations: () -> Unit,
    values: AnnotationListValues,
    modifier: Modifier
) {
    // The caller's modifier comes first (for example, fillMaxWidth in the preview). Height is set
    // before shadow and background, so both are drawn over exactly the bottom bar height.
    val bottomBarModifier = modifier
        .height(values.bottomBarHeight)
        .shadow(elevation = values.bottomBarElevation)
        .background(Color(styling.backgroundColor))

    Row(
        modifier = bottomBarModifier,
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {
        TextButton(
            onClick = onClearAnnotations,
            modifier = Modifier.debugTestTag("Clear All Annotations Button"),
            enabled = areEditButtonsEnabled
        ) {
            // The label is upper-cased in code, not in the resource. Alpha is 1 when enabled and
            // 0.5 when disabled, so a white icon colour becomes half-transparent white.
            Text(
                text = stringResource(id = R.string.pspdf__clear_annotations).uppercase(),
                style = TextStyle(color = Color(styling.iconColor).copy(alpha = if (areEditButtonsEnabled) 1f else 0.5f))
            )
        }

        IconButton(
            onClick = onEditAnnotations,
            modifier = Modifier.debugTestTag("Edit Annotation Button"),
            enabled = areEditButtonsEnabled
        ) {
            // The tint uses the same alpha rule as the clear label, so both buttons dim together.
            // The content description gives the icon-only button an accessible name.
            Icon(
                painter = painterResource(id = styling.editingIcon),
                contentDescription = stringResource(id = R.string.pspdf__edit),
                tint = Color(styling.iconColor).copy(alpha = if (areEditButtonsEnabled) 1f else 0.5f)
            )
        }
    }
}

@Preview
@Composable
fun Preview() {
    val context = LocalContext.current
    // Colour resources are resolved to ints through ContextCompat, which matches the ColorInt
    // fields of the styling. The callbacks do nothing here.
    AnnotationListBottomBar(
        styling = AnnotationListBottomBarStyling(
            backgroundColor = ContextCompat.getColor(context, R.color.pspdf__color_dark_blue),
            iconColor = ContextCompat.getColor(context, R.color.pspdf__color_white),
            editingIcon = R.drawable.pspdf__ic_edit
        ),
        areEditButtonsEnabled = true,
        onEditAnnotations = {},
        onClearAnnotations = {},
        values = AnnotationListValues(context, LocalDensity.current),
        modifier = Modifier.fillMaxWidth()
    )
}

package com.pspdfkit.internal.ui.annotations

import android.graphics.RectF
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material.Icon
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.tooling.preview.Preview
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.toBitmap
import com.pspdfkit.R
import com.pspdfkit.annotations.StampAnnotation
import com.pspdfkit.internal.annotations.AnnotationListValues
import com.pspdfkit.internal.utilities.PresentationUtils
import com.pspdfkit.internal.utilities.ViewUtils
import com.pspdfkit.internal.views.outline.annotations.ListItem

/**
 * Draws one row of the annotation list as a full-width box whose height comes from values and
 * whose background comes from styling. Inside, a row pushes the item content to the start and the
 * drag handle to the end. The content gets weight 1f, so it fills whatever width the handle leaves
 * and the handle keeps its natural size.
 */
@Composable
internal fun AnnotationListItem(
    item: ListItem,
    isItemEditableAndEditing: Boolean,
    styling: AnnotationListItemStyling,
    values: AnnotationListValues,
    modifier: Modifier,
) {
    // The annotation can be null. In that case the icon is skipped, but the title and info texts
    // still render.
    val annotation = item.annotation
    // The context resolves the item's drawables and strings and the drag handle resource during
    // composition.
    val context = LocalContext.current

    Box(
        modifier = modifier
            .fillMaxWidth()
            .height(values.listItemHeight)
            .background(Color(styling.backgroundColor)),
    ) {
        Row(
            modifier = Modifier
                .fillMaxSize()
                .padding(values.itemPadding),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // Icon
            Row(
                modifier = Modifier.weight(1f),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // The icon is drawn only when there is an annotation. The spacer after this block
                // still runs, so the text keeps the same indent either way.
                if (annotation != null) {
                    // Icon tinted with the annotation's color
                    val colorRoundBackground = PresentationUtils.getAnnotationColor(annotation)
                    // The drawable is requested with the default text color and then converted to
                    // a bitmap. If any step in the chain yields null, no icon is drawn.
                    item.getIconDrawable(context, styling.defaultTextColor)?.toBitmap()?.asImageBitmap()?.let {
                        // The tint applies the annotation's color over the bitmap, so the drawn
                        // icon follows the annotation rather than the color passed to
                        // getIconDrawable.
                        Icon(
                            bitmap = it,
                            contentDescription = "",
                            tint = Color(colorRoundBackground),
                        )
                    }
                }
                Spacer(modifier = Modifier.width(values.itemPadding))
                // Title and info are stacked vertically. Each text is left out when its getter
                // returns null. Only the title is capped at one line.
                Column {
                    // Title
                    item.getTitle(context)?.let { title ->
                        Text(
                            text = title,
                            maxLines = 1,
                            style = TextStyle(
                                color = Color(styling.defaultTextColor),
                                fontSize = values.itemTextSize,
                            ),
                        )
                    }
                    // Info
                    item.getInfo(context)?.let { text ->
                        Text(
                            text = text,
                            style = TextStyle(
                                color = Color(styling.defaultInfoTextColor),
                                fontSize = values.itemTextSize,
                            ),
                        )
                    }
                }
            }
            // Indicator for drag
            val dragIcon =
                ViewUtils.getDrawable(context, styling.dragHandleIcon, styling.dragHandleIconColor)
            // The handle fades and expands in or out whenever isItemEditableAndEditing changes.
            // The drawable above is still resolved on every composition, even while the handle is
            // hidden.
            AnimatedVisibility(
                // When editing is enabled
                visible = isItemEditableAndEditing,
            ) {
                // A null drawable or bitmap shows nothing, while the animated container stays in
                // the layout.
                dragIcon?.toBitmap()?.asImageBitmap()?.let {
                    Icon(
                        bitmap = it,
                        contentDescription = "",
                    )
                }
            }
        }
    }
}

/**
 * Renders a single sample row in the design tool, so the layout can be checked without a running
 * document.
 */
@Preview
@Composable
fun AnnotationListItemPreview() {
    val annotation = StampAnnotation(
        2,
        RectF(100f, 400f, 500f, 100f),
        "Stamp with custom AP stream",
    )
    // The stamp annotation is wrapped in a list item, so the row goes through the same path as
    // real entries.
    val item = ListItem.AnnotationListItem(annotation, true)
    val context = LocalContext.current
    // Editing is set to true here, so the preview also shows the drag handle. All colors come from
    // library resources, and the list metrics are built from the current context and density.
    AnnotationListItem(
        item = item,
        isItemEditableAndEditing = true,
        styling = AnnotationListItemStyling(
            backgroundColor = ContextCompat.getColor(
                context,
                R.color.pspdf__color_white,
            ),
            defaultInfoTextColor = ContextCompat.getColor(
                context,
                R.color.pspdf__color_black,
            ),
            defaultTextColor = ContextCompat.getColor(
                context,
                R.color.pspdf__color_black,
            ),
            dragHandleIcon = R.drawable.pspdf__ic_drag_handle,
            dragHandleIconColor = ContextCompat.getColor(
                context,
                R.color.pspdf__color_black,
            ),
        ),
        values = AnnotationListValues(context, LocalDensity.current),
        modifier = Modifier,
    )
}

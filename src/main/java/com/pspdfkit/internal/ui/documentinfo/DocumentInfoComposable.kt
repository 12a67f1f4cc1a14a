/*
 * Draws the document info screen in Compose from a DocumentInfoState: a lazy list of groups, each
 * with a title, a tinted icon and its visible items, then a divider, with a floating button laid
 * over the bottom-end corner. Group and item visibility is decided on every composition by
 * shouldHideGroup and shouldHideItem, and each group's icon is updated from the state before that
 * check. Sizes come from DocumentInfoValues and colors from the state's theme configuration, which
 * must be present for anything to draw. A failed save is reported by a toast after composition,
 * and a preview composes one sample group.
 */
package com.pspdfkit.internal.ui.documentinfo

import android.widget.Toast
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.Divider
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import com.pspdfkit.R
import com.pspdfkit.document.PageBinding
import com.pspdfkit.internal.configuration.theming.OutlineViewThemeConfiguration
import com.pspdfkit.internal.documentinfo.DocumentInfoState
import com.pspdfkit.internal.documentinfo.DocumentInfoValues
import com.pspdfkit.internal.documentinfo.shouldHideGroup
import com.pspdfkit.internal.documentinfo.shouldHideItem
import com.pspdfkit.internal.documentinfo.updateDocumentInfoGroupWithThemeIcon

/**
 * Renders the list and the button from state; onClick is handed unchanged to DocumentInfoFab and
 * is not called anywhere else here.
 */
@Composable
internal fun DocumentInfoComposable(
        modifier: Modifier = Modifier,
        state: DocumentInfoState,
        onClick: () -> Unit
) {
    val context = LocalContext.current
    // Built anew on each recomposition from the current context and density, so paddings, sizes
    // and text sizes follow the screen density.
    val values = DocumentInfoValues(context, LocalDensity.current)

    // With no theme configuration the function returns before emitting any UI, so the list, the
    // button and the save-failure toast are all skipped.
    val configuration = state.themeConfiguration ?: return

    Box(
            modifier = Modifier.background(color = Color(configuration.backgroundColor)),
            contentAlignment = Alignment.Center
    ) {
        LazyColumn(modifier = modifier) {
            items(state.list) { group ->
                updateDocumentInfoGroupWithThemeIcon(group, state)

                // Returning from the item lambda emits nothing for this group, including its
                // divider, so hidden groups leave no gap or line.
                if (shouldHideGroup(group, context, state.isInEditingMode)) {
                    return@items
                }

                Column(
                        modifier = Modifier
                                .clickable { }
                                .padding(
                                        start = values.horizontalPaddingStart,
                                        top = values.verticalPaddingTop,
                                        end = values.horizontalPaddingEnd,
                                        bottom = values.verticalPaddingBottom
                                )
                                .fillMaxWidth()
                ) {
                    Text(
                            text = group.title,
                            color = Color(configuration.documentInfoGroupTitleTextColor),
                            fontSize = values.groupTitleTextSize
                    )

                    Spacer(modifier = Modifier.height(values.groupTitleMarginBottom).fillMaxWidth())

                    // The icon and the item column are stacked in one Box; the column's start
                    // padding is what moves the items to the side of the icon instead of over it.
                    Box(contentAlignment = Alignment.Center) {
                        Image(
                                painter = painterResource(id = group.iconResourceId),
                                contentDescription = null, modifier = Modifier
                                .padding(start = values.groupIconMarginStarting)
                                .size(values.groupIconSize),
                                colorFilter = ColorFilter.tint(color = Color(configuration.documentInfoGroupIconColor))
                        )

                        Column(
                                modifier = Modifier.padding(
                                        start = values.groupContentMarginStart
                                )
                        ) {
                            // A hidden item is skipped before both its content and its trailing
                            // spacer are emitted.
                            group.items.forEachIndexed { itemIndex, item ->
                                if (shouldHideItem(item, state)) return@forEachIndexed

                                // Page binding items get their own composable; every other item
                                // uses the generic one.
                                if (item is PageBindingDocumentInfoItem) {
                                    DocumentIntoPageBindingItemComposable(item, state, values)
                                } else {
                                    DocumentInfoItemComposable(item, state, values)
                                }

                                // A spacer follows every item except the last by index: with 3
                                // items, 2 > 0 and 2 > 1 add spacers after items 0 and 1, while 2
                                // > 2 adds none. If the last item is hidden, the item before it
                                // still keeps its spacer.
                                if (group.items.size - 1 > itemIndex) {
                                    Spacer(Modifier.height(values.itemSpacing))
                                }
                            }
                        }
                    }
                }

                // Emitted once after each shown group, as a thin black line across the full width.
                Divider(modifier = Modifier
                        .fillMaxWidth()
                        .height(0.5.dp).background(color = Color.Black))
            }
        }

        // Declared after the LazyColumn inside the same Box, so it draws on top of the list at the
        // bottom-end corner.
        DocumentInfoFab(
                modifier = Modifier.align(Alignment.BottomEnd),
                state = state,
                onClick = onClick
        )
    }

    // SideEffect runs after every successful composition, so the toast is shown again on each
    // recomposition for as long as savedFailed stays true.
    SideEffect {
        if (state.savedFailed) {
            Toast.makeText(context, R.string.pspdf__document_could_not_be_saved, Toast.LENGTH_SHORT).show()
        }
    }
}

/**
 * Composes one content group holding a title item and a left-edge page binding item, in a 300 dp
 * tall, full-width frame.
 */
@Preview
@Composable
internal fun Preview() {
    val context = LocalContext.current

    val group = DocumentInfoGroup(
            type = DocumentInfoGroup.Type.CONTENT,
            title = context.getString(R.string.pspdf__document_info_content),
            iconResourceId = R.drawable.pspdf__ic_outline,
            items = mutableListOf<DocumentInfoItem>().apply {
                add(DocumentInfoItem(
                        DocumentInfoItem.Type.TITLE,
                        context.getString(R.string.pspdf__document_info_title),
                        "Quick Guide",
                        true
                ))
                add(PageBindingDocumentInfoItem(context, PageBinding.LEFT_EDGE))
            }
    )

    // remember keeps this state object across recompositions of the preview, instead of building
    // it again each time.
    val state by remember {
        mutableStateOf(
                DocumentInfoState(
                        isInEditingMode = false,
                        list = listOf(group),
                        themeConfiguration = OutlineViewThemeConfiguration(context)
                )
        )
    }

    DocumentInfoComposable(
            modifier = Modifier
                    .fillMaxWidth()
                    .height(300.dp),
            state = state,
            onClick = {
                // The preview only reads the editing mode; clicking has no effect.
                state.isInEditingMode
                state.isInEditingMode
            }
    )
}

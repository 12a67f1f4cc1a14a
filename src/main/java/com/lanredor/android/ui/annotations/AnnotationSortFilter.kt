/*
 * Compose UI for annotations: a dialog wrapper that keeps an annotation note dialog clear of the
 * navigation bars and keyboard, and a sort-and-filter menu that reports each choice through
 * callbacks. Both wrap their content in a Box padded by the combined keyboard and navigation-bar
 * insets. The menu keeps its own selection in remembered state. Each click first updates that
 * state, so the chosen row or swatch is drawn as selected, and then calls the caller's callback.
 * The state is plain remember, so it starts again at PROGRESSION with no color filter whenever the
 * menu re-enters composition.
 */
package com.lanredor.android.ui.annotations

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.composed
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import com.lanredor.android.R
import com.lanredor.android.data.database.bean.Annotation
import com.lanredor.android.ui.AppTheme
import com.lanredor.android.ui.SectionSeparator
import com.lanredor.android.ui.SettingsSection
import com.lanredor.android.ui.common.ClickableLabeledRow
import com.lanredor.android.ui.common.ColorGrid
import com.lanredor.android.ui.common.ColorSwatch
import com.google.accompanist.insets.LocalWindowInsets
import com.google.accompanist.insets.derivedWindowInsetsTypeOf
import com.google.accompanist.insets.rememberInsetsPaddingValues

@Composable
fun AnnotationDialog(
    annotation: Annotation,
    onDismiss: () -> Unit
) {
    Box(
        // Pads for the navigation bars and the keyboard, but not the top.
        modifier = Modifier.composed {
            val ime = LocalWindowInsets.current.ime
            val navBars = LocalWindowInsets.current.navigationBars
            // Keyed on both inset types, so the combined insets object is rebuilt only when one of
            // them changes, not on every recomposition.
            val insets = remember(ime, navBars) { derivedWindowInsetsTypeOf(ime, navBars) }
            padding(
                rememberInsetsPaddingValues(insets, applyStart = true, applyEnd = true, applyBottom = true)
            )
        }
    ) {
        // The dialog's dismiss is forwarded straight to the caller; this wrapper adds only the
        // inset padding.
        AnnotationNoteDialog(
            annotation = annotation,
            onDismiss = { onDismiss() }
        )
    }
}

@Composable
fun SortAndFilterMenu(onSort: (Annotation.SortOrder) -> Unit, onColor: (Annotation.Color?) -> Unit) {
    Box(
        // Pads for the navigation bars and the keyboard, but not the top.
        modifier = Modifier.composed {
            val ime = LocalWindowInsets.current.ime
            val navBars = LocalWindowInsets.current.navigationBars
            // Same inset handling as the dialog wrapper above; keep the two in step if either
            // changes.
            val insets = remember(ime, navBars) { derivedWindowInsetsTypeOf(ime, navBars) }
            padding(
                rememberInsetsPaddingValues(insets, applyStart = true, applyEnd = true, applyBottom = true)
            )
        }
    ) {
        // Only the highlight is seeded here; the caller is not told about these starting values
        // until the user clicks.
        var selectedSort by remember { mutableStateOf(Annotation.SortOrder.PROGRESSION) }
        // Null means no color filter, and it is the value that marks the "all colors" grid as
        // selected.
        var selectedFilterColor by remember { mutableStateOf<Annotation.Color?>(null) }

        Column(
            modifier = Modifier.padding(AppTheme.padding),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            Text(stringResource(R.string.sort))
            SettingsSection()
            Column(
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                // Each row compares against the local selection, so exactly one of the two sort
                // rows is highlighted at a time.
                ClickableLabeledRow(
                    selected = selectedSort == Annotation.SortOrder.PROGRESSION,
                    label = stringResource(R.string.progression),
                    onClick = {
                        selectedSort = Annotation.SortOrder.PROGRESSION
                        onSort(Annotation.SortOrder.PROGRESSION)
                    }
                )
                SettingsSection()
                ClickableLabeledRow(
                    selected = selectedSort == Annotation.SortOrder.CREATION_DATE,
                    label = stringResource(R.string.creation_date),
                    onClick = {
                        selectedSort = Annotation.SortOrder.CREATION_DATE
                        onSort(Annotation.SortOrder.CREATION_DATE)
                    }
                )
            }
            SectionSeparator()
            Text(stringResource(R.string.filter))
            SettingsSection()
            Row(
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.Top
            ) {
                // This grid shows every annotation color as a single "all colors" choice. It is
                // selected only while no filter is set, and clicking it clears the filter by
                // sending null to onColor.
                ColorGrid(
                    Annotation.Color.values().map { Color(it.intValue) },
                    selectedFilterColor == null,
                    onClick = {
                        selectedFilterColor = null
                        onColor(null)
                    }
                )
                // One swatch per color, each preceded by a SettingsSection spacer. Picking a
                // color, for example the second, sets selectedFilterColor to it, which deselects
                // the grid and every other swatch.
                Annotation.Color.values().forEach { color ->
                    SettingsSection()
                    ColorSwatch(
                        Color(color.intValue),
                        selectedFilterColor == color,
                        onClick = {
                            selectedFilterColor = color
                            onColor(color)
                        }
                    )
                }
            }
        }
    }
}

/**
 * The callbacks do nothing, so clicks here only move the highlight inside the menu.
 */
@Composable
fun SortAndFilterPreview() {
    SortAndFilterMenu(onSort = {}, onColor = {})
}

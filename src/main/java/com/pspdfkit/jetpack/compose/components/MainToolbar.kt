/*
 * Draws a Compose top app bar for a PDF document, driven by the menu configuration that a
 * DocumentState publishes as state. The configured menu item ids are split in two: items marked to
 * always show become icon buttons in the bar, and every other item goes into a dropdown that the
 * overflow button opens. Both paths pass a click to the fragment's implementation by item id, and
 * only when the configuration reports that item as enabled. When the document loads, a fragment
 * callback refreshes the configuration, which recomposes the bar with new lists. The expanded flag
 * is shared between the overflow button and the dropdown.
 */
package com.pspdfkit.jetpack.compose.components

import android.view.MenuItem
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.material.DropdownMenu
import androidx.compose.material.DropdownMenuItem
import androidx.compose.material.Icon
import androidx.compose.material.IconButton
import androidx.compose.material.Text
import androidx.compose.material.TopAppBar
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.MoreVert
import androidx.compose.material.icons.filled.Search
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import com.pspdfkit.R
import com.pspdfkit.compose.theme.UiColorScheme
import com.pspdfkit.compose.theme.UiTheme
import com.pspdfkit.compose.theme.uiColors
import com.pspdfkit.internal.jetpack.compose.ComposePdfFragment
import com.pspdfkit.internal.ui.menu.PdfActivityMenu
import com.pspdfkit.internal.ui.menu.PdfActivityMenuConfiguration
import com.pspdfkit.compose.theme.UiTheme
import com.pspdfkit.jetpack.compose.interactors.DocumentState
import com.pspdfkit.jetpack.compose.utilities.ExperimentalPSPDFKitApi
import kotlinx.coroutines.launch

/**
 * Lists the configuration's hidden items, each with an icon and a title, and passes the chosen
 * item's id to onClick.
 */
@Composable
private fun DropDownBox(expanded: Boolean, onDismissRequest: () -> Unit, configuration: PdfActivityMenuConfiguration, onClick: (id: Int) -> Unit) {
    DropdownMenu(expanded = expanded, onDismissRequest = onDismissRequest, modifier = Modifier.background(UiTheme.colors.mainToolbar.popup.backgroundColor)){
        // The hidden list is filtered again on each recomposition, while the bar's action list is
        // remembered per configuration.
        getHiddenMenu(configuration).forEach { menuItemId ->
            DropdownMenuItem(onClick = {
                // Only trigger the item when it is enabled.
                if(configuration.isMenuItemEnabled(menuItemId)){
                    onClick(menuItemId)
                }
            }) {
                // Tint and alpha are applied separately here, while the bar's Icon folds the alpha
                // into its tint color.
                Image(
                    painter = painterResource(id = configuration.getMenuItemIconId(menuItemId)),
                    contentDescription = configuration.getMenuItemTitle(menuItemId),
                    colorFilter = ColorFilter.tint(Color(configuration.getMenuItemIconTint(menuItemId))),
                    alpha = configuration.getMenuItemIconAlpha(menuItemId)
                )
                Spacer(modifier = Modifier.width(8.dp))
                // A null title is shown as empty text, but the image's contentDescription keeps
                // the null.
                Text(text = configuration.getMenuItemTitle(menuItemId) ?: "", color = UiTheme.colors.mainToolbar.textColor)
            }
        }
    }
}

/**
 * The title slot receives the resolved title string, and navigationIcon and actions receive the
 * configuration's general icon tint; the default actions show a search button whose click does
 * nothing.
 */
@ExperimentalPSPDFKitApi
@Composable
fun MainToolbar(
    modifier: Modifier = Modifier,
    documentState: DocumentState,
    colorScheme: UiColorScheme = uiColors,
    title: (@Composable (title: String) -> Unit)? = null,
    navigationIcon: @Composable ((tintColor: Color) -> Unit) = {},
    actions: @Composable RowScope.(tintColor: Color) -> Unit = { iconTintColor ->
        val icon = Icons.Default.Search
        IconButton(onClick = {}) {
            Icon(imageVector = icon, contentDescription = "", tint = iconTintColor)
        }
    }) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // The overflow button toggles this flag, and a dismiss or an item click sets it back to false.
    var expanded by remember {
        mutableStateOf(false)
    }

    // Each configuration the state emits recomposes the toolbar and rekeys the remembered values
    // below.
    val configuration by documentState.configurationState.collectAsState()

    val documentTitle = documentState.title
    // This is keyed on the title, so a new title resets the value; a null title becomes "".
    val titleName by remember(documentTitle) {
        mutableStateOf(documentTitle ?: "")
    }

    // Because this is keyed on the configuration object, the filter runs again only when a
    // different configuration arrives.
    val actionIcons by remember(configuration){
        mutableStateOf(getActionMenu(configuration))
    }

    // The Unit key registers the load callback once while this composable stays in composition;
    // the refresh runs in the composition's scope, and the new configuration it produces reaches
    // the bar through configurationState.
    LaunchedEffect(Unit){
        (documentState.fragment as ComposePdfFragment).setOnDocumentLoadedCallback {
            scope.launch { documentState.updateConfiguration() }
        }
    }

    UiTheme(colorScheme) {
        // The inner box fills the width and then wraps its content at the end, so the dropdown
        // anchors near the overflow button rather than the start.
        Box(modifier = modifier.fillMaxWidth(), contentAlignment = Alignment.CenterStart) {

            // The dropdown anchors to this box, which is pinned to the end of the full-width
            // toolbar area.
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .wrapContentSize(Alignment.CenterEnd),
                contentAlignment = Alignment.Center
            ) {
                DropDownBox(
                    expanded = expanded,
                    onDismissRequest = { expanded = false },
                    configuration = configuration
                ) {
                    // The menu closes before the item is dispatched, so it does not stay open
                    // after a selection.
                    expanded = false
                    documentState.fragment.implementation.onOptionsItemSelectedById(it)
                }
            }
        }
        TopAppBar(
            title = {
                if (title != null) {
                    title(titleName)
                } else {
                    // With no custom title slot, a boolean resource decides whether the document
                    // title appears; if it is false, the title area stays empty.
                    val displayDocumentTitleInActionBar =
                        context.resources.getBoolean(R.bool.pspdf__display_document_title_in_actionbar)
                    if (displayDocumentTitleInActionBar) {
                        Text(text = titleName, color = UiTheme.colors.mainToolbar.textColor)
                    }
                }
            }, navigationIcon = {
                navigationIcon(Color(configuration.menuItemIconTint))
            }, actions = {
                actionIcons.forEach { menuItemId ->
                    IconButton(onClick = {
                        // Only trigger the item when it is enabled.
                        if(configuration.isMenuItemEnabled(menuItemId)){
                            documentState.fragment.implementation.onOptionsItemSelectedById(
                                menuItemId
                            )
                        }
                    }) {
                        // The item's alpha replaces the tint's alpha, so an item such as a
                        // disabled one with a low alpha looks dimmed.
                        Icon(
                            painter = painterResource(id = configuration.getMenuItemIconId(menuItemId)),
                            contentDescription = configuration.getMenuItemTitle(menuItemId),
                            tint = Color(configuration.getMenuItemIconTint(menuItemId))
                                .copy(
                                    alpha = configuration.getMenuItemIconAlpha(menuItemId)
                                )
                        )
                    }
                }
                actions(Color(configuration.menuItemIconTint))
                IconButton(onClick = { expanded = !expanded }) {
                    Icon(imageVector = Icons.Default.MoreVert, contentDescription = "")
                }
            }, backgroundColor = UiTheme.colors.mainToolbar.backgroundColor
        )
    }

}

/**
 * getHiddenMenu keeps exactly the ids this filter drops, so each default id lands in one list, in
 * its original order; for ids [a, b, c] where only b is SHOW_AS_ACTION_ALWAYS, the bar shows [b]
 * and the dropdown shows [a, c].
 */
private fun getActionMenu(configuration: PdfActivityMenu.Configuration): List<Int> = configuration.defaultMenuItemIds
    .filter { id ->
        return@filter configuration.getShowAsAction(id) == MenuItem.SHOW_AS_ACTION_ALWAYS
    }

private fun getHiddenMenu(configuration: PdfActivityMenu.Configuration): List<Int> = configuration.defaultMenuItemIds
    .filter { id ->
        return@filter configuration.getShowAsAction(id) != MenuItem.SHOW_AS_ACTION_ALWAYS
    }

private const val LOG_TAG = "PSPDF.MainToolbar"

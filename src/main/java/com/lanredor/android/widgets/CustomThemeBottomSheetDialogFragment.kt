/*
 * Lets the user edit the text and background colors of a custom light theme and a custom dark
 * theme, stored as color strings in PreferenceStore under four keys. A state flow of
 * key-to-color-string is filled from the preferences when the fragment attaches, and the Compose
 * body turns it into one tappable row with a color swatch for each key. Tapping a row opens
 * GoToPositionBottomSheetDialogFragment with that key. Its fragment result carries the key and
 * color, which are saved to preferences, passed on to the shared view model, and merged into the
 * flow so the swatch redraws.
 */
package com.lanredor.android.widgets

import android.content.Context
import android.os.Bundle
import android.view.View
import androidx.annotation.StringRes
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.ExperimentalMaterialApi
import androidx.compose.material.ListItem
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.setFragmentResultListener
import com.lanredor.android.R
import com.lanredor.android.ui.AppTheme
import com.lanredor.android.ui.SettingsSectionDivider
import com.lanredor.android.ui.SettingsSectionFooter
import com.lanredor.android.ui.common.GoToPositionBottomSheetDialogFragment
import com.lanredor.android.ui.reading.ReaderThemeViewModel
import com.lanredor.android.utils.PreferenceStore
import com.lanredor.android.utils.extensions.android.rememberFlowWithLifecycle
import kotlinx.coroutines.flow.MutableStateFlow

class CustomThemeBottomSheetDialogFragment : ComposeFragmentBase() {

    /**
     * Scoped to the activity, so the reader screen sharing the same ReaderThemeViewModel can see
     * theme changes made here.
     */
    private val viewModel: ReaderThemeViewModel by activityViewModels()
    /**
     * Holds the four color keys mapped to stored strings. A null value means nothing is stored,
     * and the row then draws its default color.
     */
    private val themeColors = MutableStateFlow<Map<String, String?>>(mapOf())

    /**
     * Loads the map before any view exists, so the first composition already shows the stored
     * colors.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        val preferences = PreferenceStore.getInstance(context)
        themeColors.value = mapOf(
            "theme_custom_light_text" to
                    preferences.getString("theme_custom_light_text"),
            "theme_custom_light_background" to
                    preferences.getString("theme_custom_light_background"),
            "theme_custom_dark_text" to
                    preferences.getString("theme_custom_dark_text"),
            "theme_custom_dark_background" to
                    preferences.getString("theme_custom_dark_background")
        )
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The color picker reports the chosen color under this result key.
        setFragmentResultListener(GoToPositionBottomSheetDialogFragment.TAG) { _, bundle ->
            bundle.getString("id")?.let { id ->
                val color = bundle.getString("color") ?: ""
                // Results with no "id" are ignored. A missing "color" is stored as an empty string
                // rather than skipped.
                val context = requireContext()
                val preferences = PreferenceStore.getInstance(context)
                // The preference is written before the view model is notified, so whatever it
                // triggers reads the new value.
                preferences.putString(id, color)
                viewModel.notifyListener(context)
                // Assigns a fresh map instead of editing in place. The state flow only emits when
                // the new value differs from the old one, so choosing the same color again causes
                // no recomposition.
                themeColors.value = themeColors.value.toMutableMap().apply {
                    put(id, color)
                }.toMap()
            }
        }
    }

    @Composable
    override fun renderBody() {
        // Collection follows the view lifecycle, so updates stop while the fragment is not at
        // least started. The empty map is only the first value before the flow delivers.
        val themeColors = themeColors.rememberFlowWithLifecycle().collectAsState(mapOf())
        Column(
            modifier = Modifier.padding(AppTheme.contentPadding),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Text(
                text = stringResource(R.string.theme_light),
                style = MaterialTheme.typography.subtitle1
            )
            SettingsSectionDivider()
            // Defaults are black text on white for the light theme and white text on black for the
            // dark theme. They are used until a color is stored for that key.
            ThemeColorRow(
                colors = themeColors,
                fragment = this@CustomThemeBottomSheetDialogFragment,
                key = "theme_custom_light_text",
                textRes = R.string.theme_text_color,
                defaultColor = Color.Black
            )
            ThemeColorRow(
                colors = themeColors,
                fragment = this@CustomThemeBottomSheetDialogFragment,
                key = "theme_custom_light_background",
                textRes = R.string.theme_background_color,
                defaultColor = Color.White
            )
            SettingsSectionFooter()
            Text(
                text = stringResource(R.string.theme_dark),
                style = MaterialTheme.typography.subtitle1
            )
            SettingsSectionDivider()
            ThemeColorRow(
                colors = themeColors,
                fragment = this@CustomThemeBottomSheetDialogFragment,
                key = "theme_custom_dark_text",
                textRes = R.string.theme_text_color,
                defaultColor = Color.White
            )
            ThemeColorRow(
                colors = themeColors,
                fragment = this@CustomThemeBottomSheetDialogFragment,
                key = "theme_custom_dark_background",
                textRes = R.string.theme_background_color,
                defaultColor = Color.Black
            )
        }
    }

    /**
     * Shows the sheet under TAG in the given manager.
     */
    fun showSheet(manager: FragmentManager) {
        show(manager, TAG)
    }

    companion object {
        const val TAG = "CustomThemeBottomSheetDialogFragment"

        /**
         * Builds one labelled row whose trailing 40dp swatch shows the key's current color. The
         * swatch has a gray 1dp border and is clipped to 8dp rounded corners before its background
         * is filled.
         */
        @OptIn(ExperimentalMaterialApi::class)
        @Composable
        private fun ThemeColorRow(
            colors: State<Map<String, String?>>,
            fragment: CustomThemeBottomSheetDialogFragment,
            key: String,
            @StringRes textRes: Int,
            defaultColor: Color
        ) {
            val colorText = colors.value[key]
            val color = if (colorText == null) {
                defaultColor
            } else {
                // parseColor accepts strings such as "#RRGGBB" or "#AARRGGBB". For example,
                // "#FF0000" gives opaque red.
                Color(android.graphics.Color.parseColor(colorText))
            }
            ListItem(
                modifier = Modifier.clickable(
                    onClick = ShowColorPickerAction(key, fragment)
                ),
                text = {
                    Text(text = stringResource(textRes))
                },
                trailing = {
                    Spacer(
                        modifier = Modifier
                            .size(40.dp)
                            .border(
                                width = 1.dp,
                                color = Color.Gray,
                                shape = RoundedCornerShape(8.dp)
                            )
                            .clip(RoundedCornerShape(8.dp))
                            .background(color)
                    )
                }
            )
        }

        /**
         * A named function object used as the row's click handler. Each row captures its own key
         * and the owning fragment.
         */
        private class ShowColorPickerAction(
            private val key: String,
            private val fragment: CustomThemeBottomSheetDialogFragment
        ) : () -> Unit {

            override fun invoke() {
                val dialog = GoToPositionBottomSheetDialogFragment.newInstance(key)
                // The result listener set in onViewCreated is registered on this fragment's
                // parentFragmentManager. Showing the picker in that same manager lets its result
                // reach the listener.
                dialog.showBottomSheet(fragment.parentFragmentManager)
            }
        }
    }
}

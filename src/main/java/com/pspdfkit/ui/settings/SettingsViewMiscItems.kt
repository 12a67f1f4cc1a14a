/*
 * Renders the miscellaneous block of the settings list: a theme picker and a keep-screen-on
 * switch, each drawn only when its SettingsMenuItemType is in miscSectionSet, followed by a
 * divider. Neither control writes to settingsState itself. Each one takes
 * settingsState.options.copy(), changes one field and passes the result to updateOptions. The
 * shared windowPadding, theme colours and title font come in through the constructor, and density
 * converts a pixel dimension resource to dp.
 */
package com.pspdfkit.ui.settings

import android.content.Context
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.IconButton
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.pspdfkit.R
import com.pspdfkit.configuration.settings.SettingsMenuItemType
import com.pspdfkit.configuration.theming.ThemeMode
import com.pspdfkit.internal.utilities.LocalizationUtils
import com.pspdfkit.internal.utilities.pxToDp
import com.pspdfkit.ui.settings.components.ImageView
import com.pspdfkit.ui.settings.components.SettingsDivider
import com.pspdfkit.ui.settings.components.SettingsFieldWithSwitch

internal class SettingsViewMiscItems(
    private val miscSectionSet: Set<SettingsMenuItemType>,
    private val windowPadding: Dp,
    private val theme: SettingsThemeConfiguration,
    private val settingsState: SettingsState,
    private val context: Context,
    private val density: Density,
    private val titleFontFamily: FontFamily,
    private val updateOptions: (SettingsOptions) -> Unit,
) {

  @Composable
  fun invoke(item: LazyItemScope) {
    // When miscSectionSet is empty nothing is drawn at all, not even the divider.
    if (miscSectionSet.isNotEmpty()) {
      Column(modifier = Modifier.padding(vertical = windowPadding)) {
        if (miscSectionSet.contains(SettingsMenuItemType.THEME)) {
          Row(
              modifier = Modifier.padding(end = 8.dp),
              verticalAlignment = Alignment.CenterVertically,
          ) {
            Column(modifier = Modifier.weight(1f)) {
              val titleRes =
                  if (settingsState.options.themeMode == ThemeMode.DEFAULT) {
                    R.string.pspdf__settings_menu_default
                  } else {
                    R.string.pspdf__settings_menu_night
                  }
              // The dimension resource is read in pixels and converted to dp with the supplied
              // density, because Compose padding takes Dp.
              val titleMarginBottom =
                  pxToDp(
                      context.resources.getDimension(
                          R.dimen.pspdf__settings_mode_section_title_margin_bottom),
                      density,
                  )

              Text(
                  text = LocalizationUtils.getString(context, R.string.pspdf__settings_menu_theme),
                  modifier =
                      Modifier.padding(
                          start = windowPadding,
                          end = windowPadding,
                          bottom = titleMarginBottom,
                      ),
                  color = Color(theme.titleTextColor),
                  fontSize = 16.sp,
                  fontFamily = titleFontFamily,
              )
              Text(
                  text = LocalizationUtils.getString(context, titleRes),
                  modifier = Modifier.padding(horizontal = windowPadding),
                  color = Color(theme.labelTextColor),
              )
            }
            // Iterates over every ThemeMode entry in declaration order, so each entry gets its own
            // icon, and any mode other than DEFAULT reuses the night artwork.
            for (themeMode in ThemeMode.entries) {
              val imageId =
                  if (ThemeMode.DEFAULT == themeMode) {
                    R.drawable.pspdf__ic_settings_default_theme2
                  } else {
                    R.drawable.pspdf__ic_settings_night_theme2
                  }
              // Only the entry equal to the current themeMode gets the selected ring, so the
              // selection is always derived from settingsState and not from the click.
              val isSelectedID =
                  if (settingsState.options.themeMode == themeMode)
                      R.drawable.pspdf__ic_settings_selected_circular
                  else
                      R.drawable.pspdf__ic_settings_not_selected_circular

              // The Box centers both layers, and the ring is drawn after the 40dp button, so it
              // sits on top of the icon inside the 48dp slot.
              Box(modifier = Modifier.size(48.dp), contentAlignment = Alignment.Center) {
                // A tap sends a copy of the options in which only themeMode is changed.
                IconButton(
                    onClick = {
                      val options = settingsState.options.copy()
                      options.themeMode = themeMode
                      updateOptions.invoke(options)
                    },
                    modifier = Modifier.size(40.dp),
                ) {
                  ImageView(drawableResourceID = imageId)
                }
                ImageView(drawableResourceID = isSelectedID)
              }
              Spacer(modifier = Modifier.width(8.dp))
            }
          }
        }

        // With exactly two entries in the set, for example THEME and SCREEN_AWAKE, a 24dp gap
        // separates the rows. A single entry gets no gap.
        if (miscSectionSet.size == 2) Spacer(modifier = Modifier.height(24.dp))

        if (miscSectionSet.contains(SettingsMenuItemType.SCREEN_AWAKE)) {
          // Keep-screen-on is encoded in screenTimeoutMillis: Long.MAX_VALUE shows the switch on,
          // and any other value, such as 0 or a finite timeout, shows it off.
          val isEnabled = settingsState.options.screenTimeoutMillis == Long.MAX_VALUE
          SettingsFieldWithSwitch(
              isEnabled = isEnabled,
              textID = R.string.pspdf__settings_menu_keep_screen_on,
              theme = theme,
              accessibilityOffset = windowPadding,
          ) { isChecked ->
            val updatedOptions = settingsState.options.copy()
            // Switching on stores Long.MAX_VALUE. Switching off stores 0L, which replaces any
            // earlier finite timeout rather than restoring it.
            updatedOptions.screenTimeoutMillis = if (isChecked) Long.MAX_VALUE else 0L
            updateOptions.invoke(updatedOptions)
          }
        }
      }
      SettingsDivider(theme = theme)
    }
  }
}

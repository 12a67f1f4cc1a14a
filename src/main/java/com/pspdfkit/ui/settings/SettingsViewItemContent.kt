/*
 * Draws the snapping section of the settings screen as a column of switches, each showing a flag
 * read from settingsState.options. When a switch is toggled, the result goes to the invoke of a
 * handler object built from updateOptions and settingsState. The snap-to-self handler also
 * receives the coroutine scope and the LazyListState. The smart-guides switch is shown only while
 * snapToSelf is set.
 */
package com.pspdfkit.ui.settings

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.pspdfkit.R
import com.pspdfkit.ui.settings.components.SettingsFieldWithSwitch
import kotlinx.coroutines.CoroutineScope

internal class SettingsViewItemContent(
    private val windowPadding: Dp,
    private val settingsState: SettingsState,
    private val theme: SettingsThemeConfiguration,
    private val updateOptions: (SettingsOptions) -> Unit,
    private val coroutineScope: CoroutineScope,
    private val state: LazyListState
) {
    /**
     * The operator form lets a list item call an instance directly as content(this).
     */
    @Composable
    operator fun invoke(item: LazyItemScope) {
        Column(modifier = Modifier.padding(vertical = windowPadding), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
            // The bound reference ::invoke turns a handler built during composition into the
            // switch's callback.
            SettingsFieldWithSwitch(
                toggleState = settingsState.options.snapToPoint,
                titleRes = R.string.pspdf__snap_to_point,
                themeConf = theme,
                padding = windowPadding,
                onCheckResult = SnapToPointHandler(
                    updateOptions,
                    settingsState
                )::invoke
            )
            Spacer(Modifier.height(24.dp))
            // Unlike the other handlers, this one also gets the coroutine scope and the list
            // state.
            SettingsFieldWithSwitch(
                toggleState = settingsState.options.snapToSelf,
                titleRes = R.string.pspdf__snap_to_self,
                themeConf = theme,
                padding = windowPadding,
                onCheckResult = SnapToSelfHandler(
                    updateOptions,
                    settingsState,
                    coroutineScope,
                    state
                )::invoke
            )
            // AnimatedVisibility animates the nested switch in and out as snapToSelf changes.
            AnimatedVisibility(settingsState.options.snapToSelf) {
                Column(verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
                    // The spacer sits inside the animated block, so the 24dp gap leaves with the
                    // switch instead of lingering when it is hidden.
                    Spacer(Modifier.height(24.dp))
                    SettingsFieldWithSwitch(
                        toggleState = settingsState.options.showSmartGuides,
                        titleRes = R.string.pspdf__show_smart_guides,
                        themeConf = theme,
                        padding = windowPadding,
                        onCheckResult = ShowSmartGuidesHandler(
                            updateOptions,
                            settingsState
                        )::invoke
                    )
                }
            }
            Spacer(Modifier.height(24.dp))
        }
    }
}

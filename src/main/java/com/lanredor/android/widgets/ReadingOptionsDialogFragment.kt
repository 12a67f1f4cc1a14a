/*
 * Builds the reading options sheet as a Compose column in which each control reads one setting
 * flow from the activity-scoped ReaderViewModel and writes changes back through the matching
 * setter. Callers open the sheet with showSheet, which shows it under TAG. Each flow is collected
 * as Compose state, so a value changed by a setter comes back through its flow and recomposes the
 * control. No setting is stored in the fragment itself.
 */
package com.lanredor.android.widgets

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.activityViewModels
import com.lanredor.android.R
import com.lanredor.android.data.AppSettings
import com.lanredor.android.ui.Dimensions
import com.lanredor.android.ui.SettingsSection
import com.lanredor.android.ui.common.LabeledToggleCheckbox
import com.lanredor.android.ui.common.SelectionDropdown
import com.lanredor.android.ui.reading.ReaderViewModel
import kotlinx.coroutines.flow.map

class ReadingOptionsDialogFragment : ComposeFragmentBase() {

    /**
     * Obtained with activityViewModels, so it is the same instance that the host activity and its
     * other fragments use, and setting changes reach the reader directly.
     */
    private val readingViewModel: ReaderViewModel by activityViewModels()

    companion object {
        const val TAG = "ReadingOptionsBottomSheetDialogFragment"
    }

    fun showSheet(manager: FragmentManager) {
        show(manager, TAG)
    }

    @Composable
    override fun renderBody() {
        // The locator is mapped from the whole state and starts as null, so the progression
        // template dropdown below stays hidden until the state flow emits.
        val locator = readingViewModel.state.map { it.locator }.collectAsState(initial = null)
        val orientation = readingViewModel.orientation.collectAsState(initial = null)
        // These two collect with no initial value, which Compose allows only for a StateFlow, so
        // they start from the flow's current value. The other settings start from the listed
        // defaults until their flows emit.
        val displayPosition = readingViewModel.alwaysDisplayProgression.collectAsState()
        val progressionTemplate = readingViewModel.progressionTemplate.collectAsState()
        val volumeButtons = readingViewModel.turnPagesWithVolumeButtons.collectAsState(initial = false)
        val preventScreenTimeout = readingViewModel.preventScreenTimeout.collectAsState(initial = true)
        val bottomSheetNav = readingViewModel.preferBottomSheetNav.collectAsState(initial = true)

        Column(
            modifier = Modifier
                .padding(vertical = Dimensions.sheetPadding),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            Text(
                text = stringResource(id = R.string.reading_options),
                modifier = Modifier
                    .fillMaxWidth(),
                textAlign = TextAlign.Center,
                style = MaterialTheme.typography.h6,
            )

            SettingsSection()

            // null stands for automatic orientation and is listed first. titleOfSelection labels
            // it, and any orientation without a stringId, with the auto string.
            SelectionDropdown(
                stringResource(R.string.reading_options_orientation),
                values = listOf(null, AppSettings.Orientation.PORTRAIT, AppSettings.Orientation.LANDSCAPE),
                selection = orientation.value,
                titleOfSelection = { it?.stringId?.let { stringResource(it) } ?: stringResource(R.string.usersettings_auto) },
                onSelected = { readingViewModel.setOrientation(it) },
            )

            LabeledToggleCheckbox(
                displayPosition.value,
                stringResource(R.string.reading_options_display_position),
            ) { readingViewModel.setAlwaysDisplayProgression(it) }

            // Each template's option label is the current locator formatted with that template, so
            // the user sees a preview of the result. That needs a locator, which is why this block
            // checks for null.
            locator.value?.let { locator ->
                SelectionDropdown(
                    stringResource(R.string.reading_options_progression_template),
                    values = AppSettings.ProgressionTemplate.entries,
                    selection = progressionTemplate.value,
                    titleOfSelection = { readingViewModel.formatProgression(locator, it) },
                    onSelected = { readingViewModel.setProgressionTemplate(it) },
                )
            }

            LabeledToggleCheckbox(
                volumeButtons.value,
                stringResource(R.string.reading_options_turn_pages_with_volume_buttons),
            ) { readingViewModel.setTurnPagesWithVolumeButtons(it) }

            LabeledToggleCheckbox(
                preventScreenTimeout.value,
                stringResource(R.string.reading_options_prevent_screen_timeout),
            ) { readingViewModel.setPreventScreenTimeout(it) }

            LabeledToggleCheckbox(
                bottomSheetNav.value,
                stringResource(R.string.reading_options_prefer_bottom_sheet_nav),
            ) { readingViewModel.setPreferBottomSheetNav(it) }
        }
    }
}

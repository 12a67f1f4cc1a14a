/*
 * Builds a scrollable Compose sheet of reading settings: a scroll toggle, optional fit and
 * reading-progression dropdowns, and a reading-options list item. ReadingOptionsSheet collects the
 * profile and presentation settings from the view model and hands them to ReadingSettingsContent.
 * It routes profile changes to selectProfile and dropdown choices to the presentation controller's
 * commit. Each choice is wrapped as a block that runs with the PresentationController as receiver
 * and calls set on the chosen property. Preview renders the same content from fixed settings,
 * using the no-op callbacks.
 */
package com.lanredor.android.widgets

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.ExperimentalMaterialApi
import androidx.compose.material.ListItem
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import com.lanredor.android.R
import com.lanredor.android.ui.AppTheme
import com.lanredor.android.ui.common.LabeledToggleCheckbox
import com.lanredor.android.ui.common.SelectionDropdown
import com.lanredor.android.ui.reading.PresentationReaderViewModel
import com.lanredor.android.ui.reading.ReadingMode
import org.readium.r2.navigator.presentation.PresentationController
import org.readium.r2.navigator.presentation.PresentationKey
import org.readium.r2.navigator.presentation.PresentationSettings
import org.readium.r2.shared.publication.ReadingProgression
import org.readium.r2.shared.publication.presentation.Presentation
import org.readium.r2.navigator.presentation.Presentation as NavigatorPresentation

/**
 * The function is stateless: it shows what it is given and only reports changes through its
 * callbacks. The callbacks default to the no-op objects, so Preview can leave them out.
 */
@OptIn(ExperimentalMaterialApi::class)
@Composable
private fun ReadingSettingsContent(
    profile: ReadingMode,
    onProfileChanged: (ReadingMode) -> Unit = EmptyProfileCallback,
    presentation: PresentationController.Settings,
    commit: (PresentationController.(PresentationController.Settings) -> Unit) -> Unit = EmptyCommitCallback,
    onReadingOptionsClicked: () -> Unit = EmptyClickCallback
) {
    // The label lambdas below are not composable, so they cannot call stringResource and use this
    // context's getString instead.
    val context = LocalContext.current
    Column(
        modifier = Modifier
            .padding(vertical = AppTheme.contentPadding)
            .verticalScroll(rememberScrollState())
    ) {
        Text(
            stringResource(R.string.epubactivity_settings),
            modifier = Modifier
                .fillMaxWidth()
                .padding(bottom = AppTheme.titlePadding),
            textAlign = TextAlign.Center,
            style = MaterialTheme.typography.h6
        )
        // This is worked out once and used twice: for the checkbox state and for the last argument
        // of the progression dropdown.
        val isScrolled = profile == ReadingMode.SCROLLED
        // The toggle does not change the profile itself: checked reports SCROLLED and unchecked
        // reports PAGINATED, and the box only changes once the caller passes a new profile.
        LabeledToggleCheckbox(
            isScrolled,
            stringResource(R.string.presentation_scroll),
            { checked -> onProfileChanged(if (checked) ReadingMode.SCROLLED else ReadingMode.PAGINATED) }
        )
        val fit = presentation.fit
        val readingProgression = presentation.readingProgression
        // Both properties are nullable, and each dropdown is shown only when its property is
        // present in the settings.
        if (fit != null) {
            // The leading null entry stands for the automatic choice, and picking it commits null
            // for the property.
            SelectionDropdown(
                stringResource(R.string.presentation_fit),
                listOf(null, Presentation.Fit.WIDTH, Presentation.Fit.HEIGHT, Presentation.Fit.CONTAIN),
                fit.value,
                { value ->
                    if (value == null) {
                        // Null has no property label, so it gets the shared automatic string.
                        context.getString(R.string.usersettings_auto)
                    } else {
                        fit.labelForValue(context, value)
                    }
                },
                { value -> commit { set(fit, value) } }
            )
        }
        if (readingProgression != null) {
            // TTB and BTT are left out, so only automatic, LTR and RTL can be picked.
            val values = listOf(null, ReadingProgression.LTR, ReadingProgression.RTL)
            // The final argument is !isScrolled, so it is true only in paginated mode.
            SelectionDropdown(
                stringResource(R.string.presentation_reading_progression),
                values,
                // Values not offered in the dropdown are shown as automatic.
                readingProgression.value.takeIf { it in values },
                { value ->
                    if (value == null) {
                        context.getString(R.string.usersettings_auto)
                    } else {
                        readingProgression.labelForValue(context, value)
                    }
                },
                { value -> commit { set(readingProgression, value) } },
                !isScrolled
            )
        }
        // The item only calls onReadingOptionsClicked and commits nothing.
        ListItem(
            modifier = Modifier.clickable { onReadingOptionsClicked() },
            text = ReadingOptionsPreviews.readingOptionsLabel
        )
    }
}

/**
 * Connects the settings content to the view model: profile toggles go to selectProfile and
 * dropdown blocks go to presentationController.commit.
 */
@Composable
fun ReadingOptionsSheet(
    model: PresentationReaderViewModel,
    onReadingOptionsClicked: () -> Unit
) {
    // Collecting both values as state recomposes the sheet whenever the model emits new ones,
    // which is how a committed change shows up in the controls.
    val profile by model.profile.collectAsState()
    val settings by model.presentationController.settings.collectAsState()
    ReadingSettingsContent(
        profile,
        { profile: ReadingMode -> model.selectProfile(profile) },
        settings,
        { commit -> model.presentationController.commit(commit) },
        onReadingOptionsClicked
    )
}

/**
 * Renders the content with ReadingMode.SCROLLED and fixed settings, so the checkbox is checked and
 * the callbacks are the no-op defaults.
 */
@Composable
fun Preview() {
    // For example, the fit is WIDTH, which is in the dropdown list, so it shows as selected. The
    // reading progression is TTB, which is not in [null, LTR, RTL], so takeIf turns it into null
    // and the automatic label is shown.
    ReadingSettingsContent(
        ReadingMode.SCROLLED,
        presentation = PresentationController.Settings(
            NavigatorPresentation(
                PresentationKey.FIT to NavigatorPresentation.StringProperty(
                    "",
                    listOf(Presentation.Fit.CONTAIN, Presentation.Fit.HEIGHT, Presentation.Fit.WIDTH).map { it.value }
                ),
                PresentationKey.ORIENTATION to NavigatorPresentation.StringProperty(
                    "",
                    listOf(Presentation.Orientation.PORTRAIT, Presentation.Orientation.LANDSCAPE).map { it.value }
                ),
                PresentationKey.OVERFLOW to NavigatorPresentation.StringProperty(
                    "",
                    listOf(Presentation.Overflow.PAGINATED, Presentation.Overflow.SCROLLED).map { it.value }
                ),
                PresentationKey.PAGE_SPACING to NavigatorPresentation.RangeProperty(0.6, 20),
                PresentationKey.READING_PROGRESSION to NavigatorPresentation.StringProperty(
                    "",
                    listOf(
                        ReadingProgression.LTR,
                        ReadingProgression.RTL,
                        ReadingProgression.TTB,
                        ReadingProgression.BTT
                    ).map { it.value }
                )
            ),
            PresentationSettings(
                fit = Presentation.Fit.WIDTH,
                orientation = Presentation.Orientation.LANDSCAPE,
                overflow = Presentation.Overflow.PAGINATED,
                pageSpacing = 0.3,
                readingProgression = ReadingProgression.TTB
            )
        )
    )
}

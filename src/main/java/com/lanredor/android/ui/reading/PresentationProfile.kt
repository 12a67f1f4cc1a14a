/*
 * Pairs user-chosen settings with required settings, which mergedSettings combines through
 * PresentationSettings.merge.
 */
package com.lanredor.android.ui.reading

import org.readium.r2.navigator.presentation.PresentationSettings

data class PresentationProfile(
    val userSettings: PresentationSettings = PresentationSettings(),
    val requiredSettings: PresentationSettings = PresentationSettings(),
) {
    fun mergedSettings() = userSettings.merge(requiredSettings)
}

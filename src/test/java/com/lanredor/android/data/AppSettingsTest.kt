/*
 * Checks that reader settings written through one AppSettings instance are read back by a new
 * instance on the same application, and what the unwritten flags give.
 */
package com.lanredor.android.data

import com.lanredor.android.AppLauncher
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AppSettingsTest {

    @Test
    fun readerSettingsAreKeptForTheNextReader() = runBlocking {
        val settings = AppSettings(AppLauncher.application)
        settings.setOrientation(AppSettings.Orientation.LANDSCAPE)
        settings.setProgressionTemplate(AppSettings.ProgressionTemplate.PERCENTAGE)

        // A new instance, so the values must come from what the first one stored rather than from
        // its fields.
        val next = AppSettings(AppLauncher.application)
        assertEquals(AppSettings.Orientation.LANDSCAPE, next.orientationFlow.first())
        assertEquals(AppSettings.ProgressionTemplate.PERCENTAGE, next.progressionTemplateFlow.first())
        // Nothing stored yet: progression shown, bottom-sheet navigation preferred.
        assertEquals(true, next.progressionDisplayFlow.first())
        assertEquals(true, next.preferBottomSheetNavFlow.first())
    }
}

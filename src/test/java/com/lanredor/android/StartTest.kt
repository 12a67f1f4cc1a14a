package com.lanredor.android

import com.lanredor.android.ui.MainActivity
import com.lanredor.android.ui.onboarding.IntroductionFragment
import com.lanredor.android.ui.onboarding.OnboardingActivity
import com.lanredor.android.utils.onboarding.OnboardingPreferences
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class StartTest {

    @Test
    fun firstStartRoutesToOnboardingsFirstStep() {
        val activity = AppLauncher.start() as OnboardingActivity
        assertTrue(activity.supportFragmentManager.fragments.single() is IntroductionFragment)
    }

    @Test
    fun startWithOnboardingDoneRoutesToTheMainScreen() {
        OnboardingPreferences(AppLauncher.application).isIntroDone = true
        assertEquals(MainActivity::class.java, AppLauncher.start().javaClass)
    }
}

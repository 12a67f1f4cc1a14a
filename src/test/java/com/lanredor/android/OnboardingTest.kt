package com.lanredor.android

import android.app.Activity
import android.widget.Button
import com.lanredor.android.ui.MainActivity
import com.lanredor.android.ui.onboarding.AgreementsFragment
import com.lanredor.android.ui.onboarding.IntroductionFragment
import com.lanredor.android.ui.onboarding.OnboardingActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class OnboardingTest {

    @After
    fun closeDatabase() = AppLauncher.closeDatabase()

    private fun OnboardingActivity.step() = supportFragmentManager.fragments.single()

    private fun Activity.pressPrimary(): Activity {
        findViewById<Button>(R.id.btn_primary)!!.performClick()
        return AppLauncher.follow(this)
    }

    @Test
    fun firstStartWalksThroughEachStepToTheMainScreenAndSecondStartSkipsThem() {
        val onboarding = AppLauncher.start() as OnboardingActivity
        assertTrue(onboarding.step() is IntroductionFragment)
        onboarding.pressPrimary()
        assertTrue(onboarding.step() is AgreementsFragment)
        assertEquals(MainActivity::class.java, onboarding.pressPrimary().javaClass)
        assertTrue(onboarding.isFinishing)

        assertEquals(MainActivity::class.java, AppLauncher.start().javaClass)
    }
}

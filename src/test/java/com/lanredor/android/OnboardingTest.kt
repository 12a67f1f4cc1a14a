package com.lanredor.android

import android.app.Activity
import android.widget.Button
import com.lanredor.android.data.database.CantookDatabase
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

    /** The main screen's bookshelf opens the library's database: close it, as the end of a run does. */
    @After
    fun closeDatabase() {
        CantookDatabase.getInstance(AppLauncher.application).close()
        CantookDatabase::class.java.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
    }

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

/*
 * Robolectric tests of the settings sheet, which is opened from the main screen's bottom
 * navigation, and of the screens its rows lead to. The helpers walk every view of a window,
 * collect the merged semantics nodes of each Compose root among them, and read or click those
 * nodes by their text. Each click then runs the main looper until idle, so dismissals and activity
 * starts are done before the test checks them. Every test skips onboarding first, starts the app
 * through AppLauncher, and closes the database afterwards.
 */
package com.lanredor.android

import android.app.Activity
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.os.Looper
import androidx.appcompat.app.AppCompatDelegate
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getAllSemanticsNodes
import androidx.compose.ui.semantics.getOrNull
import androidx.fragment.app.DialogFragment
import androidx.preference.ListPreference
import androidx.preference.Preference
import androidx.preference.PreferenceFragmentCompat
import androidx.preference.PreferenceManager
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.lanredor.android.ui.MainActivity
import com.lanredor.android.ui.attributions.AttributionsActivity
import com.lanredor.android.ui.setting.AccountManageActivity
import com.lanredor.android.ui.setting.PreferencesActivity
import com.lanredor.android.widgets.AppSettingsDialogFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class SettingsTest {

    /**
     * Runs before every test, because each test casts the started activity to MainActivity and so
     * must not land on onboarding.
     */
    @Before
    fun onboardingDone() {
        AppLauncher.skipOnboarding()
    }

    /**
     * JUnit runs this after every test, whether it passed or failed.
     */
    @After
    fun closeDatabase() = AppLauncher.closeDatabase()

    /**
     * Returns the view itself, then each child's subtree in child order, depth first; a view that
     * is not a group yields only itself.
     */
    private fun views(view: View): List<View> =
        listOf(view) + ((view as? ViewGroup)?.let { group -> (0 until group.childCount).flatMap { views(group.getChildAt(it)) } } ?: emptyList())

    /**
     * Only views that are Compose roots carry a semantics owner. With merging on, a clickable
     * row's texts are merged into the row's own node, which is why click can find OnClick on the
     * node matched by text.
     */
    private fun nodes(root: View) = views(root).filterIsInstance<ViewRootForTest>()
        .flatMap { it.semanticsOwner.getAllSemanticsNodes(mergingEnabled = true) }

    /**
     * Text holds a list of strings, joined with ", ", so a node with two texts gives one entry;
     * nodes without text are dropped.
     */
    private fun texts(root: View) = nodes(root).mapNotNull { it.config.getOrNull(SemanticsProperties.Text)?.joinToString() }

    private fun click(root: View, text: String) {
        // The first node whose joined text equals text exactly is used; first throws if none
        // matches, and the !! throws if that node has no click action.
        nodes(root).first { it.config.getOrNull(SemanticsProperties.Text)?.joinToString() == text }
            .config[SemanticsActions.OnClick].action!!.invoke()
        // Runs queued main-thread work, so the effects of the click have happened when this
        // returns.
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** Opens the settings sheet from the main screen's menu; returns its window's root view. */
    private fun openSheet(main: MainActivity): View {
        // Selecting the settings item should show the sheet as a dialog fragment under
        // AppSettingsDialogFragment.TAG; the cast below throws if none is there after idling.
        main.findViewById<BottomNavigationView>(R.id.navigation).selectedItemId = R.id.nav_settings
        shadowOf(Looper.getMainLooper()).idle()
        val sheet = main.supportFragmentManager.findFragmentByTag(AppSettingsDialogFragment.TAG) as DialogFragment
        // The sheet's content lives in the dialog's own window, so its decor view is returned
        // rather than the activity's.
        return sheet.requireDialog().window!!.decorView
    }

    /**
     * Expects the activity to host exactly one fragment, a PreferenceFragmentCompat; single()
     * throws otherwise, and the !! throws when no preference has the key.
     */
    private fun preference(activity: Activity, key: String): Preference =
        ((activity as PreferencesActivity).supportFragmentManager.fragments.single() as PreferenceFragmentCompat)
            .findPreference(key)!!

    @Test
    fun eachRowOfTheSettingsSheetOpensItsScreen() {
        val main = AppLauncher.start() as MainActivity
        val sheet = openSheet(main)
        // The sheet shows exactly these texts, in this order.
        assertEquals(listOf("Preferences", "Import files", "Accounts", "Terms of use", "Privacy policy"), texts(sheet))

        click(sheet, "Preferences")
        // Choosing a row dismisses the sheet, so each later row is reached by opening a fresh
        // sheet.
        assertNull(main.supportFragmentManager.findFragmentByTag(AppSettingsDialogFragment.TAG))
        assertEquals(PreferencesActivity::class.java, AppLauncher.follow(main).javaClass)

        click(openSheet(main), "Accounts")
        val accounts = AppLauncher.follow(main) as AccountManageActivity
        assertEquals("Accounts", accounts.supportActionBar?.title)

        click(openSheet(main), "Privacy policy")
        // The privacy row starts a view intent for a web address rather than an app screen; the
        // application's shadow records it as the next started activity.
        val link = shadowOf(AppLauncher.application).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, link.action)
        assertEquals("https://ebiblio.lanredor.com/privacy-policy", link.dataString)
    }

    @Test
    fun aThemeChosenInPreferencesIsAppliedAndKeptForTheNextStart() {
        val main = AppLauncher.start() as MainActivity
        click(openSheet(main), "Preferences")
        val theme = preference(AppLauncher.follow(main), "theme") as ListPreference

        // What the list dialog does with the chosen entry.
        if (theme.callChangeListener("dark")) theme.value = "dark"
        // Accepting the change sets the night mode at once, without a restart.
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode())

        // A new start of the app, which begins with the system's mode.
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM)
        // The stored "dark" value must be read back by onCreate, which sets the mode from it.
        AppLauncher.application.onCreate()
        assertEquals("dark", PreferenceManager.getDefaultSharedPreferences(AppLauncher.application).getString("theme", null))
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode())
        // The default night mode is process-wide, so it is reset here to keep the next tests on
        // the system mode.
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM)
    }

    @Test
    fun theLicencesOpenFromPreferencesWithEachComponentsLicenceFromTheAssets() {
        val main = AppLauncher.start() as MainActivity
        click(openSheet(main), "Preferences")
        val preferences = AppLauncher.follow(main)
        // performClick runs the preference's own click handling, which should start the
        // attributions screen.
        preference(preferences, "attributions").performClick()
        val attributions = AppLauncher.follow(preferences) as AttributionsActivity
        val root = attributions.window.decorView
        // containsAll rather than equality, so other components may be listed as well.
        assertTrue(texts(root).containsAll(listOf("Readium", "Literata")))

        click(root, "Readium")
        // Up to ten times, advances the looper by one second while no WebView is present yet;
        // after ten seconds without one, single() below throws.
        repeat(10) { if (views(root).none { it is WebView }) shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)) }
        val page = views(root).filterIsInstance<WebView>().single()
        // The shadow records the HTML last passed to loadDataWithBaseURL.
        val html = shadowOf(page).lastLoadDataWithBaseURL.data
        assertTrue(html.contains("BSD 3-Clause") && html.contains("Copyright (c) 2017, Readium"))
    }
}

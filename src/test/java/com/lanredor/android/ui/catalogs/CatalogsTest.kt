/*
 * Exercises the catalogue screens against a local OPDS server that serves files from
 * src/test/resources/opds. Catalogues are added through the floating button's URL dialog, edited
 * and deleted through each row's popup menu, and opened into OPDSActivity. They are also chosen
 * from a registry feed, either directly or through the branding's Libraries source. Work runs on
 * the main looper as well as database and network threads, so list checks go through waitUntil,
 * which keeps idling the looper until its condition holds. row() only sees children bound by an
 * earlier titles() layout, and the server, database and branding are reset after each test.
 */
package com.lanredor.android.ui.catalogs

import android.app.Activity
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.WhichButton
import com.afollestad.materialdialogs.actions.getActionButton
import com.afollestad.materialdialogs.customview.getCustomView
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.lanredor.android.AppLauncher
import com.lanredor.android.R
import com.lanredor.android.ui.MainActivity
import com.lanredor.android.ui.opds.OPDSActivity
import java.io.File
import java.net.URL
import opdsserver.OpdsCatalogServer
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.readium.r2.shared.publication.Link
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowPopupMenu
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class CatalogsTest {

    /**
     * Started when JUnit creates the test instance, so each test gets its own server, which stop()
     * closes.
     */
    private val server = OpdsCatalogServer(File("src/test/resources/opds")).start()
    private val base = server.baseUrl

    @After
    fun stop() {
        server.close()
        AppLauncher.closeDatabase()
        // Restores the default branding so the JSON changed in one test does not carry into
        // others.
        useBranding(null)
    }

    private fun useBranding(json: JSONObject?) = AppLauncher.useBranding(json)

    /** Lets the main thread and the database's and network's threads run until [done] holds. */
    private fun waitUntil(done: () -> Boolean) {
        // Up to 3000 rounds with 20 ms sleeps, roughly a minute. The final assertTrue fails with
        // "timed out" if done() still does not hold.
        repeat(3000) {
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return
            Thread.sleep(20)
        }
        assertTrue("timed out", done())
    }

    private fun openCatalogs(): Activity {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        main.findViewById<BottomNavigationView>(R.id.navigation).selectedItemId = R.id.nav_catalogs
        shadowOf(Looper.getMainLooper()).idle()
        return main
    }

    private fun Activity.titles(): List<String> {
        val list = findViewById<RecyclerView>(R.id.recyclerView)
        // Laying out at 1080 × 1920 makes the RecyclerView bind its visible rows, which childCount
        // then counts.
        list.measure(0, 0)
        list.layout(0, 0, 1080, 1920)
        return (0 until list.childCount).map { list.getChildAt(it).findViewById<TextView>(R.id.tv_title).text.toString() }
    }

    private fun Activity.row(title: String): View {
        // Reads the current children without laying out, so it relies on a prior titles() call.
        // first throws if no row has the title.
        val list = findViewById<RecyclerView>(R.id.recyclerView)
        return (0 until list.childCount).map { list.getChildAt(it) }
            .first { it.findViewById<TextView>(R.id.tv_title).text == title }
    }

    /** Fills the add or edit dialog and presses OK. */
    private fun fillDialog(name: String?, url: String?) {
        val dialog = ShadowDialog.getLatestDialog() as MaterialDialog
        // A null argument leaves that field as the dialog filled it, which the edit test uses to
        // keep the URL.
        name?.let { dialog.getCustomView().findViewById<EditText>(R.id.edt_title).setText(it) }
        url?.let { dialog.getCustomView().findViewById<EditText>(R.id.edt_url).setText(it) }
        dialog.getActionButton(WhichButton.POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun Activity.addByUrl(name: String, url: String) {
        findViewById<View>(R.id.my_fab).performClick()
        findViewById<View>(R.id.tv_add_a_url).performClick()
        fillDialog(name, url)
    }

    private fun Activity.chooseFromMenu(title: String, item: Int) {
        row(title).findViewById<View>(R.id.iv_more).performClick()
        val menu = ShadowPopupMenu.getLatestPopupMenu()
        // Invokes the popup's listener directly with the chosen item, then idles the looper so the
        // handler's work runs.
        shadowOf(menu).onMenuItemClickListener.onMenuItemClick(menu.menu.findItem(item))
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun addsByNameAndUrlRefusesAnEmptyUrlEditsDeletesAndOpens() {
        val catalogs = openCatalogs()
        catalogs.addByUrl("Stand-in OPDS 1", "$base/opds1/root.atom")
        catalogs.addByUrl("Stand-in OPDS 2", "$base/opds2/feed.json")
        waitUntil { catalogs.titles() == listOf("Stand-in OPDS 1", "Stand-in OPDS 2") }

        // An empty URL is refused: a toast says so and the dialog stays open.
        catalogs.addByUrl("No address", "")
        assertEquals(catalogs.getString(R.string.url_cannot_be_empty), ShadowToast.getTextOfLatestToast())
        assertTrue((ShadowDialog.getLatestDialog() as MaterialDialog).isShowing)

        // Editing with only a new name keeps the catalogue's URL, which the later open check
        // confirms.
        catalogs.chooseFromMenu("Stand-in OPDS 1", R.id.menu_edit)
        fillDialog("Renamed OPDS 1", null)
        waitUntil { catalogs.titles() == listOf("Renamed OPDS 1", "Stand-in OPDS 2") }

        // Delete takes effect without a confirmation dialog.
        catalogs.chooseFromMenu("Stand-in OPDS 2", R.id.menu_delete)
        waitUntil { catalogs.titles() == listOf("Renamed OPDS 1") }

        catalogs.row("Renamed OPDS 1").performClick()
        // Opening may wait on background work, so the start is polled before nextStartedActivity
        // is read.
        waitUntil { shadowOf(catalogs).peekNextStartedActivity() != null }
        val opened = shadowOf(catalogs).nextStartedActivity
        assertEquals(OPDSActivity::class.java.name, opened.component!!.className)
        // The started activity gets the catalogue as a Link extra named link.
        assertEquals("$base/opds1/root.atom", opened.getParcelableExtra<Link>("link")!!.href)
    }

    @Test
    fun anAddressWithoutSchemeIsAddedAsHttp() {
        val catalogs = openCatalogs()
        catalogs.addByUrl("Stand-in OPDS 1", "${base.removePrefix("http://")}/opds1/root.atom")
        waitUntil { catalogs.titles() == listOf("Stand-in OPDS 1") }

        catalogs.chooseFromMenu("Stand-in OPDS 1", R.id.menu_edit)
        val edit = ShadowDialog.getLatestDialog() as MaterialDialog
        assertEquals("$base/opds1/root.atom", edit.getCustomView().findViewById<EditText>(R.id.edt_url).text.toString())
    }

    @Test
    fun aRegistryFeedListsItsCataloguesAndAddsTheOneChosen() {
        // Opens the registry screen directly on the server's registry.json, whose list is expected
        // to hold two entries.
        val intent = CatalogRegistryActivity.createIntent(AppLauncher.application, URL("$base/registry.json"))
        val registry = Robolectric.buildActivity(CatalogRegistryActivity::class.java, intent).setup().get()
        val list = registry.findViewById<RecyclerView>(R.id.recyclerView)
        waitUntil { list.adapter!!.itemCount == 2 }
        list.measure(0, 0)
        list.layout(0, 0, 1080, 1920)
        // Child 1 is the second entry.
        assertEquals("Stand-in OPDS 2 catalogue", list.getChildAt(1).findViewById<TextView>(R.id.title).text)

        list.getChildAt(1).performClick()
        // Tapping an entry finishes the screen with RESULT_OK, and a newly opened catalogues
        // screen then lists that entry.
        waitUntil { registry.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(registry).resultCode)

        val catalogs = openCatalogs()
        waitUntil { catalogs.titles() == listOf("Stand-in OPDS 2 catalogue") }
    }

    @Test
    fun theAddButtonsLibrariesListsTheBrandingsRegistryAndAddsTheOneTapped() {
        val branding = JSONObject(AppLauncher.application.assets.open("branding.json").bufferedReader().readText())
        // Points the second catalogue source in the branding JSON at the local registry before
        // applying the branding.
        branding.getJSONObject("features").getJSONObject("catalogs").getJSONArray("sources").getJSONObject(1).put("href", "$base/registry.json")
        useBranding(branding)
        val catalogs = openCatalogs()
        catalogs.findViewById<View>(R.id.my_fab).performClick()
        // The Libraries option in the add menu is the path that leads to the registry source set
        // above.
        AppLauncher.click(catalogs.window.decorView, catalogs.getString(R.string.libraries))
        // The catalogue browser loads the feed, and hands the registry to its screen.
        var screen = AppLauncher.follow(catalogs)
        // Each await attempt follows the activity started by the previous screen and keeps it,
        // until one is the registry screen.
        val registry = AppLauncher.await { AppLauncher.follow(screen).also { screen = it } as? CatalogRegistryActivity }

        AppLauncher.click(registry.window.decorView, "Stand-in OPDS 2 catalogue")
        AppLauncher.await { registry.isFinishing }
        waitUntil { catalogs.titles() == listOf("Stand-in OPDS 2 catalogue") }
    }
}

/*
 * Hosts the main sections as fragments, which the bottom navigation swaps into one content frame;
 * the settings item opens a sheet instead of a section. Picking files from the settings sheet runs
 * the importFiles launcher. That launcher copies each chosen document to a temporary file and
 * posts one ImportBookEvent with the resulting books.
 */
package com.lanredor.android.ui

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import app.databinding.BaseNavigationBinding
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.lanredor.android.R
import com.lanredor.android.bean.ImportBook
import com.lanredor.android.bean.event.ImportBookEvent
import com.lanredor.android.utils.FileStorage
import com.lanredor.android.widgets.AppSettingsDialogFragment
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.EventBus
import org.readium.r2.shared.util.mediatype.MediaType
import com.lanredor.android.ui.catalogs.CatalogsFragment
import com.lanredor.android.ui.bookshelf.BookshelfFragment
import com.lanredor.android.ui.home.HomeFragment

/**
 * The main screen: the app's sections in its content frame, chosen from the navigation bar, whose
 * last item opens the settings sheet.
 */
class MainActivity : AppCompatActivity() {

    private lateinit var binding: BaseNavigationBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = BaseNavigationBinding.inflate(layoutInflater)
        setContentView(binding.root)
        val navigation = findViewById<BottomNavigationView>(R.id.navigation)
        // Returning false for settings leaves the current item highlighted. For a section, the
        // result of showSection decides whether the tapped item becomes selected.
        navigation.setOnItemSelectedListener { item ->
            if (item.itemId == R.id.nav_settings) {
                showSettings()
                false
            } else {
                showSection(item.itemId)
            }
        }
        val first = navigation.menu.getItem(0).itemId
        // Runs only on a fresh start, because after recreation the fragment manager restores the
        // fragment that was shown. The sectionFor check keeps a settings item in first place from
        // opening the sheet at launch.
        if (savedInstanceState == null && sectionFor(first) != null) {
            navigation.selectedItemId = first
        }
    }

    private fun showSection(itemId: Int): Boolean {
        // Each call builds a new fragment, so a section shown again starts from a fresh instance.
        val section = sectionFor(itemId) ?: return false
        supportFragmentManager.beginTransaction()
            .replace(binding.contentLayout.id, section)
            .commit()
        return true
    }

    /** The fragment of a navigation item (res/menu/main_navigation.xml). */
    private fun sectionFor(itemId: Int): Fragment? = when (itemId) {
        R.id.nav_catalogs -> CatalogsFragment()
        R.id.nav_bookshelf -> BookshelfFragment()
        R.id.nav_home -> HomeFragment()
        else -> null
    }

    /** Opens the settings sheet, which reports back through [SettingsListener]. */
    fun showSettings() {
        AppSettingsDialogFragment().show(supportFragmentManager)
    }

    /** Copies the files the user picks and has them imported into the library. */
    private val importFiles = registerForActivityResult(ActivityResultContracts.OpenMultipleDocuments()) { uris ->
        lifecycleScope.launch {
            // Documents that fail to copy give null and are dropped. A copied file whose media
            // type cannot be determined is marked BINARY.
            val books = uris.mapNotNull { uri ->
                FileStorage(this@MainActivity).copyToTempFile(uri)?.let { file ->
                    ImportBook(ImportBook.Type.FILE, file.path, MediaType.ofFile(file) ?: MediaType.BINARY, deleteSourceFile = true)
                }
            }
            // A cancelled picker yields an empty list, and the event is still posted with no
            // books.
            EventBus.getDefault().post(ImportBookEvent(books))
        }
    }

    /**
     * An inner class, so it can reach importFiles. That launcher is registered while the activity
     * is constructed, which the result API requires before the activity starts.
     */
    inner class SettingsListener : AppSettingsDialogFragment.SettingsActionListener {
        override fun onImportFiles() {
            importFiles.launch(arrayOf("*/*"))
        }

        override fun onDismiss() {}
    }

    companion object {
        fun createIntent(context: Context) = Intent(context, MainActivity::class.java)
    }
}

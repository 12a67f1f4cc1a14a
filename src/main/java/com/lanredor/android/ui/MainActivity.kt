package com.lanredor.android.ui

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import androidx.appcompat.app.AppCompatActivity
import app.databinding.BaseNavigationBinding
import com.lanredor.android.R
import com.lanredor.android.widgets.AppSettingsDialogFragment

/** The main screen: hosts the app's sections in its content frame. */
class MainActivity : AppCompatActivity() {

    private lateinit var binding: BaseNavigationBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = BaseNavigationBinding.inflate(layoutInflater)
        setContentView(binding.root)
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_main, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean = when (item.itemId) {
        R.id.action_settings -> {
            showSettings()
            true
        }
        else -> super.onOptionsItemSelected(item)
    }

    /** Opens the settings sheet, which reports back through [SettingsListener]. */
    fun showSettings() {
        AppSettingsDialogFragment().show2(supportFragmentManager)
    }

    inner class SettingsListener : AppSettingsDialogFragment.SettingsActionListener {
        /** Importing picked files joins here once the import is in the build. */
        override fun onImportFiles() {}

        override fun onDismiss() {}
    }

    companion object {
        fun createIntent(context: Context) = Intent(context, MainActivity::class.java)
    }
}

package com.lanredor.android.ui

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import app.databinding.BaseNavigationBinding
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.lanredor.android.R
import com.lanredor.android.ui.bookshelf.BookshelfFragment

/** The main screen: the app's sections in its content frame, chosen from the navigation bar. */
class MainActivity : AppCompatActivity() {

    private lateinit var binding: BaseNavigationBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = BaseNavigationBinding.inflate(layoutInflater)
        setContentView(binding.root)
        val navigation = findViewById<BottomNavigationView>(R.id.navigation)
        navigation.setOnItemSelectedListener { item -> showSection(item.itemId) }
        if (savedInstanceState == null && navigation.menu.size() > 0) {
            navigation.selectedItemId = navigation.menu.getItem(0).itemId
        }
    }

    private fun showSection(itemId: Int): Boolean {
        val section = sectionFor(itemId) ?: return false
        supportFragmentManager.beginTransaction()
            .replace(binding.contentLayout.id, section)
            .commit()
        return true
    }

    /** The fragment of a navigation item (res/menu/main_navigation.xml). */
    private fun sectionFor(itemId: Int): Fragment? = when (itemId) {
        R.id.nav_bookshelf -> BookshelfFragment()
        else -> null
    }

    companion object {
        fun createIntent(context: Context) = Intent(context, MainActivity::class.java)
    }
}

/*
 * Holds the main screen. The bottom navigation swaps a new Home or Favorites fragment into
 * nav_host_fragment, while the Settings item starts StyleActivity and keeps the current tab. An
 * incoming "url" extra is opened in onCreate.
 */
package com.cyvelio.spanishbible.ui

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.Fragment
import com.cyvelio.spanishbible.R
import com.cyvelio.spanishbible.databinding.ActivityMainBinding
import com.cyvelio.spanishbible.style.StyleActivity
import com.cyvelio.spanishbible.ui.favorites.FavoritesFragment
import com.cyvelio.spanishbible.ui.home.HomeFragment

/** Home, Favorites and Settings behind the bottom navigation; Settings opens the reading style. */
class MainActivity : AppCompatActivity() {
    lateinit var binding: ActivityMainBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = DataBindingUtil.setContentView(this, R.layout.activity_main)

        // A notification's "url", passed on by the splash screen, opens in a browser.
        intent.getStringExtra("url")?.let { startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(it))) }

        binding.navView.setOnItemSelectedListener { item ->
            when (item.itemId) {
                R.id.navigation_home -> show(HomeFragment())
                R.id.navigation_favorites -> show(FavoritesFragment())
                R.id.navigation_settings -> startActivity(Intent(this, StyleActivity::class.java))
            }
            // Returning false for Settings leaves the previous item marked, since that choice
            // opens another screen rather than a tab.
            item.itemId != R.id.navigation_settings
        }
        // After a recreate, the fragment manager restores the shown fragment itself, so Home is
        // added only on first creation.
        if (savedInstanceState == null) show(HomeFragment())
    }

    private fun show(fragment: Fragment) {
        // replace drops whatever fragment the container holds; commit schedules the change rather
        // than applying it immediately.
        supportFragmentManager.beginTransaction().replace(R.id.nav_host_fragment, fragment).commit()
    }
}

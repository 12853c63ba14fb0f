/*
 * Shows a four-tab pager of favorite verses, bookmarks, highlights and notes, and also watches the
 * stored app settings to reset an ad state. onCreateView creates the view model and the data-bound
 * layout, and onViewCreated then fills the child fragment list, gives it to MyPagerAdapter and
 * names the tabs by position. The settings observer treats adDate as a millisecond timestamp
 * string. Once that timestamp is three or more hours old, the observer sets adStatus to 1, clears
 * adDate and writes the settings back through the view model.
 */
package com.cyvelio.spanishbible.ui.favorites

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.databinding.DataBindingUtil
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope

import com.cyvelio.spanishbible.R
import com.cyvelio.spanishbible.database.AppSettings
import com.cyvelio.spanishbible.databinding.FragmentFavoritesBinding
import com.cyvelio.spanishbible.ui.favorites.ui.BookmarksFragment
import com.cyvelio.spanishbible.ui.favorites.ui.FavoriteVersesFragment
import com.cyvelio.spanishbible.ui.favorites.ui.HighlightsFragment
import com.cyvelio.spanishbible.ui.favorites.ui.MyPagerAdapter
import com.cyvelio.spanishbible.ui.favorites.ui.NotesFragment
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator

import java.util.ArrayList
import java.util.Date
import java.util.concurrent.TimeUnit

import kotlinx.coroutines.launch

class FavoritesFragment : Fragment() {

    lateinit var binding: FragmentFavoritesBinding
    private lateinit var favoritesViewModel: FavoritesViewModel
    /**
     * The pager reads this list, so its order must match the tab titles by index.
     */
    private val fragmentList: MutableList<Fragment> = ArrayList()
    lateinit var settings: AppSettings

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        favoritesViewModel =
            ViewModelProvider(this)[FavoritesViewModel::class.java]
        binding = DataBindingUtil.inflate(
            inflater,
            R.layout.fragment_favorites, container, false
        )
        binding.lifecycleOwner = this
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The view can be rebuilt while this fragment instance lives on, and clearing first keeps
        // the tabs at four instead of adding a second set.
        fragmentList.clear()
        fragmentList.add(FavoriteVersesFragment())
        fragmentList.add(BookmarksFragment())
        fragmentList.add(HighlightsFragment())
        fragmentList.add(NotesFragment())

        val viewPager = binding.viewpager

        viewPager.adapter = MyPagerAdapter(requireActivity(), fragmentList)

        val tabLayout: TabLayout = binding.tab
        // The positions 0 to 3 map to the order the fragments were added above, so reordering one
        // side means reordering the other.
        TabLayoutMediator(tabLayout, binding.viewpager) { tab, position ->
            when (position) {
                0 -> tab.text = "Favorite Verses"
                1 -> tab.text = "Bookmarks"
                2 -> tab.text = "Highlights"
                3 -> tab.text = "Notes"
            }
        }.attach()

        // The observer is tied to viewLifecycleOwner, so it stops when the view is destroyed even
        // if the fragment is kept.
        favoritesViewModel.getSettings.observe(viewLifecycleOwner) {
            if (it != null) {
                settings = it
                val d = Date()
                val adDate = settings.adDate
                if (adDate != null) {
                    if (adDate.isNotEmpty()) {
                        // Reset the ad state once at least three hours have passed since adDate
                        val diff: Long = d.time - adDate.toLong()
                        // toHours truncates, so 10,799,999 ms becomes 2 hours and the reset waits
                        // for the full three hours.
                        val diffHours = TimeUnit.MILLISECONDS.toHours(diff)
                        if (diffHours >= 3L) {
                            // updateSettings is a suspend function and needs a coroutine to run
                            // from this callback.
                            lifecycleScope.launch {
                                settings.adStatus = 1
                                settings.adDate = ""
                                // Writing back makes the observer fire again, but adDate is now
                                // empty, so the reset branch is skipped and does not loop.
                                favoritesViewModel.updateSettings(settings)
                            }
                        }
                    }
                }
            }
        }
    }
}

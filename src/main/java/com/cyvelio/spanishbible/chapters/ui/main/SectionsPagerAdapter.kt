package com.cyvelio.spanishbible.chapters.ui.main

import android.content.Context
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

/**
 * A [FragmentPagerAdapter] that returns a fragment corresponding to
 * one of the sections/tabs/pages.
 */
class SectionsPagerAdapter (private val context: Context, fm: FragmentManager, var chapterCount:Int,var bookID:String):
    FragmentPagerAdapter(fm) {

    override fun getItem(position: Int): Fragment {
        // getItem is called to instantiate the fragment for the given page.
        return ChapterFragment.newInstance(position + 1,bookID)
    }

    override fun getPageTitle(position: Int): CharSequence? {
        // The tab title is the 1-based chapter number, e.g. page 2 shows "3".
        return "" + (position+1)
    }

    override fun getCount(): Int {
        return chapterCount
    }
}

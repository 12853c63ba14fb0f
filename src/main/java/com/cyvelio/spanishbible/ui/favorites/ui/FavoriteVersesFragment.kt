/*
 * Favorites tab: VerseListFragment's list, fed with the favorite verses.
 */
package com.cyvelio.spanishbible.ui.favorites.ui

class FavoriteVersesFragment : VerseListFragment() {
    override fun verses() = favoritesViewModel.getFavoriteVerses()
}

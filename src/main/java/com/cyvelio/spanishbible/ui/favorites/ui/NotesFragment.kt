/*
 * Notes tab: VerseListFragment's list, fed with getNotes' paged verses.
 */
package com.cyvelio.spanishbible.ui.favorites.ui

class NotesFragment : VerseListFragment() {
    override fun verses() = favoritesViewModel.getNotes()
}

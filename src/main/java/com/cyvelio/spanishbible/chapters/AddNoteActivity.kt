/*
 * Lets the user edit the note of one verse. The verse arrives as a serialized Verses in the
 * intent. Its reference, text and current comment are shown. On save, the trimmed text is written
 * back through PageViewModel.updateVerse, and the screen closes only after that suspend call
 * returns.
 */
package com.cyvelio.spanishbible.chapters

import android.os.Bundle
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.databinding.DataBindingUtil
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import com.cyvelio.spanishbible.R
import com.cyvelio.spanishbible.database.Verses
import com.cyvelio.spanishbible.databinding.ActivityAddNoteBinding
import kotlinx.coroutines.launch

/** Writes or changes the note (comment) of the verse passed as "verse". */
class AddNoteActivity : AppCompatActivity() {
    lateinit var binding: ActivityAddNoteBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = DataBindingUtil.setContentView(this, R.layout.activity_add_note)
        val pageViewModel = ViewModelProvider(this)[PageViewModel::class.java]
        // The cast throws if the "verse" extra is missing or of another type, so every caller must
        // put a Verses under that key.
        val verse = intent.getSerializableExtra("verse") as Verses
        binding.titleTxt.text = "${verse.chapterName} ${verse.chapterNum} : ${verse.verseNum}"
        binding.verseTxt.text = verse.verse
        binding.noteEdttxt.setText(verse.comment)
        binding.backBtn.setOnClickListener { onBackPressed() }
        binding.saveBtn.setOnClickListener {
            // An emptied box saves an empty string. VersesDao.getNotes skips empty comments, so
            // clearing the text removes the verse from the notes list.
            verse.comment = binding.noteEdttxt.text.toString().trim()
            lifecycleScope.launch {
                pageViewModel.updateVerse(verse)
                Toast.makeText(this@AddNoteActivity, "Note saved", Toast.LENGTH_SHORT).show()
                finish()
            }
        }
    }
}

/*
 * A bottom sheet of actions for a single verse. `newInstance` packs a `Verses` object and a type
 * string into the arguments, and `onActivityCreated` reads them back. It then sets the favorite,
 * note and highlight icons from the verse's fields and wires each button. The favorite and
 * highlight toggles change the verse in place, pass it to `PageViewModel.updateVerse` and close
 * the sheet. Copy and share build the same text from the verse fields, while other buttons open
 * activities. Error reports go through `errorDialog`, which validates a form, and
 * `submitErrorMessage`, which posts it through `APIService` behind a progress dialog.
 */
package com.cyvelio.spanishbible.chapters

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.databinding.DataBindingUtil
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope

import com.cyvelio.spanishbible.R
import com.cyvelio.spanishbible.database.Verses
import com.cyvelio.spanishbible.databinding.VerseBottomSheetBinding
import com.cyvelio.spanishbible.imageEditor.ImageEditorActivity
import com.cyvelio.spanishbible.network.APIService
import com.cyvelio.spanishbible.network.ApiUtils
import com.cyvelio.spanishbible.network.PrayerRequestsResponse
import com.bumptech.glide.Glide
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.google.android.material.textfield.TextInputLayout

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date

import kotlinx.coroutines.launch

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Must be created through `newInstance`, because `onActivityCreated` calls `requireArguments()`
 * and casts the "verses" entry to `Verses`; a missing bundle or key throws there.
 */
class VerseBottomSheetDialogFragment() : BottomSheetDialogFragment() {
    /**
     * Assigned in `onCreateView`, and every listener set in `onActivityCreated` reads it, so it
     * must not be touched before the view exists.
     */
    lateinit var binding: VerseBottomSheetBinding
    /**
     * Obtained with `ViewModelProvider(this)`, so the model is scoped to this sheet and not shared
     * with the activity that shows it.
     */
    private lateinit var pageViewModel: PageViewModel
    /**
     * Set only in `onActivityCreated`; `submitErrorMessage` uses it, so calling that method
     * earlier throws `UninitializedPropertyAccessException`.
     */
    lateinit var mAPIService: APIService


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // `attachToRoot` is false because the dialog, not this call, adds the returned root to the
        // window.
        binding = DataBindingUtil.inflate(inflater, R.layout.verse_bottom_sheet, container, false)
        pageViewModel = ViewModelProvider(this).get(PageViewModel::class.java)
        binding.lifecycleOwner = this
        // `dialog!!` assumes the fragment is shown as a dialog; adding it as a plain fragment
        // leaves `dialog` null and this line throws.
        dialog!!.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT));
        dialog!!.window?.setBackgroundDrawableResource(android.R.color.transparent);
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        val verse = requireArguments().getSerializable("verses") as Verses
        mAPIService = ApiUtils.getAPIService()
        val type = requireArguments().getString("type")
        // Any type other than "chapter", including null, shows `linearLayout5`. `INVISIBLE` hides
        // it but keeps its space in the layout.
        if (type == "chapter"){
            binding.linearLayout5.visibility = View.INVISIBLE
        } else{
            binding.linearLayout5.visibility = View.VISIBLE
        }
        binding.titleTxt.text =
            "${verse.chapterName} ${verse.chapterNum} : ${verse.verseNum}"

        // A verse counts as favorite only when the value is exactly 1, so null, 0 or any other
        // number shows the empty heart.
        if ((verse.favorite == null || verse.favorite!! != 1)){
            binding.favoriteBtn.setImageResource(R.drawable.ic_heart)
        }else{
            Glide.with(this).load(R.drawable.ic_heart_red).into(binding.favoriteBtn)
        }

        // The blue note icon needs a comment that is both non-null and non-empty; an empty string
        // looks the same as no comment.
        if(verse.comment !=null) {
            if(verse.comment!!.isNotEmpty()) {
                Glide.with(this).load(R.drawable.ic_comment_blue).into(binding.addNoteBtn)
            }else{
                binding.addNoteBtn.setImageResource(R.drawable.ic_comment)
            }
        }else{
            binding.addNoteBtn.setImageResource(R.drawable.ic_comment)
        }
        // Same rule as favorite: only a highlight value of exactly 1 shows the highlighted icon.
        if(verse.highlight!=null){
            if(verse.highlight!! ==1) {
                Glide.with(this).load(R.drawable.ic_highlighted).into(binding.highlightBtn)
            }else{
                binding.highlightBtn.setImageResource(R.drawable.ic_highlight)
            }
        }else{
            binding.highlightBtn.setImageResource(R.drawable.ic_highlight)
        }

        // The toggle decides from the verse's current field, not from the icon, so the icon and
        // the stored value flip together on each tap.
        binding.favoriteBtn.setOnClickListener {
            // Runs in `lifecycleScope`, so the work is cancelled if the fragment is destroyed
            // before it finishes.
            lifecycleScope.launch {
                try {
                    if (verse.favorite == null || verse.favorite!! != 1){
                        val date = Date()
                        Glide.with(requireActivity()).load(R.drawable.ic_heart_red).into(binding.favoriteBtn)
                        verse.favorite = 1
                        // `Date().time` is milliseconds since the epoch, stored as a decimal
                        // string; unfavoriting stores an empty string instead.
                        verse.favoriteDate = date.time.toString()
                        pageViewModel.updateVerse(verse)
                    }else{
                        Glide.with(requireActivity()).load(R.drawable.ic_heart).into(binding.favoriteBtn)
                        verse.favorite = 0
                        verse.favoriteDate = ""
                        pageViewModel.updateVerse(verse)
                    }
                }catch (e: Exception){
                    e.toString()
                }
                // The dismiss sits after the try block, so the sheet closes whether the update
                // succeeded or threw.
                dialog!!.dismiss()
            }
        }

        binding.highlightBtn.setOnClickListener {
            // The timestamp is taken at the tap, before the coroutine starts.
            val date = Date()
            lifecycleScope.launch {
                try {
                    if (verse.highlight == null || verse.highlight!! != 1) {
                        Glide.with(requireActivity()).load(R.drawable.ic_highlighted).into(binding.highlightBtn)
                        verse.highlight = 1
                        verse.highlightDate = date.time.toString()
                        pageViewModel.updateVerse(verse)
                    } else {
                        Glide.with(requireActivity()).load(R.drawable.ic_highlight).into(binding.highlightBtn)
                        verse.highlight = 0
                        verse.highlightDate = ""
                        pageViewModel.updateVerse(verse)
                    }
                }catch (e: Exception){
                    e.toString()
                }
                dialog!!.dismiss()
            }
        }

        binding.copyBtn.setOnClickListener {
            // Strips every match of the pattern in `R.string.regex` from the verse text and trims
            // it, then appends the reference. For example, book "Juan", chapter 3 and verse 16 add
            // "\n( Juan 3 : 16 )\n". `verse!!` throws if the verse text is null.
            var shareBody = verse.verse!!.replace(Regex(binding.root.context.resources.getString(R.string.regex)),"")
                .trim() + "\n( " + verse.chapterName + " " + verse.chapterNum + " : " + verse.verseNum+" )\n"
            // The English text and reference are added only when both `verseEn` and
            // `chapterNameEn` are non-null and non-empty; otherwise the shared text is Spanish
            // only.
            if(verse.verseEn !=null && verse.chapterNameEn!=null) {
                if (verse.verseEn!!.isNotEmpty() && verse.chapterNameEn!!.isNotEmpty()) {
                    shareBody += verse.verseEn!!.replace(
                        Regex(binding.root.context.resources.getString(R.string.regex)),
                        ""
                    )
                        .trim() + "\n( " + verse.chapterNameEn + " " + verse.chapterNum + " : " + verse.verseNum + " )"
                }
            }
            // Every shared text ends with the app name and the short URL from string resources.
            shareBody += "\n Shared Via *${resources.getString(R.string.app_name)} App*\n${resources.getString(R.string.shortShareUrl)}"
            val clipboard =
                requireActivity().getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
            val clip: ClipData = ClipData.newPlainText("Verse", shareBody)
            // Copy both puts the text on the clipboard and then opens the share chooser with the
            // same text.
            clipboard.setPrimaryClip(clip)
            Toast.makeText(requireActivity(), "Copied to clipboard", Toast.LENGTH_SHORT).show();
            //share
            val intent = Intent()
            intent.action = Intent.ACTION_SEND
            intent.putExtra(Intent.EXTRA_TEXT, shareBody)
            intent.type = "text/plain"
            // A null title leaves the chooser with the system's default heading.
            startActivity(Intent.createChooser(intent, null))
            dialog!!.dismiss()
        }

        binding.shareBtn.setOnClickListener {
            // Builds exactly the same text as the copy button but skips the clipboard.
            var shareBody = verse.verse!!.replace(Regex(binding.root.context.resources.getString(R.string.regex)),"")
                .trim() + "\n( " + verse.chapterName + " " + verse.chapterNum + " : " + verse.verseNum+" )\n"
            if(verse.verseEn !=null && verse.chapterNameEn!=null) {
                if (verse.verseEn!!.isNotEmpty() && verse.chapterNameEn!!.isNotEmpty()) {
                    shareBody += verse.verseEn!!.replace(
                        Regex(binding.root.context.resources.getString(R.string.regex)),
                        ""
                    )
                        .trim() + "\n( " + verse.chapterNameEn + " " + verse.chapterNum + " : " + verse.verseNum + " )"
                }
            }
            shareBody += "\n Shared Via *${resources.getString(R.string.app_name)} App*\n${resources.getString(R.string.shortShareUrl)}"
            val intent = Intent()
            intent.action = Intent.ACTION_SEND
            intent.putExtra(Intent.EXTRA_TEXT, shareBody)
            intent.type = "text/plain"
            startActivity(Intent.createChooser(intent, null))
            dialog!!.dismiss()
        }

        binding.createImgBtn.setOnClickListener {
            val i = Intent(requireActivity(), ImageEditorActivity::class.java)
            // The whole verse is passed as a `Serializable` extra under the key "verses".
            i.putExtra("verses",verse)
            startActivity(i)
            dialog!!.dismiss()
        }

        binding.openChapterBtn.setOnClickListener {
            // One tap is enough: a later tap would add another observer and open the chapter again.
            binding.openChapterBtn.isEnabled = false
            // Asks the model for the book's chapter count, keyed by `verse.id` as a string.
            val count = pageViewModel.getChapterCount(verse.id.toString())
            // Observed with `viewLifecycleOwner`, so the observer is removed when the sheet's view
            // is destroyed.
            count.observe(viewLifecycleOwner) {
                // A null count closes the sheet without opening the chapter.
                if(it!=null) {
                    val intent = Intent(requireActivity(), ChaptersActivity::class.java)
                    intent.putExtra("type", verse.testament)
                    intent.putExtra("bookId", verse.id)
                    intent.putExtra("bookName", verse.chapterName)
                    intent.putExtra("bookNameEn", verse.chapterNameEn)
                    intent.putExtra("chapterNum", verse.chapterNum)
                    // The count is passed as a string, for example 21 becomes "21".
                    intent.putExtra("chapterCount", it.toString())
                    binding.root.context.startActivity(intent)
                }
                dialog!!.dismiss()
            }
        }

        binding.reportErrorBtn.setOnClickListener {
            // The argument is the human-readable reference such as "Juan 3 : 16", not the numeric
            // id, and it reaches the server as the verse field.
            errorDialog("${verse.chapterName} ${verse.chapterNum} : ${verse.verseNum}")
        }
        binding.addNoteBtn.setOnClickListener {
            // The sheet is closed before the note screen starts, and the verse goes under the key
            // "verse".
            dialog!!.dismiss()
            val intent = Intent(requireActivity(), AddNoteActivity::class.java)
            intent.putExtra("verse",verse)
            startActivity(intent)
        }
    }
    /**
     * Shows a progress dialog, then sends the report asynchronously with the app's language string
     * and the fixed kind "error". On Android, Retrofit delivers both callbacks on the main thread,
     * so they may touch views and show toasts directly.
     */
    fun submitErrorMessage(
        name: String,
        place: String,
        email: String,
        message: String,
        verseId: String
    ) {

        val mBuilder: AlertDialog.Builder = AlertDialog.Builder(requireActivity())
        val inflate =
            requireActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val mView: View = inflate.inflate(R.layout.dialog_progress, null)
        mBuilder.setView(mView)
        // The progress dialog cannot be cancelled by the user; both callbacks dismiss it before
        // anything else.
        mBuilder.setCancelable(false)
        val dialogNew: AlertDialog = mBuilder.create()
        dialogNew.show()
        dialogNew.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        mAPIService.submitMessage(
            resources.getString(R.string.language),
            name,
            place,
            email,
            message,
            "error",
            verseId
        )
            .enqueue(object : Callback<PrayerRequestsResponse> {
                override fun onResponse(
                    call: Call<PrayerRequestsResponse>,
                    response: Response<PrayerRequestsResponse>
                ) {
                    dialogNew.dismiss()
                    // The sheet may have closed while the request was pending.
                    if (!isAdded) return

                    // `isSuccessful` means an HTTP 2xx code. Only a body status of "success" shows
                    // a toast, so any other status ends silently.
                    if (response.isSuccessful) {
                        val prayerRequestsResponse = response.body()
                        if (prayerRequestsResponse!!.status == "success") {
                            Toast.makeText(
                                requireActivity(),
                                "Message Submitted Successfully",
                                Toast.LENGTH_SHORT
                            ).show()
                        }
                    } else {
                        Toast.makeText(
                            requireActivity(),
                            "Couldn't Submit Your Message.. Please Try Again Later..",
                            Toast.LENGTH_SHORT
                        ).show()
                    }
                }

                override fun onFailure(call: Call<PrayerRequestsResponse>, t: Throwable) {
                    dialogNew.dismiss()
                    if (!isAdded) return
                    // On a timeout the message is submitted again
                    if (t.toString().contains("timeout")) {
                        Toast.makeText(requireActivity(), "Timeout", Toast.LENGTH_SHORT).show()
                        submitErrorMessage(name, place, email, message, verseId)
                    } else {
                        Toast.makeText(
                            requireActivity(),
                            "Something went wrong ... Please try again later....",
                            Toast.LENGTH_SHORT
                        ).show()
                    }
                    // Logged for every failure, timeouts included.
                    Log.e("TAG", "Unable to submit post to API.")
                }
            })
    }

    /**
     * Builds the contact form whose Submit button validates the fields and hands them to
     * `submitErrorMessage`. Cancel only closes the form.
     */
    fun errorDialog(verseId: String) {
        val mBuilder = AlertDialog.Builder(requireActivity())
        val inflate =
            requireActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val mView: View = inflate.inflate(R.layout.dialog_contact, null)
        mBuilder.setView(mView)

        val dialogNew: AlertDialog = mBuilder.create()
        dialogNew.show()
        dialogNew.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))


        val userName: EditText = mView.findViewById(R.id.report_user_name)
        val userEmail: EditText = mView.findViewById(R.id.report_user_email)
        val userPlace: EditText = mView.findViewById(R.id.report_user_place)
        val userMessage: EditText = mView.findViewById(R.id.report_txt)

        val userNameHint: TextInputLayout =
            mView.findViewById(R.id.report_user_name_hint)
        val userEmailHint: TextInputLayout =
            mView.findViewById(R.id.report_user_email_hint)
        val userPlaceHint: TextInputLayout =
            mView.findViewById(R.id.report_user_place_hint)
        val userMessageHint: TextInputLayout =
            mView.findViewById(R.id.message_hint)

        val cancelBtn: Button = mView.findViewById(R.id.cancel_btn)
        val submitBtn: Button = mView.findViewById(R.id.submit_btn)

        cancelBtn.setOnClickListener {
            dialogNew.dismiss()
        }

        submitBtn.setOnClickListener {
            var validate = true
            val calendar = Calendar.getInstance()
            val date = calendar.time
            val formattedDateDayOfWeek = SimpleDateFormat("dd MMM yyyy")
            val formattedDate = formattedDateDayOfWeek.format(date)
            val formattedTime = SimpleDateFormat("hh:mm a").format(calendar.timeInMillis)
            // `when` stops at the first failing check, so only one error is shown per tap, and
            // errors set on earlier taps are not cleared. For example, with name "A" and email
            // "x", the name passes, the email fails because its length is 1, and place and message
            // are not checked.
            when {
                userName.text.toString().isEmpty() -> {
                    userNameHint.error = "Please enter your name"
                    validate = false
                }
                // Email, place and message need only two or more characters; the email format
                // itself is not checked.
                userEmail.text.toString().length < 2 -> {
                    userEmailHint.error = "Please enter a valid email"
                    validate = false
                }
                userPlace.text.toString().length < 2 -> {
                    userPlaceHint.error = "Please enter a valid place"
                    validate = false
                }
                userMessage.text.toString().length < 2 -> {
                    userMessageHint.error = "Please enter a your request"
                    validate = false
                }
            }
            // The form closes before the request is sent, so the progress dialog takes its place.
            if (validate) {
                dialogNew.dismiss()
                submitErrorMessage(
                    userName.text.toString(),
                    userPlace.text.toString(),
                    userEmail.text.toString(),
                    userMessage.text.toString(),
                    verseId
                )
            }
        }
    }

    companion object {
        @JvmStatic
        fun newInstance(verses: Verses,type: String): VerseBottomSheetDialogFragment {
            return VerseBottomSheetDialogFragment().apply {
                arguments = Bundle().apply {
                    putSerializable("verses", verses)
                    putString("type",type)
                }
            }
        }
    }
}

/*
 * Loads the verse images for the app's language and shows them in a list. onCreate enqueues
 * getVerseImages. A "success" reply fills the list with a VerseImagesAdapter, whose rows load each
 * image with Glide, and any other outcome shows a short toast. Callbacks arrive on the main thread
 * through ApiUtils' executor, so they touch views directly.
 */
package com.cyvelio.spanishbible.verseImages

import android.os.Bundle
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.databinding.DataBindingUtil
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.cyvelio.spanishbible.R
import com.cyvelio.spanishbible.databinding.ActivityVerseImagesBinding
import com.cyvelio.spanishbible.databinding.ImageItemBinding
import com.cyvelio.spanishbible.network.ApiUtils
import com.cyvelio.spanishbible.network.VerseImage
import com.cyvelio.spanishbible.network.VerseImagesResponse
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class VerseImagesActivity : AppCompatActivity() {

    lateinit var binding: ActivityVerseImagesBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = DataBindingUtil.setContentView(this, R.layout.activity_verse_images)
        binding.backBtn.setOnClickListener {
            onBackPressed()
        }

        // The language is a string resource, so the request follows whichever resource set the
        // device selects.
        ApiUtils.getAPIService().getVerseImages(resources.getString(R.string.language))
            .enqueue(object : Callback<VerseImagesResponse> {
                override fun onResponse(call: Call<VerseImagesResponse>, response: Response<VerseImagesResponse>) {
                    val body = response.body()
                    // A null body covers both HTTP errors and empty replies. Any status other than
                    // exactly "success" counts as no images.
                    if (body != null && body.status == "success") {
                        // A success with null data gives an empty list: no rows and no toast.
                        binding.recyclerView.adapter = VerseImagesAdapter(body.data ?: emptyList())
                    } else {
                        Toast.makeText(this@VerseImagesActivity, "No images available", Toast.LENGTH_SHORT).show()
                    }
                }

                // Reached on network errors or an unparseable reply, not on HTTP error codes.
                override fun onFailure(call: Call<VerseImagesResponse>, t: Throwable) {
                    Toast.makeText(this@VerseImagesActivity, "Unable to load images", Toast.LENGTH_SHORT).show()
                }
            })
    }
}

class VerseImagesAdapter(private val images: List<VerseImage>) : RecyclerView.Adapter<VerseImagesAdapter.ViewHolder>() {
    override fun getItemCount() = images.size
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        ViewHolder(ImageItemBinding.inflate(LayoutInflater.from(parent.context), parent, false))

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // Glide is tied to the ImageView, and banner_demo shows while loading or when the URL is
        // null.
        Glide.with(holder.binding.image)
            .load(images[position].image)
            .placeholder(R.drawable.banner_demo)
            .into(holder.binding.image)
    }

    class ViewHolder(val binding: ImageItemBinding) : RecyclerView.ViewHolder(binding.root)
}

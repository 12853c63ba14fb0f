/*
 * Fetches the video list for the app's language and shows each title; tapping a row sends its URL
 * to whichever app handles ACTION_VIEW. onCreate enqueues getVideos. On a "success" reply, the
 * main-thread callback installs a VideosAdapter. For a null body, another status or a failed call,
 * it shows a short toast.
 */
package com.cyvelio.spanishbible.videos

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.databinding.DataBindingUtil
import androidx.recyclerview.widget.RecyclerView
import com.cyvelio.spanishbible.R
import com.cyvelio.spanishbible.databinding.ActivityVideoListBinding
import com.cyvelio.spanishbible.databinding.VideoItemBinding
import com.cyvelio.spanishbible.network.ApiUtils
import com.cyvelio.spanishbible.network.Video
import com.cyvelio.spanishbible.network.VideosResponse
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class VideoListActivity : AppCompatActivity() {

    lateinit var binding: ActivityVideoListBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = DataBindingUtil.setContentView(this, R.layout.activity_video_list)
        binding.backBtn.setOnClickListener {
            onBackPressed()
        }

        // Each onCreate makes a new request; no reply is kept.
        ApiUtils.getAPIService().getVideos(resources.getString(R.string.language))
            .enqueue(object : Callback<VideosResponse> {
                override fun onResponse(call: Call<VideosResponse>, response: Response<VideosResponse>) {
                    val body = response.body()
                    // body is null for HTTP errors as well as empty replies, and status must be
                    // exactly "success".
                    if (body != null && body.status == "success") {
                        // Null data becomes an empty list, so a success without videos shows no
                        // rows and no toast.
                        binding.recyclerView.adapter = VideosAdapter(body.data ?: emptyList())
                    } else {
                        Toast.makeText(this@VideoListActivity, "No videos available", Toast.LENGTH_SHORT).show()
                    }
                }

                // Only network or parse failures land here; HTTP errors reach onResponse with a
                // null body.
                override fun onFailure(call: Call<VideosResponse>, t: Throwable) {
                    Toast.makeText(this@VideoListActivity, "Unable to load videos", Toast.LENGTH_SHORT).show()
                }
            })
    }
}

class VideosAdapter(private val videos: List<Video>) : RecyclerView.Adapter<VideosAdapter.ViewHolder>() {
    override fun getItemCount() = videos.size
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        ViewHolder(VideoItemBinding.inflate(LayoutInflater.from(parent.context), parent, false))

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val video = videos[position]
        holder.binding.titleTxt.text = video.title
        // The listener captures this row's video and is set again on every bind, so a recycled row
        // opens its current URL.
        holder.binding.container.setOnClickListener {
            // Uses the clicked view's context to start the viewer.
            it.context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(video.url)))
        }
    }

    class ViewHolder(val binding: VideoItemBinding) : RecyclerView.ViewHolder(binding.root)
}

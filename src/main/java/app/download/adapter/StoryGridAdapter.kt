/*
 * Fills a grid of feed items with square thumbnails and turns a tap on a cell into that cell's
 * position for a listener. Each bind sets the camera icon's visibility, loads the item's first
 * image candidate through Glide at 250 by 250, and then sets the click listener. The item list
 * comes from the caller and is read directly, not copied.
 */
package app.download.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.teldevo.hd.free.all.videodownloader.R

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions

import app.listeners.PositionListener
import app.model.FeedItem

class StoryGridAdapter(
    private val context: Context,
    private val itemModelsList: ArrayList<FeedItem>,
    var appListItemInterface: PositionListener
) :
    RecyclerView.Adapter<StoryGridAdapter.StoryViewHolder>() {
    private var layoutInflater: LayoutInflater? = null

    override fun getItemCount(): Int {
        return itemModelsList.size
    }

    override fun onBindViewHolder(viewHolder: StoryViewHolder, i: Int) {

        val feedItem: FeedItem = itemModelsList.get(i)
        // Any exception while setting the icon or loading the image, such as an empty candidates
        // list, is caught silently, so the cell still gets its click listener.
        try {
            // Visibility is set in both branches because holders are recycled; only items whose
            // media_type equals 2 show the icon.
            if (feedItem.media_type == 2) {
                viewHolder.ivCameraIcon.visibility = View.VISIBLE
            } else {
                viewHolder.ivCameraIcon.visibility = View.GONE
            }

            // first image candidate, 250x250, into the grid cell
            Glide.with(context).load(feedItem.image_versions2.candidates[0].url)
                .apply(RequestOptions().override(250, 250))
                .into(viewHolder.iv_image)
        } catch (e: Exception) {
        }

        // This passes the index captured at bind time, not the item, so the listener must look the
        // item up in the same list this adapter holds.
        viewHolder.itemView.setOnClickListener {
            appListItemInterface.onPositionClicked(i)
        }

    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): StoryViewHolder {
        return StoryViewHolder(
            LayoutInflater.from(parent.context)
                .inflate(R.layout.layout_item_grid_stories, parent, false)
        )
    }

    inner class StoryViewHolder(itemView: View) :
        RecyclerView.ViewHolder(
            itemView
        ) {

        var iv_image: ImageView
        var tv_fileName: TextView
        var ivCameraIcon: ImageView

        init {
            iv_image = itemView.findViewById(R.id.iv_image)
            tv_fileName = itemView.findViewById(R.id.tv_fileName)
            ivCameraIcon = itemView.findViewById(R.id.ivCameraIcon)
        }
    }


}

/*
 * Feeds a ViewPager from a list of ImageModel. Each page is inflated and its image is loaded with
 * Glide; a play button is shown only for videos and starts AppWebVideoActivity with the video
 * address. The page view itself is the key object the pager tracks: it is added on instantiate and
 * removed on destroy.
 */
package com.teldevo.hd.free.all.videodownloader.app_adapters

import android.app.Activity
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.viewpager.widget.PagerAdapter

import com.bumptech.glide.Glide
import com.teldevo.hd.free.all.videodownloader.R
import com.teldevo.hd.free.all.videodownloader.app_activities.AppWebVideoActivity
import com.teldevo.hd.free.all.videodownloader.app_models.ImageModel

/**
 * One page per item: the image (a video's cover) full size, and for a video a play button that
 * opens the player on the video's URL.
 */
class AppInstaViewerPageAdapter(
    private val imageList: ArrayList<ImageModel>?,
    private val activity: Activity
) : PagerAdapter() {

    override fun getCount(): Int {
        // A null list counts as zero pages, so instantiateItem is never called then, and the !!
        // below only runs on a non-null list.
        return imageList?.size ?: 0
    }

    override fun isViewFromObject(view: View, `object`: Any): Boolean {
        // Identity comparison works because instantiateItem returns the page view itself as the
        // key.
        return view === `object`
    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val model = imageList!![position]
        val view = LayoutInflater.from(activity)
            .inflate(R.layout.layout_item_full_view_page, container, false)
        val imFullViewImage = view.findViewById<ImageView>(R.id.im_fullViewImage)
        val imPlay = view.findViewById<ImageView>(R.id.im_vpPlay)
        // For a video, imageUrl is its cover, so the page shows the still image with the play
        // button over it.
        Glide.with(activity).load(model.imageUrl).into(imFullViewImage)
        if (model.isVideo) {
            imPlay.visibility = View.VISIBLE
            imPlay.setOnClickListener {
                val intent = Intent(activity, AppWebVideoActivity::class.java)
                intent.putExtra("Model", model.videoUrl)
                activity.startActivity(intent)
            }
        } else {
            imPlay.visibility = View.GONE
        }
        container.addView(view)
        return view
    }

    override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
        // Removes the view that instantiateItem returned for this position.
        container.removeView(`object` as View)
    }
}

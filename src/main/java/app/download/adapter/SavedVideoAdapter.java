/*
 * Shows saved videos as thumbnails in a RecyclerView, with an empty row at the top and a native ad
 * after every six videos. getItemCount and getItemViewType decide which positions are spacer, ad
 * or content rows, and onCreateViewHolder inflates the matching layout and starts the ad load.
 * onBindViewHolder turns a content position into a list index, loads a thumbnail from the item's
 * path with Glide, hides the loader when loading finishes, and sends taps to the listener.
 */
package app.download.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.makeramen.roundedimageview.RoundedImageView;
import com.tuyenmonkey.mkloader.MKLoader;

import app.listeners.MediaItemTapListener;
import app.model.MediaItem;
import app.ads.AdLoader;
import app.util2.AppUtils;

import java.util.ArrayList;

public class SavedVideoAdapter extends RecyclerView.Adapter<SavedVideoAdapter.SavedVideoViewHolder>{

    public class SavedVideoViewHolder extends RecyclerView.ViewHolder{
        public RoundedImageView imageView;
        public MKLoader progressBar;
        public SavedVideoViewHolder(View itemView){
            super(itemView);

            imageView = itemView.findViewById(com.teldevo.hd.free.all.videodownloader.R.id.imageView);
            progressBar = itemView.findViewById(com.teldevo.hd.free.all.videodownloader.R.id.progressBar);
        }
    }


    /**
     * Type codes shared by getItemViewType and onCreateViewHolder; they must stay distinct.
     */
    private int TYPE_FOR_AD = 0;
    private int TYPE_FOR_CONTENT = 1;
    private int TYPE_FOR_SPACE = 2;
    private Context context;
    private ArrayList<MediaItem> list;
    private MediaItemTapListener callback;

    public SavedVideoAdapter(Context ctx, ArrayList<MediaItem> list, MediaItemTapListener callback){
        context=ctx;
        this.list=list;
        this.callback=callback;
    }

    @Override
    public int getItemCount(){
        // The list plus one spacer and one ad per full group of six: 14 videos give 14 + 2 + 1 =
        // 17 rows, with ads at positions 7 and 14.
        int itemcount = list.size();
        itemcount=itemcount+(Math.round((itemcount/6)+1));
        return itemcount;
    }

    @Override
    public int getItemViewType(int position){
        // the first row is an empty spacer
        if (position == 0){
            return TYPE_FOR_SPACE;
        }

        // every seventh row holds a native ad
        if (position%7==0){
            return TYPE_FOR_AD;
        }
        return TYPE_FOR_CONTENT;
    }

    @Override
    public void onBindViewHolder(SavedVideoViewHolder holder, int pos){

        if (pos == 0){
            return;
        }

        if (pos%7==0){
            return;
        }

        // map the adapter position to the list index, skipping spacer and ad rows
        final int iPos = pos - Math.round((pos/7)+1);
        // Position 16 maps to 16 - (2 + 1) = 13, the last of 14 videos, after the spacer and the
        // ads at 7 and 14.
        final MediaItem model=list.get(iPos);
        // The loader is hidden whether the load succeeds or fails, and returning false lets Glide
        // carry on with its normal handling.
        Glide.with(context).load(model.getImagePath()).listener(new RequestListener<Drawable>() {
            @Override
            public boolean onLoadFailed(@Nullable GlideException e, @Nullable Object model, Target<Drawable> target, boolean isFirstResource) {
                holder.progressBar.setVisibility(View.GONE);
                return false;
            }

            @Override
            public boolean onResourceReady(Drawable resource, @Nullable Object model, Target<Drawable> target, @Nullable DataSource dataSource, boolean isFirstResource) {
                holder.progressBar.setVisibility(View.GONE);
                return false;
            }
        }).into(holder.imageView);
        holder.itemView.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){
                callback.onItemClicked(model);
            }
        });

    }

    @Override
    public SavedVideoViewHolder onCreateViewHolder(ViewGroup parent, int viewType){

        View view = null;
        if (viewType == TYPE_FOR_SPACE){
            view= AppUtils.inflate(parent, com.teldevo.hd.free.all.videodownloader.R.layout.layout_empty_for_ads, parent, false);
        }else if (viewType == TYPE_FOR_CONTENT){
            view = AppUtils.inflate(parent, com.teldevo.hd.free.all.videodownloader.R.layout.layout_item_save_video, parent, false);
        }else if (viewType == TYPE_FOR_AD){
            view = AppUtils.inflate(parent, com.teldevo.hd.free.all.videodownloader.R.layout.layout_native_recycler_view_ad_layout, parent, false);
            // The ad layout's root must be a FrameLayout for this cast; the ad is requested once
            // per created holder, since ad rows are skipped when binding.
            AdLoader.loadAppAdMobNativeAd(context, (FrameLayout) view);
        }
        return new SavedVideoViewHolder(view);
    }

}

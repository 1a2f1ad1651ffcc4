/*
 * Shows saved images as thumbnails in a RecyclerView, with an empty row at the top and a native ad
 * after every six images. getItemCount and getItemViewType lay out the spacer, ad and content
 * rows, and onCreateViewHolder inflates the layout for each type and starts the ad load.
 * onBindViewHolder maps a content position back to its list index, loads the image with Glide and
 * hides the row's loader once loading ends either way. A tap sends the item to the listener.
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

import app.ads.AdLoader;
import app.listeners.MediaItemClickListener;
import app.model.MediaItem;
import app.util2.AppUtils;

import java.util.ArrayList;

public class SavedImageAdapter extends RecyclerView.Adapter<SavedImageAdapter.SavedImageViewHolder>{

    public class SavedImageViewHolder extends RecyclerView.ViewHolder{
        public RoundedImageView imageView;
        public MKLoader progressBar;
        public SavedImageViewHolder(View itemView){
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
    private MediaItemClickListener callback;



    public SavedImageAdapter(Context ctx, ArrayList<MediaItem> list, MediaItemClickListener callback){
        context=ctx;
        this.list=list;
        this.callback=callback;
    }

    @Override
    public int getItemCount(){
        // The total is the list plus one spacer and one ad per full group of six: 8 images give 8
        // + 1 + 1 = 10 rows, with the ad at position 7.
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
    public void onBindViewHolder(SavedImageViewHolder holder, int pos){

        if (pos == 0){
            return;
        }

        if (pos%7==0){
            return;
        }

        // map the adapter position to the list index, skipping spacer and ad rows
        final int iPos = pos - Math.round((pos/7)+1);
        // Position 9 maps to 9 - (1 + 1) = 7, the eighth image, after the spacer at 0 and the ad
        // at 7.
        final MediaItem model=list.get(iPos);
        // Returning false from both callbacks lets Glide go on with its normal handling of the
        // result; the loader is hidden on failure too, so it stops showing over a thumbnail that
        // failed to load.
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
            public void onClick(View arg0){
                callback.onItemClicked(model);
            }
        });

    }

    @Override
    public SavedImageViewHolder onCreateViewHolder(ViewGroup parent, int viewType){

        View view = null;
        if (viewType == TYPE_FOR_SPACE){
           view= AppUtils.inflate(parent, com.teldevo.hd.free.all.videodownloader.R.layout.layout_empty_for_ads, parent, false);
        }else if (viewType == TYPE_FOR_CONTENT){
            view = AppUtils.inflate(parent, com.teldevo.hd.free.all.videodownloader.R.layout.layout_item_save_image, parent, false);
        }else if (viewType == TYPE_FOR_AD){
           view = AppUtils.inflate(parent, com.teldevo.hd.free.all.videodownloader.R.layout.layout_native_recycler_view_ad_layout, parent, false);
            // The ad layout's root must be a FrameLayout for this cast; the ad is requested when
            // the holder is created, because ad rows return early from binding.
            AdLoader.loadAppAdMobNativeAd(context, (FrameLayout) view);
        }

        return new SavedImageViewHolder(view);
    }

}

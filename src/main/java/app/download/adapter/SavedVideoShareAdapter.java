/*
 * Shows saved videos as thumbnails in a RecyclerView, with an empty row at the top and a native ad
 * after every six videos. Each video row has buttons to share the file through the system chooser
 * or directly to the com.whatsapp package. getItemCount and getItemViewType lay out the rows, and
 * onCreateViewHolder inflates each type's layout and starts the ad load. onBindViewHolder maps
 * content positions to list indices, loads the thumbnail and wires the row tap and both share
 * buttons. Sharing wraps the video file in a FileProvider content URI and reports no failure to
 * the user.
 */
package app.download.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.Nullable;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.makeramen.roundedimageview.RoundedImageView;
import com.tuyenmonkey.mkloader.MKLoader;

import app.ads.AdLoader;
import app.listeners.MediaItemSelectListener;
import app.model.MediaItem;
import app.util2.AppUtils;

import java.io.File;
import java.util.ArrayList;

public class SavedVideoShareAdapter extends RecyclerView.Adapter<SavedVideoShareAdapter.SavedVideoShareViewHolder>{

    public class SavedVideoShareViewHolder extends RecyclerView.ViewHolder{
        public RoundedImageView imageView;
        public MKLoader progressBar;
        public ImageView shareBtn;
        public ImageView shareWhatsBtn;


        public SavedVideoShareViewHolder(View itemView){
            super(itemView);

            imageView = itemView.findViewById(com.teldevo.hd.free.all.videodownloader.R.id.imageView);
            progressBar = itemView.findViewById(com.teldevo.hd.free.all.videodownloader.R.id.progressBar);
            shareBtn = itemView.findViewById(com.teldevo.hd.free.all.videodownloader.R.id.shareBtn);
            shareWhatsBtn = itemView.findViewById(com.teldevo.hd.free.all.videodownloader.R.id.shareWhatsBtn);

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
    private MediaItemSelectListener callback;

    public SavedVideoShareAdapter(Context ctx, ArrayList<MediaItem> list, MediaItemSelectListener callback){
        context=ctx;
        this.list=list;
        this.callback=callback;
    }

    private void shareToAllApps(File file){

        try {

            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.putExtra(Intent.EXTRA_STREAM,FileProvider.getUriForFile(context, "com.teldevo.hd.free.all.videodownloader", file));
            intent.setType("video/*");
            context.startActivity(Intent.createChooser(intent, "Share Video using Using"));

        }catch (Exception ex){


        }

    }

    /**
     * The same share with the target fixed to com.whatsapp by setPackage and no chooser; if that
     * package cannot take the intent, startActivity throws and the attempt ends quietly.
     */
    private void shareToWhatsApp(File file){
        try {

            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.putExtra(Intent.EXTRA_STREAM,FileProvider.getUriForFile(context, "com.teldevo.hd.free.all.videodownloader", file));
            intent.setPackage("com.whatsapp");
            intent.setType("video/*");
            context.startActivity(intent);

        }catch (Exception ex){


        }
    }

    @Override
    public int getItemCount(){
        // With fewer than six videos there are no ad rows: 3 videos give 3 + 0 + 1 = 4 rows, the
        // spacer plus three content rows.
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
    public void onBindViewHolder(SavedVideoShareViewHolder holder, int pos){

        if (pos == 0){
            return;
        }

        if (pos%7==0){
            return;
        }


        // map the adapter position to the list index, skipping spacer and ad rows
        int iPos = pos - Math.round((pos/7)+1);
        // Position 3 maps to 3 - (0 + 1) = 2, the third video, since only the spacer sits before
        // it.
        final MediaItem model=list.get(iPos);
        // Both callbacks hide the loader and return false, so Glide still finishes its normal
        // handling of the result.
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

        // The share buttons rebuild a File from the item's path; if that path is outside the
        // FileProvider's configured directories, getUriForFile throws and nothing is shared.
        holder.shareBtn.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View arg0){
                shareToAllApps(new File(model.getImagePath()));
            }
        });

        holder.shareWhatsBtn.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View arg0){
               shareToWhatsApp(new File(model.getImagePath()));
            }
        });

    }

    @Override
    public SavedVideoShareViewHolder onCreateViewHolder(ViewGroup parent, int viewType){

        View view = null;
        if (viewType == TYPE_FOR_SPACE){
            view= AppUtils.inflate(parent, com.teldevo.hd.free.all.videodownloader.R.layout.layout_empty_for_ads, parent, false);
        }else if (viewType == TYPE_FOR_CONTENT){
            view = AppUtils.inflate(parent, com.teldevo.hd.free.all.videodownloader.R.layout.layout_item_saved_video, parent, false);
        }else if (viewType == TYPE_FOR_AD){
            view = AppUtils.inflate(parent, com.teldevo.hd.free.all.videodownloader.R.layout.layout_native_recycler_view_ad_layout, parent, false);
            // The ad layout's root must be a FrameLayout for this cast; the ad loads once per
            // created holder, because ad rows return early from binding.
            AdLoader.loadAppAdMobNativeAd(context, (FrameLayout) view);
        }

        return new SavedVideoShareViewHolder(view);
    }

}

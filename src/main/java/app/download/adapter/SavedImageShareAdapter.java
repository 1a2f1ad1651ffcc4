/*
 * Shows saved images as thumbnails in a RecyclerView, with an empty row at the top and a native ad
 * after every six images. Each image row has two buttons: one shares the file through the system
 * chooser, the other sends it straight to the com.whatsapp package. getItemCount and
 * getItemViewType lay out the rows, and onCreateViewHolder inflates each type's layout and starts
 * the ad load. onBindViewHolder maps content positions to list indices, loads the thumbnail, and
 * wires the row tap and both share buttons, each of which hands a FileProvider content URI for the
 * image file to another app.
 */
package app.download.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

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
import app.listeners.SavedImageShareClickListener;
import app.model.MediaItem;
import app.util2.AppUtils;

import java.io.File;
import java.util.ArrayList;

public class SavedImageShareAdapter extends RecyclerView.Adapter<SavedImageShareAdapter.SavedImageShareViewHolder>{

    /**
     * The buttons exist only in the content layout; spacer and ad rows never reach the binding
     * code that uses them.
     */
    public class SavedImageShareViewHolder extends RecyclerView.ViewHolder{
        public RoundedImageView imageView;
        public MKLoader progressBar;
        public ImageView shareBtn;
        public ImageView shareWhatsBtn;
        public SavedImageShareViewHolder(View itemView){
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
    private SavedImageShareClickListener callback;



    public SavedImageShareAdapter(Context ctx, ArrayList<MediaItem> list, SavedImageShareClickListener callback){
        context=ctx;
        this.list=list;
        this.callback=callback;
    }

    /**
     * The authority string must equal the FileProvider authority declared for the app, or
     * getUriForFile throws. Any failure is told in a toast.
     */
    private void shareToAllApps(File file){

        try {

            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.putExtra(Intent.EXTRA_STREAM,FileProvider.getUriForFile(context, "com.teldevo.hd.free.all.videodownloader", file));
            intent.setType("image/*");
            context.startActivity(Intent.createChooser(intent, "Share Image using Using"));

        }catch (Exception ex){
            ex.printStackTrace();
            Toast.makeText(context, "Cannot share this image.", Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * setPackage limits delivery to that one package. If it is not installed, startActivity
     * throws, and the catch tells it in a toast.
     */
    private void shareToWhatsApp(File file){

        try {

            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.putExtra(Intent.EXTRA_STREAM,FileProvider.getUriForFile(context, "com.teldevo.hd.free.all.videodownloader", file));
            intent.setPackage("com.whatsapp");
            intent.setType("image/*");
            // No chooser is used here because the target package is already fixed.
            context.startActivity(intent);

        }catch (Exception ex){
            ex.printStackTrace();
            Toast.makeText(context, "Cannot share this image.", Toast.LENGTH_SHORT).show();
        }

    }

    @Override
    public int getItemCount(){
        // One spacer plus one ad per full group of six: 20 images give 20 + 3 + 1 = 24 rows, with
        // ads at positions 7, 14 and 21.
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
    public void onBindViewHolder(SavedImageShareViewHolder holder, int pos){

        if (pos == 0){
            return;
        }

        if (pos%7==0){
            return;
        }

        // map the adapter position to the list index, skipping spacer and ad rows
        int iPos = pos - Math.round((pos/7)+1);
        // Position 22 maps to 22 - (3 + 1) = 18, the nineteenth image, after the spacer and the
        // ads at 7, 14 and 21.
        final MediaItem model=list.get(iPos);
        // Both callbacks hide the loader and return false, which leaves Glide to finish its normal
        // handling of success or failure.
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

        // Both share buttons build a File from the same path Glide loaded; that path must lie
        // under a directory configured for the FileProvider, or getUriForFile throws and the
        // helper shows its toast.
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
    public SavedImageShareViewHolder onCreateViewHolder(ViewGroup parent, int viewType){

        View view = null;
        if (viewType == TYPE_FOR_SPACE){
            view= AppUtils.inflate(parent, com.teldevo.hd.free.all.videodownloader.R.layout.layout_empty_for_ads, parent, false);
        }else if (viewType == TYPE_FOR_CONTENT){
            view = AppUtils.inflate(parent, com.teldevo.hd.free.all.videodownloader.R.layout.layout_item_saved_image, parent, false);
        }else if (viewType == TYPE_FOR_AD){
            view = AppUtils.inflate(parent, com.teldevo.hd.free.all.videodownloader.R.layout.layout_native_recycler_view_ad_layout, parent, false);
            // The ad layout's root must be a FrameLayout for this cast; the ad loads once per
            // created holder, since ad rows skip binding.
            AdLoader.loadAppAdMobNativeAd(context, (FrameLayout) view);
        }

        return new SavedImageShareViewHolder(view);
    }

}

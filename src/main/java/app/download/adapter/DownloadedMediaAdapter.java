/*
 * Lists downloaded media files in a RecyclerView, with a blank row first and a native ad row after
 * every six items. getItemCount adds those extra rows to the list size, getItemViewType tags each
 * position, and onCreateViewHolder inflates the matching layout and starts the ad load.
 * onBindViewHolder maps each content position back to a list index and shows the thumbnail, file
 * name, modified date and size. A tap on a content row passes the item and its list index to the
 * listener.
 */
package app.download.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.makeramen.roundedimageview.RoundedImageView;
import com.teldevo.hd.free.all.videodownloader.R;

import app.ads.AdLoader;
import app.listeners.ItemClickListener;
import app.model.MediaItem;
import app.util2.AppUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class DownloadedMediaAdapter extends RecyclerView.Adapter<DownloadedMediaAdapter.DownloadedMediaViewHolder>{

    public class DownloadedMediaViewHolder extends RecyclerView.ViewHolder{
        public RoundedImageView imageView;
        public TextView tvItemName;
        public TextView tvItemDate;
        public TextView tvItemSize;
        public ImageView playBtn;
        public DownloadedMediaViewHolder(View itemView){
            super(itemView);

            imageView = itemView.findViewById(R.id.imageView);
            tvItemName = itemView.findViewById(R.id.tvItemName);
            tvItemDate = itemView.findViewById(R.id.tvItemDate);
            tvItemSize = itemView.findViewById(R.id.tvItemSize);
            playBtn = itemView.findViewById(R.id.playBtn);
        }
    }



    private Context context;
    private ArrayList<MediaItem> list;
    private ItemClickListener callback;
    /**
     * View-type codes returned by getItemViewType and matched in onCreateViewHolder; the three
     * values must stay distinct.
     */
    private int ITEM_AD_TYPE = 0;
    private int ITEM_CONTENT_TYPE = 1;
    private int ITEM_EMPTY_TYPE = 2;

    public DownloadedMediaAdapter(Context ctx, ArrayList<MediaItem> list, ItemClickListener callback){
        context=ctx;
        this.list=list;
        this.callback=callback;
    }

    @Override
    public int getItemCount(){
        // One ad row per full group of six items, plus the spacer: 12 items give 12 + 2 + 1 = 15
        // rows with ads at positions 7 and 14, and an empty list gives only the spacer row.
        int itemcount = list.size();
        itemcount=itemcount+(Math.round((itemcount/6)+1));

        return itemcount;
    }

    @Override
    public int getItemViewType(int position){

        // the first row is an empty spacer
        if (position==0){
            return ITEM_EMPTY_TYPE;
        }

        // every seventh row holds a native ad
        if (position%7==0){
            return ITEM_AD_TYPE;
        }

        return ITEM_CONTENT_TYPE;
    }

    @Override
    public void onBindViewHolder(DownloadedMediaViewHolder holder, int pos){

        // Spacer and ad rows have nothing to bind, and their layouts lack the views the holder
        // looks up.
        if (pos==0){
            return;
        }

        if (pos%7==0){
            return;
        }

        // map the adapter position to the list index, skipping spacer and ad rows
        int iPos = pos - Math.round((pos/7)+1);

        // Position 13 gives 13 - (1 + 1) = 11, the twelfth item, after the spacer at 0 and the ad
        // at 7.
        final MediaItem model = list.get(iPos);
        File file=new File(model.getImagePath());

        Glide.with(context).load(model.getImagePath()).into(holder.imageView);
        holder.tvItemName.setText(file.getName());
        final Date date = new Date(file.lastModified());
        final SimpleDateFormat formatter = new SimpleDateFormat("dd-MM-yyyy", Locale.getDefault());
        holder.tvItemDate.setText(formatter.format(date));
        // The size is kept in whole kilobytes and then scaled by integer division, so 1536 KB
        // shows as 1 MB; at 1024*1024*1024 KB or more no branch matches and the text stays empty.
        final int fileSize = Integer.parseInt(String.valueOf(file.length()/1024));
        String strFileSize="";
        if (fileSize<1024){
            strFileSize=fileSize+" KB";
        }else if (fileSize<(1024*1024)){
            strFileSize=(fileSize/1024)+" MB";
        }else if (fileSize<(1024*1024*1024)){
            strFileSize = (fileSize/(1024*1024)) + " GB";
        }

        holder.tvItemSize.setText(strFileSize);
        // Visibility is set both ways because holders are reused, so a video row's play icon does
        // not carry over to an image row.
        if (model.isVideo()){
            holder.playBtn.setVisibility(View.VISIBLE);
        }else{
            holder.playBtn.setVisibility(View.GONE);
        }


        holder.itemView.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){
                // iPos is the index into the list, not the adapter position.
                callback.onItemClicked(model, iPos);
            }
        });
    }



    @Override
    public DownloadedMediaViewHolder onCreateViewHolder(ViewGroup parent, int viewType){

        View view=null;

        if (viewType==ITEM_EMPTY_TYPE){
            view = AppUtils.inflate(parent, R.layout.layout_empty_for_ads, parent, false);
        }else if (viewType==ITEM_CONTENT_TYPE){
            view=AppUtils.inflate(parent, R.layout.layout_item_downloaded_videos, parent, false);
        }else if (viewType==ITEM_AD_TYPE){
            view = AppUtils.inflate(parent, R.layout.layout_native_recycler_view_ad_layout, parent, false);
            // The ad layout's root must be a FrameLayout for this cast; the ad loads once per
            // created holder, since binding skips ad rows.
            AdLoader.loadAppAdMobNativeAd(context, (FrameLayout) view);
        }

        return new DownloadedMediaViewHolder(view);
    }

}

/*
 * Lists platform categories as rows of an icon and a name, one row per list entry, with no spacer
 * or ad rows. onCreateViewHolder inflates the row layout, onBindViewHolder fills it from the
 * matching CategoryItem, and a tap hands that item to the listener.
 */
package app.download.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.teldevo.hd.free.all.videodownloader.R;

import app.listeners.CategoryClickListener;
import app.model.CategoryItem;
import app.util2.AppUtils;

import java.util.ArrayList;

public class PlatformAdapter extends RecyclerView.Adapter<PlatformAdapter.PlatformViewHolder> {

    public class PlatformViewHolder extends RecyclerView.ViewHolder {

        public TextView tvItemName;
        public ImageView ivItemIcon;


        public PlatformViewHolder(View itemView) {
            super(itemView);

            ivItemIcon = itemView.findViewById(R.id.ivItemIcon);
            tvItemName = itemView.findViewById(R.id.tvItemName);

        }
    }



    private Context context;
    private ArrayList<CategoryItem> list;
    private CategoryClickListener callback;

    public PlatformAdapter(Context ctx, ArrayList<CategoryItem> list, CategoryClickListener callback ){
        context = ctx;
        this.list=list;
        this.callback=callback;
    }


    @Override
    public int getItemCount(){
        // Positions map one to one onto list indices, so the count is the list size and an empty
        // list shows no rows.
        return list.size();
    }

    @Override
    public void onBindViewHolder(PlatformViewHolder holder, int pos){
        final CategoryItem model=list.get(pos);
        holder.tvItemName.setText(model.getItemName());
        Glide.with(context).load(model.getItemIcon()).into(holder.ivItemIcon);
        // A fresh listener is set on every bind because holders are reused; it captures the item
        // for the position being bound.
        holder.itemView.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){
                callback.onItemClicked(model);
            }
        });
    }

    @Override
    public PlatformViewHolder onCreateViewHolder(ViewGroup parent, int viewType){

        View view = AppUtils.inflate(parent, R.layout.layout_item_platform_item, parent, false);

        return new PlatformViewHolder(view);
    }

}

/*
 * Shows a list of FolderItem entries in a RecyclerView, one row per item with a Glide-loaded
 * image, the folder name and its file count, and reports row taps to a FolderClickListener. The
 * adapter keeps a reference to the list it was given rather than a copy, so whoever changes that
 * list must also call a notify method.
 */
package app.download.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.teldevo.hd.free.all.videodownloader.R;

import app.listeners.FolderClickListener;
import app.model.FolderItem;

import app.util2.AppUtils;
import com.bumptech.glide.Glide;

import java.util.ArrayList;

public class CleanerAdapter extends RecyclerView.Adapter<CleanerAdapter.CleanerItemHolder> {
    private FolderClickListener callback;
    private Context context;
    private ArrayList<FolderItem> list;

    public CleanerAdapter(Context context, ArrayList<FolderItem> arrayList, FolderClickListener folderClickListener) {
        this.context = context;
        this.list = arrayList;
        this.callback = folderClickListener;
    }

    @Override
    public CleanerItemHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // Every row uses this one layout, since getItemViewType is not overridden.
        return new CleanerItemHolder(AppUtils.inflate(viewGroup, R.layout.layout_item_cleaner_rv, viewGroup, false));
    }

    @Override
    public int getItemCount() {
        return this.list.size();
    }

    @Override
    public void onBindViewHolder(CleanerItemHolder cleanerItemHolder, int position) {
        final FolderItem folderItem = list.get(position);
        Glide.with(context).load(folderItem.getItemImage()).into(cleanerItemHolder.ivItem);
        cleanerItemHolder.tvItem.setText(folderItem.getItemName());
        // The label is the count followed by " Files", so 12 becomes "12 Files".
        cleanerItemHolder.tvItem2.setText(folderItem.getItemTotalFiles() + " Files");
        // The listener is replaced on every bind, so a recycled row reports the item and position
        // from its latest bind; position is the value passed to this call and is not looked up
        // again at click time.
        cleanerItemHolder.itemView.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        callback.onItemClicked(folderItem, position);
                    }
                });
    }

    public class CleanerItemHolder extends RecyclerView.ViewHolder {
        public ImageView ivItem;
        public TextView tvItem;
        public TextView tvItem2;

        public CleanerItemHolder(View view) {
            super(view);
            this.ivItem = view.findViewById(R.id.ivItem);
            this.tvItem = view.findViewById(R.id.tvItem);
            this.tvItem2 = view.findViewById(R.id.tvItem2);
        }
    }
}

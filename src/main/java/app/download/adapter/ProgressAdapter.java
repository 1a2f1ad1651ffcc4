/*
 * While attached to a RecyclerView, a self-reposting runnable on the main handler calls
 * refreshProgress every 1000 ms, starting right after attachment and stopping on detachment.
 * refreshProgress queries each item by its download id, stores progress and running state in the
 * item, removes ended items, redraws and reports the shortened list to the callback. The cancel
 * button removes that download from DownloadManager and from the list, then reports the list. The
 * list is the caller's own object, changed in place.
 */
package app.download.adapter;

import android.app.DownloadManager;
import android.content.Context;
import android.database.Cursor;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.teldevo.hd.free.all.videodownloader.R;

import app.listeners.DownloadListener;
import app.model.DownloadItem;

import java.util.ArrayList;

/**
 * Lists the downloads of the shared list with the progress DownloadManager reports for them. While
 * attached it polls DownloadManager once a second; a download that has ended (or is gone) leaves
 * the list and is reported as finished, a cancelled one is removed from DownloadManager and the
 * list.
 */
public class ProgressAdapter extends RecyclerView.Adapter<ProgressAdapter.ProgressViewHolder> {

    public class ProgressViewHolder extends RecyclerView.ViewHolder {

        public TextView tvItemName;
        public TextView tvProgress;
        public ProgressBar progressBar;
        public Button bCancel;

        public ProgressViewHolder(View itemView) {
            super(itemView);

            tvItemName = itemView.findViewById(R.id.tvItemName);
            tvProgress = itemView.findViewById(R.id.tvProgress);
            progressBar = itemView.findViewById(R.id.progressBar);
            bCancel = itemView.findViewById(R.id.bCancel);
        }
    }

    private Context context;
    private ArrayList<DownloadItem> list;
    private DownloadListener callback;
    private DownloadManager manager;
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Posts itself again after each refresh; removeCallbacks in onDetachedFromRecyclerView is the
     * only thing that ends the cycle.
     */
    private final Runnable refresher = new Runnable() {
        @Override
        public void run() {
            refreshProgress();
            handler.postDelayed(this, 1000);
        }
    };

    public ProgressAdapter(Context ctx, ArrayList<DownloadItem> list, DownloadListener callback) {
        context = ctx;
        this.list = list;
        this.callback = callback;
        manager = (DownloadManager) ctx.getSystemService(Context.DOWNLOAD_SERVICE);
    }

    /**
     * Reads each item's state from DownloadManager; ended downloads are dropped and reported.
     */
    private void refreshProgress() {
        boolean finished = false;
        // Runs from the end so that removing index i does not shift the items still to be visited.
        for (int i = list.size() - 1; i >= 0; i--) {
            DownloadItem item = list.get(i);
            Cursor cursor = manager.query(new DownloadManager.Query().setFilterById(item.getItemId()));
            // Stays failed when DownloadManager returns no row for the id, so a download removed
            // elsewhere also leaves the list.
            int status = DownloadManager.STATUS_FAILED;
            if (cursor != null && cursor.moveToFirst()) {
                status = cursor.getInt(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_STATUS));
                long soFar = cursor.getLong(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
                long total = cursor.getLong(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
                // Percentage from bytes: 2,500,000 of 10,000,000 gives 25; a total of zero or
                // below gives 0.
                item.setItemProgress(total > 0 ? (int) (soFar * 100 / total) : 0);
                item.setItemDownloading(status == DownloadManager.STATUS_RUNNING);
            }
            if (cursor != null) {
                cursor.close();
            }
            // Pending, paused and running downloads stay in the list; successful and failed ones
            // are removed.
            if (status == DownloadManager.STATUS_SUCCESSFUL || status == DownloadManager.STATUS_FAILED) {
                list.remove(i);
                finished = true;
            }
        }
        // Redraws on every tick, even when nothing changed, so progress text updates.
        notifyDataSetChanged();
        if (finished) {
            // Called once per tick at most, however many items ended, with the list after all
            // removals.
            callback.onDownloadingFinished(list);
        }
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        handler.post(refresher);
    }

    @Override
    public void onDetachedFromRecyclerView(@NonNull RecyclerView recyclerView) {
        handler.removeCallbacks(refresher);
        super.onDetachedFromRecyclerView(recyclerView);
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    @Override
    public void onBindViewHolder(ProgressViewHolder holder, int pos) {
        // The item object is captured, so cancel removes that download even if its position has
        // changed since binding.
        final DownloadItem model = list.get(pos);
        holder.tvItemName.setText(model.getItemName());
        holder.progressBar.setProgress(model.getItemProgress());
        holder.tvProgress.setText(model.getItemProgress() + "%");
        holder.bCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                manager.remove(model.getItemId());
                list.remove(model);
                notifyDataSetChanged();
                callback.onDownloadingCancelled(list);
            }
        });
    }

    @Override
    public ProgressViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(context).inflate(R.layout.layout_item_download_progress, parent, false);

        return new ProgressViewHolder(view);
    }

}

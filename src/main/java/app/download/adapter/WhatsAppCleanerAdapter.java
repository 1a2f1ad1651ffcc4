/*
 * Shows FileItem entries in a RecyclerView as rows the user can select, with a blank first row and
 * native ad rows placed among the files. A tap on a row or its checkbox flips the item's selected
 * flag, which is stored on the FileItem itself and so is seen by any other holder of the list. The
 * row count, the view type choice and the position-to-index step in onBindViewHolder rely on the
 * same layout rule and have to be edited together.
 */
package app.download.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.teldevo.hd.free.all.videodownloader.R;
import com.teldevo.hd.free.all.videodownloader.app_activities.AppWhatsAppCleanerListActivity;

import app.ads.AdLoader;
import app.model.FileItem;

import app.util2.AppUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestListener;

import java.util.ArrayList;

import net.igenius.customcheckbox.CustomCheckBox;

public class WhatsAppCleanerAdapter extends RecyclerView.Adapter<WhatsAppCleanerAdapter.WhatsAppItemHolder> {
    private Context context;
    /**
     * These codes link getItemViewType to the layout choice in onCreateViewHolder.
     */
    private int ITEM_AD_TYPE = 0;
    private int ITEM_CONTENT_TYPE = 1;
    private int ITEM_EMPTY_TYPE = 2;
    private ArrayList<FileItem> list;

    public WhatsAppCleanerAdapter(Context context, ArrayList<FileItem> arrayList) {
        this.context = context;
        this.list = arrayList;
    }

    @Override
    public WhatsAppItemHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view = null;
        if (viewType == this.ITEM_EMPTY_TYPE) {
            view = AppUtils.inflate(viewGroup, R.layout.layout_empty_for_ads, viewGroup, false);
        } else if (viewType == this.ITEM_CONTENT_TYPE) {
            view = AppUtils.inflate(viewGroup, R.layout.layout_item_cleaner_list_rv, viewGroup, false);
        } else if (viewType == this.ITEM_AD_TYPE) {
            view = AppUtils.inflate(viewGroup, R.layout.layout_native_recycler_view_ad_layout, viewGroup, false);
            // The native ad loads when the holder is created, not on each bind, and the cast
            // requires the ad layout's root view to be a FrameLayout.
            AdLoader.loadAppAdMobNativeAd(this.context, (FrameLayout) view);
        }
        // Spacer and ad layouts may lack the content ids, leaving null fields, which is why
        // binding skips those positions.
        return new WhatsAppItemHolder(view);
    }

    @Override
    public int getItemCount() {
        int size = this.list.size();
        // size / 6 is integer division done before rounding: 6 items give 6 + 1 + 1 = 8 rows
        // (spacer, six files, an ad at 7), and 0 items give just the spacer.
        return size + Math.round(size / 6 + 1);
    }

    // position 0 is an empty spacer, every seventh row is a native ad
    @Override
    public int getItemViewType(int position) {
        if (position == 0) {
            return this.ITEM_EMPTY_TYPE;
        }
        return (position % 7 != 0 || position == 0) ? this.ITEM_CONTENT_TYPE : this.ITEM_AD_TYPE;
    }

    @Override
    public void onBindViewHolder(WhatsAppItemHolder whatsAppItemHolder, int position) {
        if (position == 0) {
            return;
        }
        if (position % 7 != 0 || position == 0) {
            // skip the spacer and the ad rows before this position
            int index = position - Math.round(position / 7 + 1);
            FileItem fileItem = list.get(index);
            // The placeholder id is read from the WhatsApp list activity's companion and shown
            // while Glide loads the path.
            int placeholderDrawable = AppWhatsAppCleanerListActivity.Companion.getPlaceholderDrawable();
            Glide.with(context).load(fileItem.getItemPath())
                    .listener(
                            new RequestListener<Drawable>() {
                                @Override
                                public boolean onLoadFailed(com.bumptech.glide.load.engine.GlideException exception, Object model, com.bumptech.glide.request.target.Target<Drawable> target, boolean isFirstResource) {
                                    return false;
                                }

                                @Override
                                public boolean onResourceReady(Drawable drawable, Object model, com.bumptech.glide.request.target.Target<Drawable> target, com.bumptech.glide.load.DataSource dataSource, boolean isFirstResource) {
                                    return false;
                                }
                            })
                    .placeholder(placeholderDrawable)
                    .into(whatsAppItemHolder.ivItem);
            // The checkbox is reset from the model on each bind so a reused holder does not show
            // the previous item's state.
            if (!fileItem.isItemSelected()) {
                whatsAppItemHolder.checkBox.setChecked(false, false);
            } else {
                whatsAppItemHolder.checkBox.setChecked(true, false);
            }
            whatsAppItemHolder.tvItem.setText(fileItem.getItemName());
            int itemSize = fileItem.getItemSize();
            String str = "";
            // Sizes count in kilobytes with truncating division: 900 shows "900 KB", 5120 shows "5
            // MB", 2097152 shows "2 GB"; values of 1073741824 and up produce an empty label.
            if (itemSize < 1024) {
                str = itemSize + " KB";
            } else if (itemSize < 1048576) {
                str = (itemSize / 1024) + " MB";
            } else if (itemSize < 1073741824) {
                str = (itemSize / 1048576) + " GB";
            }
            whatsAppItemHolder.tvItem2.setText(str);
            // Tapping the row toggles selection and rebinds all rows through notifyDataSetChanged,
            // which redraws this checkbox from the new flag; return ends the first branch so the
            // flag changes only once.
            whatsAppItemHolder.itemView.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (!fileItem.isItemSelected()) {
                                Log.d("GenericLoggeR:", "Checking: ");
                                fileItem.setItemSelected(true);
                                notifyDataSetChanged();
                                return;
                            }
                            if (fileItem.isItemSelected()) {
                                Log.d("GenericLoggeR:", "Unchecking: ");
                                fileItem.setItemSelected(false);
                                notifyDataSetChanged();
                            }
                        }
                    });
            // A checkbox tap runs the same toggle, so the model and the redrawn box stay in
            // agreement.
            whatsAppItemHolder.checkBox.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (!fileItem.isItemSelected()) {
                                Log.d("GenericLoggeR:", "Checking: ");
                                fileItem.setItemSelected(true);
                                notifyDataSetChanged();
                                return;
                            }
                            if (fileItem.isItemSelected()) {
                                Log.d("GenericLoggeR:", "Unchecking: ");
                                fileItem.setItemSelected(false);
                                notifyDataSetChanged();
                            }
                        }
                    });
        }
    }

    public class WhatsAppItemHolder extends RecyclerView.ViewHolder {
        public CustomCheckBox checkBox;
        public ImageView ivItem;
        public TextView tvItem;
        public TextView tvItem2;

        public WhatsAppItemHolder(View view) {
            super(view);
            this.ivItem = view.findViewById(R.id.ivItem);
            this.tvItem = view.findViewById(R.id.tvItem);
            this.tvItem2 = view.findViewById(R.id.tvItem2);
            this.checkBox = view.findViewById(R.id.checkBox);
        }
    }
}

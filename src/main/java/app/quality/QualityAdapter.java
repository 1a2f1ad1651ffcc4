/*
 * RecyclerView adapter that shows one row per VideoFormat, titled by its format id. Taps on each
 * row's download and play icons are forwarded to an OnItemActionListener as onItemClicked and
 * onItemPlayed. The list is raw-typed and held by reference, so its size and contents are read
 * directly at bind time.
 */
package app.quality;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.teldevo.hd.free.all.videodownloader.R;

import app.video.info.VideoFormat;

import java.util.List;

public class QualityAdapter extends RecyclerView.Adapter<QualityAdapter.QualityViewHolder> {

    private Context mContext;
    private OnItemActionListener mCallBack;
    private List mList;
    private String mTag;


    public QualityAdapter(Context pContext, List pDataList, String listTag, OnItemActionListener pCallBack) {
        this.mContext = pContext;
        this.mList = pDataList;
        this.mCallBack = pCallBack;
        this.mTag = listTag;

    }

    @Override
    public QualityViewHolder onCreateViewHolder(ViewGroup viewGroup, int type) {
        return new QualityViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_quality_list, viewGroup, false));
    }

    @Override
    public void onBindViewHolder(final QualityViewHolder holder, int position) {
        // Each element is cast to VideoFormat, so a list holding any other type throws
        // ClassCastException here.
        final VideoFormat videoFormat = (VideoFormat) mList.get(position);
        holder.mTvTitle.setText(videoFormat.getFormatId());
        // The listeners are replaced on every bind because view holders are recycled. Each click
        // therefore reports the format bound at the current position, not one from an earlier
        // bind.
        holder.mImgIcDownload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A null listener is allowed, and taps are then ignored.
                if (mCallBack != null) {
                    mCallBack.onItemClicked(videoFormat);
                }
            }
        });
        holder.mImgIcPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mCallBack != null) {
                    mCallBack.onItemPlayed(videoFormat);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // With an empty list no rows are created and onBindViewHolder is never called.
        return mList.size();
    }


    public class QualityViewHolder extends RecyclerView.ViewHolder {

        public TextView mTvTitle;
        private ImageView mImgIcPlay, mImgIcDownload;
        private TextView mTvSize;

        public QualityViewHolder(View view) {
            super(view);
            mTvTitle = view.findViewById(R.id.mTvTitle);
            mTvSize = view.findViewById(R.id.mTvSize);
            mImgIcDownload = view.findViewById(R.id.mImgIcDownload);
            mImgIcPlay = view.findViewById(R.id.mImgIcPlay);

        }

    }

    /**
     * Download taps arrive as onItemClicked and play taps as onItemPlayed, each with the row's
     * VideoFormat.
     */
    public interface OnItemActionListener {
        void onItemClicked(VideoFormat item);
        void onItemPlayed(VideoFormat item);
    }

}

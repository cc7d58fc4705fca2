/*
 * Shows a list of crop-ratio choices, each a label with a ratio preview, and keeps one of them
 * marked as selected. The selection lives in the CropRatioBean items themselves. A tap or
 * resetData flags one item, clears the rest, redraws every row and then passes that item's ratio
 * to the registered listener. The list is held by reference, so the caller's beans are changed in
 * place.
 */
package com.melladex.textaddsticker.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.melladex.textaddsticker.R;
import com.melladex.textaddsticker.model.clip.CropRatioBean;
import com.melladex.textaddsticker.model.clip.CropRatioView;

import java.util.List;

public class GifCropAdapter extends RecyclerView.Adapter<GifCropAdapter.CropListHolder> {

    private final LayoutInflater mLayoutInflater;
    private Context mContext;
    private List<CropRatioBean> mCropRatioBeans;
    private OnItemClickListener mOnItemClickListener;

    public GifCropAdapter(Context context, List<CropRatioBean> cropRatioBeans) {
        mContext = context;
        mCropRatioBeans = cropRatioBeans;
        mLayoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Returns to the default state: the first item becomes the only selected one, and its ratio is
     * reported as if it had been tapped. When a listener is set, the list must hold at least one
     * item, because get(0) is read after the loop.
     */
    public void resetData() {
        if (mCropRatioBeans == null) {
            return;
        }
        for (int i = 0; i < mCropRatioBeans.size(); i++) {
            CropRatioBean cropRatioBean = mCropRatioBeans.get(i);
            if (i == 0) {
                cropRatioBean.setSelected(true);
            } else {
                cropRatioBean.setSelected(false);
            }
        }
        notifyDataSetChanged();

        if (mOnItemClickListener != null) {
            mOnItemClickListener.onClick(mCropRatioBeans.get(0).getRatio());
        }
    }

    /**
     * Receives the ratio of the item that has just become selected.
     */
    public interface OnItemClickListener {
        void onClick(float ratio);
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        mOnItemClickListener = onItemClickListener;
    }

    @NonNull
    @Override
    public CropListHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new CropListHolder(mLayoutInflater.inflate(R.layout.item_gif_clip, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull CropListHolder holder, int position) {
        final CropRatioBean cropRatioBean = mCropRatioBeans.get(position);
        final float ratio = cropRatioBean.getRatio();
        // The same selected flag goes to the label, the ratio view and the row container, so their
        // state-dependent drawables and colours switch together.
        holder.mTvItemGifClip.setSelected(cropRatioBean.isSelected());
        holder.mTvItemGifClip.setText(cropRatioBean.getDescript());
        holder.mRatioItemGifClip.setSelected(cropRatioBean.isSelected());
        holder.mRatioItemGifClip.setRatio(ratio);
        holder.mRlItemGifClip.setSelected(cropRatioBean.isSelected());

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Items are compared by identity, so two beans with equal fields are still
                // separate choices. Every row is redrawn because the row losing its selection is
                // not known here.
                for (CropRatioBean item : mCropRatioBeans) {
                    if (item == cropRatioBean) {
                        item.setSelected(true);
                    } else {
                        item.setSelected(false);
                    }
                }
                notifyDataSetChanged();

                if (mOnItemClickListener != null) {
                    // ratio was read when this row was bound, so it belongs to the bean shown at
                    // this position.
                    mOnItemClickListener.onClick(ratio);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return mCropRatioBeans.size();
    }

    public class CropListHolder extends RecyclerView.ViewHolder {
        private CropRatioView mRatioItemGifClip;
        private TextView mTvItemGifClip;
        private RelativeLayout mRlItemGifClip;

        public CropListHolder(@NonNull View itemView) {
            super(itemView);
            mRatioItemGifClip = (CropRatioView) itemView.findViewById(R.id.ratio_item_gif_clip);
            mTvItemGifClip = (TextView) itemView.findViewById(R.id.tv_item_gif_clip);
            mRlItemGifClip = (RelativeLayout) itemView.findViewById(R.id.rl_item_gif_clip);
        }
    }
}

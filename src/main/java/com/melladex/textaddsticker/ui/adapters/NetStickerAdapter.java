/*
 * Lists sticker images by path behind a fixed first row that opens a search. Position 0 is always
 * the search row (view type 1), and every later position p shows mImages.get(p - 1) (view type 0).
 * A tap on an image loads a bitmap from its path and passes position, path and bitmap to the
 * listener, while a tap on the search row calls search(). setImages swaps the whole list and
 * redraws all rows.
 */
package com.melladex.textaddsticker.ui.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.ixralio.common_library.utils.BitmapUtils;
import com.melladex.textaddsticker.R;

import java.util.ArrayList;
import java.util.List;

public class NetStickerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context mContext;
    private LayoutInflater mLayoutInflater;
    /**
     * Replaced by the constructor argument. The list must not be null, since getItemCount reads
     * its size without a check.
     */
    private List<String> mImages = new ArrayList<>();
    private OnItemClickListener mOnItemClickListener;

    public NetStickerAdapter(Context context, List<String> images) {
        mContext = context;
        mLayoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mImages = images;
    }

    public void setImages(List<String> images) {
        mImages = images;
        notifyDataSetChanged();
    }

    /**
     * onItemClick receives the adapter position, which counts the search row, so the first image
     * arrives as position 1.
     */
    public interface OnItemClickListener {
        void onItemClick(int position, String path, Bitmap bitmap);

        void search();
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        mOnItemClickListener = onItemClickListener;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == 0) {
            return new ImageStickerHolder(mLayoutInflater.inflate(R.layout.item_image_sticker, parent, false));
        }
        return new NetStickerHolder(mLayoutInflater.inflate(R.layout.item_sticker_search, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
        if (getItemViewType(position) == 0) {
            bindNormal((ImageStickerHolder) holder, position);
        } else {
            bindSearch((NetStickerHolder) holder, position);
        }
    }

    private void bindSearch(NetStickerHolder holder, int position) {
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mOnItemClickListener != null) {
                    mOnItemClickListener.search();
                }
            }
        });
    }

    private void bindNormal(ImageStickerHolder holder, final int position) {
        // Shifts past the search row: with two images the count is 3, and position 2 reads
        // mImages.get(1).
        final String path = mImages.get(position - 1);
        Glide.with(mContext).load(path).into(holder.mImgItemImageSticker);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnItemClickListener != null) {
                    // The bitmap is loaded only on tap, with 400 as the helper's size argument.
                    Bitmap bitmap = BitmapUtils.loadBitmapOnSizeForPath(mContext, path, 400);
                    mOnItemClickListener.onItemClick(position, path, bitmap);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // One extra row for the search entry, so an empty list still shows the search row.
        return mImages.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        if (position == 0) {
            return 1;
        }
        return 0;
    }

    public class ImageStickerHolder extends RecyclerView.ViewHolder {

        private ImageView mImgItemImageSticker;

        public ImageStickerHolder(@NonNull View itemView) {
            super(itemView);
            mImgItemImageSticker = (ImageView) itemView.findViewById(R.id.img_item_image_sticker);
        }
    }

    /**
     * Holds no views; the whole item view is the tap target set in bindSearch.
     */
    public class NetStickerHolder extends RecyclerView.ViewHolder {
        public NetStickerHolder(@NonNull View itemView) {
            super(itemView);
        }
    }
}

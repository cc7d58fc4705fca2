/*
 * Shows sticker images stored in the app's assets in a RecyclerView and, on tap, hands the
 * listener the position and a decoded Bitmap of that asset. Entries of the list are paths relative
 * to the assets root. Glide loads the thumbnail through the android_asset file URL, while the tap
 * decodes the asset separately through BitmapUtils.
 */
package com.melladex.textaddsticker.ui.adapters;

import android.content.Context;
import android.content.res.AssetManager;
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

import java.util.List;

public class ImageStickerAdapter extends RecyclerView.Adapter<ImageStickerAdapter.ImageStickerHolder> {

    private final AssetManager mAssets;
    private Context mContext;
    private LayoutInflater mLayoutInflater;
    private List<String> mImages;
    private OnItemClickListener mOnItemClickListener;

    public ImageStickerAdapter(Context context, List<String> images) {
        mContext = context;
        mAssets = context.getAssets();
        mLayoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mImages = images;
    }

    public interface OnItemClickListener {
        void onItemClick(int position, Bitmap image);
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        mOnItemClickListener = onItemClickListener;
    }

    @NonNull
    @Override
    public ImageStickerHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ImageStickerHolder(mLayoutInflater.inflate(R.layout.item_image_sticker, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ImageStickerHolder holder, final int position) {
        Glide.with(mContext).load("file:///android_asset/" + mImages.get(position)).into(holder.mImgItemImageSticker);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The bitmap is decoded only on tap and only when a listener is set, so binding
                // rows never costs a full decode.
                if (mOnItemClickListener != null) {
                    Bitmap assetBitmap = BitmapUtils.getAssetBitmap(mContext, mImages.get(position));
                    mOnItemClickListener.onItemClick(position, assetBitmap);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list shows no rows.
        return (mImages == null) ? 0 : mImages.size();
    }

    public class ImageStickerHolder extends RecyclerView.ViewHolder {

        private ImageView mImgItemImageSticker;

        public ImageStickerHolder(@NonNull View itemView) {
            super(itemView);
            mImgItemImageSticker = (ImageView) itemView.findViewById(R.id.img_item_image_sticker);
        }
    }
}

/*
 * Lists image filters with a name, a preview thumbnail and a selection mark, and keeps single
 * selection in the isSelected flag of each FilterEnum element. Previews are cached as PNG files
 * named after each filter under the filters folder of external files. A missing file is produced
 * by SaveFilterPreviewTask on a pool shared by all instances, from the bundled icon_filter.png
 * asset, and is then loaded with rounded corners. setSelectedIndex and item taps both rewrite
 * every flag and refresh the whole list, and a tap also passes the chosen filter to the listener.
 */
package com.melladex.textaddsticker.ui.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.request.RequestOptions;
import com.ixralio.common_library.utils.BitmapUtils;
import com.melladex.textaddsticker.R;
import com.melladex.textaddsticker.model.filter.FilterItemGenerator;
import com.melladex.textaddsticker.model.filter.SaveFilterPreviewTask;
import com.melladex.textaddsticker.utils.GlideRoundTransform;
import com.melladex.textaddsticker.utils.GlideUtils;
import com.melladex.textaddsticker.views.RoundCornerView;

import java.io.File;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class FilterAdapter extends RecyclerView.Adapter<FilterAdapter.FilterHolder> {

    private Context mContext;
    private LayoutInflater mLayoutInflater;
    /**
     * The elements carry the isSelected flag, so selection changes made here reach anyone else
     * holding the same objects.
     */
    private FilterItemGenerator.FilterEnum[] mFilters;
    /**
     * At most three previews render at the same time, on one pool for every instance, so its
     * threads do not pile up each time the screen opens.
     */
    private static final ExecutorService mExecutorService = Executors.newFixedThreadPool(3);
    private OnItemClickListener mOnItemClickListener;
    /**
     * Decoded once from assets and passed to every preview task as its input image.
     */
    private Bitmap mBitmap;

    public FilterAdapter(Context context, FilterItemGenerator.FilterEnum[] filters) {
        mContext = context;
        mFilters = filters;
        mLayoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mBitmap = BitmapUtils.getAssetBitmap(mContext, "icon_filter.png");
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mOnItemClickListener = listener;
    }

    /**
     * Matches on getFilterIndex rather than array position. An index that no filter has clears
     * every selection, and every filter sharing the index is selected.
     */
    public void setSelectedIndex(int index) {
        for (FilterItemGenerator.FilterEnum filter : mFilters) {
            if (filter.getFilterIndex() == index) {
                filter.isSelected = true;
            }else{
                filter.isSelected = false;
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public FilterHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new FilterHolder(mLayoutInflater.inflate(R.layout.item_image_filter, parent, false));
    }

    @Override
    public void onBindViewHolder(final FilterHolder holder, final int position) {
        final FilterItemGenerator.FilterEnum filter = mFilters[position];
        holder.mTvItemImageFilter.setText(filter.getFilterName());
        // Previews are cached by filter name, so a filter named X is looked up at filters/X.png
        // under the external files directory.
        String path = mContext.getExternalFilesDir("").getAbsolutePath() + "/filters/" + filter.getFilterName() + ".png";
        File file = new File(path);
        if (file.exists()) {
            RequestOptions transform = new RequestOptions().transform(new GlideRoundTransform(mContext, 4));
            GlideUtils.getInstance().loadCustomImage(mContext, path, holder.mImgItemImageFilterPreview, transform);
        } else {
            // On a cache miss, the task runs on the shared pool with the asset bitmap as its
            // argument, and its callback receives the path to display.
            SaveFilterPreviewTask task = new SaveFilterPreviewTask(filter, path, file);
            task.executeOnExecutor(mExecutorService,mBitmap);
            task.setOnSaveCallback(new SaveFilterPreviewTask.OnSaveCallback() {
                @Override
                public void call(final String path) {
                    // A holder reused for another row meanwhile keeps that row's image.
                    if (holder.getAdapterPosition() != position) return;
                    RequestOptions transform = new RequestOptions().transform(new GlideRoundTransform(mContext, 4));
                    GlideUtils.getInstance().loadCustomImage(mContext, path, holder.mImgItemImageFilterPreview, transform);
                }
            });
        }
        // 配置选中状态
        holder.mImgItemImageFilter.setSelected(filter.isSelected);
        // Both states are set on every bind, so a recycled holder never keeps a stale mark.
        if (filter.isSelected) {
            holder.mImgItemImageFilterSelected.setVisibility(View.VISIBLE);
        } else {
            holder.mImgItemImageFilterSelected.setVisibility(View.GONE);
        }

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Compares by identity, so only the tapped element ends up selected; the whole
                // list then redraws its marks.
                for (FilterItemGenerator.FilterEnum filterEnum : mFilters) {
                    if (filterEnum == filter) {
                        filterEnum.isSelected = true;
                    } else {
                        filterEnum.isSelected = false;
                    }
                }
                notifyDataSetChanged();
                // The listener is not null-checked, so it must be set before the first tap.
                mOnItemClickListener.onClick(filter);
            }
        });
    }

    @Override
    public int getItemCount() {
        if (mFilters != null) {
            return 15;
        } else {
            return 0;
        }
    }

    public class FilterHolder extends RecyclerView.ViewHolder {

        private RoundCornerView mImgItemImageFilter;

        private TextView mTvItemImageFilter;
        private ImageView mImgItemImageFilterPreview;
        private ImageView mImgItemImageFilterSelected;


        public FilterHolder(View itemView) {
            super(itemView);
            mTvItemImageFilter = (TextView) itemView.findViewById(R.id.tv_item_image_filter);
            mImgItemImageFilter = (RoundCornerView) itemView.findViewById(R.id.img_item_image_filter);
            mImgItemImageFilterPreview = (ImageView) itemView.findViewById(R.id.img_item_image_filter_preview);
            mImgItemImageFilterSelected = (ImageView) itemView.findViewById(R.id.img_item_image_filter_selected);
        }
    }

    public interface OnItemClickListener {
        void onClick(FilterItemGenerator.FilterEnum filterEnum);
    }
}

/*
 * Lists filters with their names and preview thumbnails and reports a tap by its position. Each
 * preview is cached as a PNG named after the filter under the filters folder of external files. A
 * missing one is produced by SaveFilterPreviewTask on a three-thread pool shared by all instances,
 * using the icon_filter.png asset, and is then loaded with rounded corners. No selection state is
 * kept here.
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

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.ixralio.common_library.utils.BitmapUtils;
import com.melladex.textaddsticker.R;
import com.melladex.textaddsticker.model.filter.FilterItemGenerator;
import com.melladex.textaddsticker.model.filter.SaveFilterPreviewTask;
import com.melladex.textaddsticker.utils.GlideRoundTransform;
import com.melladex.textaddsticker.utils.GlideUtils;

import java.io.File;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class FilterListAdapter extends RecyclerView.Adapter<FilterListAdapter.FilterListHolder> {

    private Context mContext;
    /**
     * May be null, in which case the list shows no rows.
     */
    private FilterItemGenerator.FilterEnum[] mFilterEnums;
    private LayoutInflater mLayoutInflater;
    private OnItemClickListener mOnItemClickListener;
    /**
     * Decoded once from assets and handed to every preview task as its input.
     */
    private Bitmap mBitmap;

    public FilterListAdapter(Context context, FilterItemGenerator.FilterEnum[] filterEnums) {
        mContext = context;
        mFilterEnums = filterEnums;
        mLayoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mBitmap = BitmapUtils.getAssetBitmap(mContext, "icon_filter.png");
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mOnItemClickListener = listener;
    }

    @Override
    public FilterListHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new FilterListHolder(mLayoutInflater.inflate(R.layout.item_activity_filter_list, parent, false));
    }

    @Override
    public void onBindViewHolder(final FilterListHolder holder, final int position) {
        FilterItemGenerator.FilterEnum filterEnum = mFilterEnums[position];
        holder.mTvItemActivityFilterList.setText(filterEnum.getFilterName());
        // A filter named X is cached at filters/X.png, so the cache check is a single exists call
        // per bind.
        String path = mContext.getExternalFilesDir("").getAbsolutePath() + "/filters/" + filterEnum.getFilterName() + ".png";
        File file = new File(path);
        if (file.exists()) {
            RequestOptions transform = new RequestOptions().transform(new GlideRoundTransform(mContext, 4));
            // The cached file is loaded through Glide directly, while the freshly rendered one
            // goes through GlideUtils; both use the same rounding transform with argument 4.
            Glide.with(mContext).load(path).apply(transform).into(holder.mImgItemFilterList);
        } else {
            // The task receives the filter, the destination path and its File, and runs on the
            // shared pool with the asset bitmap; its callback passes back the path to load.
            SaveFilterPreviewTask task = new SaveFilterPreviewTask(filterEnum, path, file);
            task.executeOnExecutor(mExecutorService,mBitmap);
            task.setOnSaveCallback(new SaveFilterPreviewTask.OnSaveCallback() {
                @Override
                public void call(final String path) {
                    // A holder reused for another row meanwhile keeps that row's image.
                    if (holder.getAdapterPosition() != position) return;
                    RequestOptions transform = new RequestOptions().transform(new GlideRoundTransform(mContext, 4));
                    GlideUtils.getInstance().loadCustomImage(mContext, path, holder.mImgItemFilterList, transform);
                }
            });
        }

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reports the position captured at bind time; the listener is not null-checked, so
                // it must be set before any tap.
                mOnItemClickListener.onClick(position);
            }
        });
    }

    @Override
    public int getItemCount() {
        return mFilterEnums == null ? 0 : mFilterEnums.length;
    }

    public class FilterListHolder extends RecyclerView.ViewHolder {

        private TextView mTvItemActivityFilterList;
        private ImageView mImgItemFilterList;

        public FilterListHolder(View itemView) {
            super(itemView);
            mTvItemActivityFilterList = (TextView) itemView.findViewById(R.id.tv_item_activity_filter_list);
            mImgItemFilterList = (ImageView) itemView.findViewById(R.id.img_item_filter_list);
        }
    }

    public interface OnItemClickListener {
        void onClick(int position);
    }

    /**
     * Up to three preview renders run in parallel, on one pool for every instance, so its threads
     * do not pile up each time the screen opens.
     */
    private static final ExecutorService mExecutorService = Executors.newFixedThreadPool(3);

}

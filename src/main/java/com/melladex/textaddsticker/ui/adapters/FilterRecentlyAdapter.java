/*
 * Shows recently used filters, held as FilterTable rows, as preview thumbnails and reports a tap
 * by filter name. Each preview is read from filters/<name>.png under external files. When that
 * file is missing, the name is matched case-insensitively against the array from setFilters to
 * find the FilterEnum that SaveFilterPreviewTask needs; the task runs on a shared three-thread
 * pool from the icon_filter.png asset. setFilters must be called before a row with a missing
 * preview binds, because that loop reads mFilters without a null check.
 */
package com.melladex.textaddsticker.ui.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.request.RequestOptions;
import com.ixralio.common_library.utils.BitmapUtils;
import com.melladex.textaddsticker.R;
import com.melladex.textaddsticker.model.filter.FilterItemGenerator;
import com.melladex.textaddsticker.model.filter.FilterTable;
import com.melladex.textaddsticker.model.filter.SaveFilterPreviewTask;
import com.melladex.textaddsticker.utils.GlideRoundTransform;
import com.melladex.textaddsticker.utils.GlideUtils;

import java.io.File;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class FilterRecentlyAdapter extends RecyclerView.Adapter<FilterRecentlyAdapter.FilterRecentlyHolder> {

    private Context mContext;
    private LayoutInflater mLayoutInflater;
    /**
     * Replaced wholesale by setRecentlyFilter; a null list gives zero rows.
     */
    private List<FilterTable> recentlyFilter;
    /** One pool for every instance, so its threads do not pile up each time the screen opens. */
    private static final ExecutorService mExecutorService = Executors.newFixedThreadPool(3);
    private OnItemClicklistener mOnItemClicklistener;
    private Bitmap mBitmap;
    /**
     * Used only to find the FilterEnum for a name whose preview is not yet on disk.
     */
    private FilterItemGenerator.FilterEnum[] mFilters;

    public FilterRecentlyAdapter(Context context, List<FilterTable> recentlyFilter) {
        mContext = context;
        this.recentlyFilter = recentlyFilter;
        mLayoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mBitmap = BitmapUtils.getAssetBitmap(mContext, "icon_filter.png");
    }

    public void setOnItemClicklistener(OnItemClicklistener listener) {
        mOnItemClicklistener = listener;
    }

    /**
     * Does not refresh the list; it only affects previews rendered at later binds.
     */
    public void setFilters(FilterItemGenerator.FilterEnum[] filters) {
        mFilters = filters;
    }

    @Override
    public FilterRecentlyHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new FilterRecentlyHolder(mLayoutInflater.inflate(R.layout.item_filter_recently, parent, false));
    }

    /**
     * The list is kept by reference, not copied, and every row redraws.
     */
    public void setRecentlyFilter(List<FilterTable> recentlyFilter) {
        this.recentlyFilter = recentlyFilter;
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(final FilterRecentlyHolder holder, final int position) {
        final FilterTable filterTable = recentlyFilter.get(position);
        String path = mContext.getExternalFilesDir("").getAbsolutePath() + "/filters/" + filterTable.getFilterName() + ".png";
        File file = new File(path);
        if (file.exists()) {
            RequestOptions transform = new RequestOptions().transform(new GlideRoundTransform(mContext, 4));
            GlideUtils.getInstance().loadCustomImage(mContext, path, holder.mImgFilterRecently, transform);
        } else {
            // Each case-insensitive name match starts its own task, so duplicate names render more
            // than once. With no match, no task starts and the image view keeps what it showed
            // before.
            for (FilterItemGenerator.FilterEnum filterEnum : mFilters) {
                if (filterEnum.getFilterName().equalsIgnoreCase(filterTable.getFilterName())) {
                    SaveFilterPreviewTask task = new SaveFilterPreviewTask(filterEnum, path, file);
                    task.executeOnExecutor(mExecutorService,mBitmap);
                    task.setOnSaveCallback(new SaveFilterPreviewTask.OnSaveCallback() {
                        @Override
                        public void call(final String path) {
                            // A holder reused for another row meanwhile keeps that row's image.
                            if (holder.getAdapterPosition() != position) return;
                            RequestOptions transform = new RequestOptions().transform(new GlideRoundTransform(mContext, 4));
                            GlideUtils.getInstance().loadCustomImage(mContext, path, holder.mImgFilterRecently, transform);
                        }
                    });
                }
            }
        }

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the stored name rather than a position, and the listener is not
                // null-checked.
                mOnItemClicklistener.onClick(filterTable.getFilterName());
            }
        });
    }

    @Override
    public int getItemCount() {
        return recentlyFilter == null ? 0 : recentlyFilter.size();
    }


    public class FilterRecentlyHolder extends RecyclerView.ViewHolder {

        private ImageView mImgFilterRecently;

        public FilterRecentlyHolder(View itemView) {
            super(itemView);
            mImgFilterRecently = (ImageView) itemView.findViewById(R.id.img_filter_recently);
        }
    }

    public interface OnItemClicklistener {
        void onClick(String name);
    }
}

/*
 * Shows a list of color swatches in a RecyclerView and marks the selected ones with a check image.
 * Selection lives in the isSelected flag of the caller's ColorPickerItem list, which the adapter
 * keeps and changes in place rather than copying. Clicking a swatch clears every flag, sets the
 * clicked item's flag, reports its position and color to the listener, then rebinds all rows.
 * setOnItemClickListener must be called before the first swatch click, since the click handler
 * calls the listener directly.
 */
package com.valdano.library.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.valdano.library.R;
import com.valdano.library.views.ColorView;

import java.util.List;

public class ColorPickerAdapter extends RecyclerView.Adapter<ColorPickerAdapter.ColorPickerHolder> {

    private Context mContext;
    private LayoutInflater mLayoutInflater;
    private List<ColorPickerItem> mColorPickerItems;
    private OnItemClickListener mOnItemClickListener;

    public ColorPickerAdapter(List<ColorPickerItem> colors, Context context) {
        mColorPickerItems = colors;
        mContext = context;
        // The inflater is taken once from the context and reused for every row created in
        // onCreateViewHolder.
        mLayoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }


    @NonNull
    @Override
    public ColorPickerHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ColorPickerHolder(mLayoutInflater.inflate(R.layout.item_dialog_color_picker, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ColorPickerHolder holder, final int position) {
        final ColorPickerItem colorPickerItem = mColorPickerItems.get(position);
        // GONE rather than INVISIBLE, so rows that are not selected take up no space for the check
        // image.
        if (colorPickerItem.isSelected) {
            holder.mImgItemDialogColorPicker.setVisibility(View.VISIBLE);
        } else {
            holder.mImgItemDialogColorPicker.setVisibility(View.GONE);
        }
        holder.mViewItemDialogColorPicker.setBackgroundColor(colorPickerItem.color);
        holder.mViewItemDialogColorPicker.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing every flag before setting one means that, after any click, exactly one
                // item is selected, even if several were selected on entry.
                for (ColorPickerItem colorPickerItem : mColorPickerItems) {
                    colorPickerItem.isSelected = false;
                }
                colorPickerItem.isSelected = true;
                // position is the value captured when this row was bound; the rebind that follows
                // installs a fresh listener with the current position.
                mOnItemClickListener.onClick(position, colorPickerItem.color);
                // A full refresh is needed because the row that was selected before also changes
                // and must hide its check image.
                ColorPickerAdapter.this.notifyDataSetChanged();
            }
        });
    }

    @Override
    public int getItemCount() {
        return mColorPickerItems.size();
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        mOnItemClickListener = onItemClickListener;
    }

    public class ColorPickerHolder extends RecyclerView.ViewHolder {
        private ColorView mViewItemDialogColorPicker;
        private ImageView mImgItemDialogColorPicker;

        public ColorPickerHolder(View itemView) {
            super(itemView);
            mViewItemDialogColorPicker = itemView.findViewById(R.id.view_item_dialog_color_picker);
            mImgItemDialogColorPicker = itemView.findViewById(R.id.img_item_dialog_color_picker);
        }
    }

    public interface OnItemClickListener {
        void onClick(int pos, int color);
    }

    /**
     * Plain mutable holder: color is a packed ARGB int passed to setBackgroundColor, and
     * isSelected is shared state written by the click handler.
     */
    public static class ColorPickerItem {
        public int color;
        public boolean isSelected;
    }
}

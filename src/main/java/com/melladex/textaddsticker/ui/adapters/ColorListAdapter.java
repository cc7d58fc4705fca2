/*
 * Feeds a palette of 20 opaque ARGB colours to a RecyclerView as circular swatches and reports
 * each tap with both the position and the colour. getDefaultColor gives the first entry, white, as
 * the starting colour.
 */
package com.melladex.textaddsticker.ui.adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.valdano.library.views.CircleColorView;
import com.melladex.textaddsticker.R;

public class ColorListAdapter extends RecyclerView.Adapter<ColorListAdapter.ColorListHolder> {

    private Context  mContext;
    private LayoutInflater mLayoutInflater;

    /**
     * Public and non-final, so callers can replace it; binding and the item count always read the
     * current array.
     */
    public int[] colors = {Color.WHITE, Color.BLACK, 0xFFF05B9D, 0xFFDEAC8B,0xFF444693,0xFF426AB2, 0xFFF25B6C, 0xFFF57921,0xFF81752D,0xFF8552A1,0xFF867892,0xFFEF4136,0xFFAD6767,0xFFAA373E,0xFF1E953F,0xFF65C295,0xFFD9D6C3,0xFFC37E00,0xFFFFD401,0xFF8F4B38};

    private OnItemClickListener mOnItemClickListener;

    public int getDefaultColor(){
        return colors[0];
    }

    public void setOnItemClickListener(OnItemClickListener listener){
        mOnItemClickListener = listener;
    }

    public ColorListAdapter(Context context) {
        mContext = context;
        // The inflater is fetched once from the context and reused for every row.
        mLayoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public ColorListHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ColorListHolder(mLayoutInflater.inflate(R.layout.item_color_list,parent,false));
    }

    @Override
    public void onBindViewHolder(ColorListHolder holder, final int position) {
        holder.mColorItemColorList.setCustomColor(colors[position]);
        // A new listener is set on every bind and captures that bind's position; with no listener
        // set, taps do nothing.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnItemClickListener != null) {
                    mOnItemClickListener.onItemClick(position,colors[position]);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // The null check covers a caller setting colors to null, which gives an empty list.
        return colors == null?0:colors.length;
    }

    public class ColorListHolder extends RecyclerView.ViewHolder{

        private CircleColorView mColorItemColorList;

        public ColorListHolder(View itemView) {
            super(itemView);
            mColorItemColorList = (CircleColorView) itemView.findViewById(R.id.color_item_color_list);
        }
    }

    /**
     * Receives the tapped index and its ARGB value; for example, position 1 gives Color.BLACK.
     */
    public interface OnItemClickListener{
        void onItemClick(int position,int color);
    }

}

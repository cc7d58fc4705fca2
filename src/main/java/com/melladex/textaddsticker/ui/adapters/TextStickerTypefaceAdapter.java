/*
 * Shows text typefaces followed by one trailing "more" row, tracks which typeface is selected and
 * downloads server fonts on demand. Each TextTypeface carries its own state: isSelected, a cached
 * preview bitmap, a cached Typeface and isNeedDownload (0 hides the icon, 1 shows the download
 * icon, 2 shows the downloading icon). Tapping a row either starts a ServerDownloadTask, whose
 * callback turns the entry into a local font and refreshes that row, or selects the row, builds
 * its Typeface and reports it to the item listener. chooseType, setSelected and updateStatus move
 * the selection by file name, index or identity without calling the listener.
 */
package com.melladex.textaddsticker.ui.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.xinlan.imageeditlibrary.dragon.TextTypeface;
import com.ixralio.common_library.utils.BitmapUtils;
import com.melladex.textaddsticker.R;
import com.melladex.textaddsticker.model.text.ServerDownloadTask;

import java.io.File;
import java.util.List;

public class TextStickerTypefaceAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public static final int REQUEST_CODE = 998;
    private List<TextTypeface> mTypefaces;
    private Context mContext;
    private LayoutInflater mLayoutInflater;
    private OnItemClickListener mOnItemClickListener;
    private OnMoreClickListener mOnMoreClickListener;

    public TextStickerTypefaceAdapter(Context context, List<TextTypeface> textTypefaces) {
        mContext = context;
        mTypefaces = textTypefaces;
        mLayoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Receives the tapped typeface after its Typeface has been prepared in changeChoose.
     */
    public interface OnItemClickListener {
        void onClick(TextTypeface textTypeface);
    }

    /**
     * Fired by the label of the trailing more row.
     */
    public interface OnMoreClickListener {
        void onClick();
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        mOnItemClickListener = onItemClickListener;
    }

    public void setOnMoreClickListener(OnMoreClickListener onMoreClickListener) {
        mOnMoreClickListener = onMoreClickListener;
    }

    /**
     * Swaps the whole list; the more row then follows the new last item.
     */
    public void setTypefaces(List<TextTypeface> typefaces) {
        mTypefaces = typefaces;
        notifyDataSetChanged();
    }

    /**
     * Matches by fileName, not identity, so an entry from a freshly built list can be selected by
     * an equal one. A null argument changes nothing, and the list must be non-null here.
     */
    public void chooseType(TextTypeface textTypeface) {
        if (textTypeface == null) {
            return;
        }
        for (TextTypeface typeface : mTypefaces) {
            if (typeface.fileName.equals(textTypeface.fileName)) {
                typeface.isSelected = true;
            } else {
                typeface.isSelected = false;
            }
        }

        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        // Only the last position is the more row: with three typefaces the count is 4, positions 0
        // to 2 are typefaces and position 3 is the more row.
        if (position < getItemCount() - 1) {
            return 0;
        } else {
            return 1;
        }
    }

    /**
     * Selects by list index; an index outside the list clears every selection.
     */
    public void setSelected(int index) {
        if (mTypefaces == null) {
            return;
        }
        for (int i = 0; i < mTypefaces.size(); i++) {
            TextTypeface textTypeface = mTypefaces.get(i);
            if (i == index) {
                textTypeface.isSelected = true;
            } else {
                textTypeface.isSelected = false;
            }
        }
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Type 0 rows show a typeface, and type 1 is the single more row.
        if (viewType == 0) {
            return new TextStickerTypefaceHolder(mLayoutInflater.inflate(R.layout.item_dialog_text_sticker_typeface, parent, false));
        } else {
            return new TextTypefaceMoreHolder(mLayoutInflater.inflate(R.layout.item_text_typeface_more, parent, false));
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
        if (getItemViewType(position) == 0) {
            bindItem((TextStickerTypefaceHolder) holder, position);
        } else {
            bindMore((TextTypefaceMoreHolder) holder, position);
        }
    }

    private void bindMore(TextTypefaceMoreHolder holder, int position) {
        // Only the label takes the tap, not the whole row.
        holder.mTvItemTextTypefaceMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnMoreClickListener != null) {
                    mOnMoreClickListener.onClick();
                }
            }
        });
    }

    private void bindItem(final TextStickerTypefaceHolder holder, final int position) {
        final TextTypeface textTypeface = mTypefaces.get(position);
        holder.mTvItemTextStickerTypefaceName.setText(textTypeface.fileName);
        // Preview bitmaps for local and asset fonts are decoded once and kept on the item, so
        // later binds reuse them, while server previews go through Glide on each bind. Any other
        // type hides the preview with INVISIBLE, which keeps its space in the layout.
        if (textTypeface.type == TextTypeface.TYPE_LOCAL) {
            holder.mImgItemTextStickerTypefacePreview.setVisibility(View.VISIBLE);
            if (textTypeface.previewBitmap == null) {
                textTypeface.previewBitmap = BitmapUtils.getBitmapForPath(mContext, textTypeface.previewPath);
            }
            holder.mImgItemTextStickerTypefacePreview.setImageBitmap(textTypeface.previewBitmap);

        } else if (textTypeface.type == TextTypeface.TYPE_ASSET) {
            holder.mImgItemTextStickerTypefacePreview.setVisibility(View.VISIBLE);
            if (textTypeface.previewBitmap == null) {
                textTypeface.previewBitmap = BitmapUtils.getAssetBitmap(mContext, textTypeface.previewPath);
            }
            holder.mImgItemTextStickerTypefacePreview.setImageBitmap(textTypeface.previewBitmap);

        }else if(textTypeface.type == TextTypeface.TYPE_SERVER){
            holder.mImgItemTextStickerTypefacePreview.setVisibility(View.VISIBLE);
            Glide.with(mContext).load(textTypeface.previewPath).into(holder.mImgItemTextStickerTypefacePreview);

        } else {
            holder.mImgItemTextStickerTypefacePreview.setVisibility(View.INVISIBLE);
        }

        // 1 shows the download icon, 2 the downloading icon, and 0 hides the icon without
        // collapsing the layout.
        if (textTypeface.isNeedDownload == 1) {
            holder.mImgItemTextStickerTypefaceDownload.setVisibility(View.VISIBLE);
            holder.mImgItemTextStickerTypefaceDownload.setBackgroundResource(R.drawable.icon_typeface_download);
        } else if (textTypeface.isNeedDownload == 0) {
            holder.mImgItemTextStickerTypefaceDownload.setVisibility(View.INVISIBLE);
        } else if (textTypeface.isNeedDownload == 2) {
            holder.mImgItemTextStickerTypefaceDownload.setVisibility(View.VISIBLE);
            holder.mImgItemTextStickerTypefaceDownload.setBackgroundResource(R.drawable.icon_typeface_downloading);
        }

        holder.mRlItemTextStickerTypeface.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The icon changes and the state moves to 2 before the task starts, so the row
                // shows progress at once. Any other state, including 2, selects the row instead.
                if (textTypeface.isNeedDownload == 1) {
                    holder.mImgItemTextStickerTypefaceDownload.setBackgroundResource(R.drawable.icon_typeface_downloading);
                    textTypeface.isNeedDownload = 2;
                    download(textTypeface, holder, position);
                } else {
                    changeChoose(textTypeface);
                }
            }
        });
    }

    /**
     * Marks this row as selected by identity. For type 0 (file) or type 1 (asset) it creates the
     * Typeface once and caches it in tf (the default one for a file that cannot be read); other
     * types leave tf as it is. The item listener must be set, because it is called without a
     * check.
     */
    private void changeChoose(TextTypeface textTypeface) {
        for (TextTypeface item : mTypefaces) {
            if (item == textTypeface) {
                item.isSelected = true;
            } else {
                item.isSelected = false;
            }
        }

        if (textTypeface.tf == null) {
            if (textTypeface.type == TextTypeface.TYPE_LOCAL) {
                try {
                    textTypeface.tf = Typeface.createFromFile(new File(textTypeface.address));
                } catch (RuntimeException e) {
                    // A missing or broken font file falls back to the default typeface.
                    textTypeface.tf = Typeface.DEFAULT;
                }
            } else if (textTypeface.type == TextTypeface.TYPE_ASSET) {
                textTypeface.tf = Typeface.createFromAsset(mContext.getAssets(), textTypeface.address);
            }
        }
        notifyDataSetChanged();

        mOnItemClickListener.onClick(textTypeface);
    }

    private void download(final TextTypeface textTypeface, final TextStickerTypefaceHolder holder, final int position) {
        // The font is saved as fileName.ttf in a font folder under the app's external files
        // directory.
        String savePath = mContext.getExternalFilesDir("").getAbsolutePath() + "/font/" + textTypeface.fileName + ".ttf";

        ServerDownloadTask serverDownloadTask = new ServerDownloadTask(textTypeface.downloadUrl, savePath, mContext);
        serverDownloadTask.setOnCompleteCallback(new ServerDownloadTask.OnCompleteCallback() {
            @Override
            public void complete(Boolean result, String path, String previewPath) {
                if (result) {
                    holder.mImgItemTextStickerTypefaceDownload.setBackground(mContext.getResources().getDrawable(R.drawable.icon_typeface_downloaded));
                    textTypeface.type = TextTypeface.TYPE_LOCAL;
                     textTypeface.address = path;
                    textTypeface.previewPath = previewPath;
                    textTypeface.isNeedDownload = 0;
                    notifyItemChanged(position);
                } else {
                    // A failed download shows the download icon again, so a tap can retry it.
                    textTypeface.isNeedDownload = 1;
                    notifyItemChanged(position);
                }
            }
        });
        serverDownloadTask.execute();
    }

    /**
     * Like chooseType, but it compares by identity, so only that exact object is selected.
     */
    public void updateStatus(TextTypeface textTypeface) {
        if (textTypeface == null) {
            return;
        }
        for (TextTypeface item : mTypefaces) {
            if (item == textTypeface) {
                item.isSelected = true;
            } else {
                item.isSelected = false;
            }
        }

        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // Adds one for the more row; a null list shows nothing, not even the more row.
        return (mTypefaces == null) ? 0 : mTypefaces.size() + 1;
    }

    public class TextStickerTypefaceHolder extends RecyclerView.ViewHolder {
        private TextView mTvItemTextStickerTypefaceName;
        private ImageView mImgItemTextStickerTypefaceDirective;
        private ImageView mImgItemTextStickerTypefacePreview;
        private RelativeLayout mRlItemTextStickerTypeface;
        private ImageView mImgItemTextStickerTypefaceDownload;

        public TextStickerTypefaceHolder(@NonNull View itemView) {
            super(itemView);
            mTvItemTextStickerTypefaceName = (TextView) itemView.findViewById(R.id.tv_item_text_sticker_typeface_name);
            mImgItemTextStickerTypefaceDirective = (ImageView) itemView.findViewById(R.id.img_item_text_sticker_typeface_directive);
            mImgItemTextStickerTypefacePreview = (ImageView) itemView.findViewById(R.id.img_item_text_sticker_typeface_preview);
            mRlItemTextStickerTypeface = (RelativeLayout) itemView.findViewById(R.id.rl_item_text_sticker_typeface);
            mImgItemTextStickerTypefaceDownload = (ImageView) itemView.findViewById(R.id.img_item_text_sticker_typeface_download);
        }
    }

    public class TextTypefaceMoreHolder extends RecyclerView.ViewHolder {
        private TextView mTvItemTextTypefaceMore;

        public TextTypefaceMoreHolder(@NonNull View itemView) {
            super(itemView);
            mTvItemTextTypefaceMore = (TextView) itemView.findViewById(R.id.tv_item_text_typeface_more);
        }
    }
}

/*
 * A dialog for choosing a color in one of two panels: a five-column grid of 20 preset colors, or a
 * custom picker view paired with a hex text box. The single field mCurrentColor holds the choice.
 * The grid listener, the picker's change listener and the hex TextWatcher all write to it, and
 * opening the custom panel pushes it back into the picker and the text box. Save passes
 * mCurrentColor to the callback and dismisses, so setColorPickerCallback must be called before the
 * user can press save. Cancel only dismisses.
 */
package com.valdano.library.dialog;

import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.valdano.library.R;
import com.valdano.library.adapter.ColorPickerAdapter;
import com.valdano.library.base.BaseDialog;
import com.valdano.library.views.ColorPickerViewNew;

import java.util.ArrayList;
import java.util.List;

public class ColorPickerDialog extends BaseDialog implements View.OnClickListener {
    private TextView mTvDialogColorPickerTitle;
    private RelativeLayout mRlDialogColorPickerList;
    private RecyclerView mRecyclerDialogColorPicker;
    private TextView mTvDialogColorPickerCustom;
    private RelativeLayout mRlDialogColorPickerCustom;
    private ColorPickerViewNew mSelectorDialogColorPicker;
    private TextView mTvDialogColorPickerPreset;
    private EditText mTvDialogColorPicker;
    private ImageView mImgDialogColorPickerCancel;
    private ImageView mImgDialogColorPickerSave;
    private ColorPickerCallback mColorPickerCallback;
    private View mViewColorPickerShow;
    private LinearLayout mLlColorInput;
    /**
     * Twenty opaque ARGB values, each with alpha FF; with five grid columns they fill four rows.
     */
    public static final int[] MATERIAL_COLORS = {
            0xFFFFFFFF, 0xFF000000, 0xFFF05B9D, 0xFFDEAC8B, 0xFF444693, 0xFF426AB2, 0xFFF25B6C, 0xFFF57921,
            0xFF81752D, 0xFF8552A1, 0xFF867892, 0xFFEF4136, 0xFFAD6767, 0xFFAA373E, 0xFF1E953F, 0xFF65C295,
            0xFFD9D6C3, 0xFFC37E00, 0xFFFFD401, 0xFF8F4B38
    };
    /**
     * Starting value used if the user saves without picking; it is also what the custom panel
     * shows the first time it opens.
     */
    private int mCurrentColor = Color.RED;


    @Override
    protected int getRootView() {
        return R.layout.dialog_color_picker;
    }

    @Override
    protected boolean isLocationBottom() {
        return false;
    }


    @Override
    protected void initView() {
        mTvDialogColorPickerTitle = this.findViewById(R.id.tv_dialog_color_picker_title);
        mRlDialogColorPickerList = this.findViewById(R.id.rl_dialog_color_picker_list);
        mRecyclerDialogColorPicker = this.findViewById(R.id.recycler_dialog_color_picker);
        mTvDialogColorPickerCustom = this.findViewById(R.id.tv_dialog_color_picker_custom);
        mRlDialogColorPickerCustom = this.findViewById(R.id.rl_dialog_color_picker_custom);
        mSelectorDialogColorPicker = this.findViewById(R.id.selector_dialog_color_picker);
        mTvDialogColorPickerPreset = this.findViewById(R.id.tv_dialog_color_picker_preset);
        mTvDialogColorPicker = this.findViewById(R.id.tv_dialog_color_picker);
        mImgDialogColorPickerCancel = this.findViewById(R.id.img_dialog_color_picker_cancel);
        mImgDialogColorPickerSave = this.findViewById(R.id.img_dialog_color_picker_save);
        mViewColorPickerShow = this.findViewById(R.id.view_color_picker_show);
        mLlColorInput = this.findViewById(R.id.ll_color_input);

        mTvDialogColorPickerCustom.setOnClickListener(this);
        mTvDialogColorPickerPreset.setOnClickListener(this);
        mImgDialogColorPickerCancel.setOnClickListener(this);
        mImgDialogColorPickerSave.setOnClickListener(this);
        mSelectorDialogColorPicker.setOnColorChangedListener(new ColorPickerViewNew.OnColorChangedListener() {
            @Override
            public void onColorChanged(int newColor) {
                mCurrentColor = newColor;
                // For an opaque color such as 0xFFFF0000 the format gives "FFFF0000" (eight
                // digits, because the value needs more than six), and dropping the first two
                // characters removes the alpha, leaving "FF0000".
                String colorHex = String.format("%06X", (0xFFFFFFFF & mCurrentColor));
                String substring = colorHex.substring(2, colorHex.length());
                mTvDialogColorPicker.setText(substring);
                // Keeps the cursor after the last digit. setText has already fired the
                // TextWatcher, which parses these six digits back into the same color.
                mTvDialogColorPicker.setSelection(substring.length());
                mViewColorPickerShow.setBackgroundColor(mCurrentColor);
            }
        });
        mTvDialogColorPicker.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String colorText = s.toString();
                if (TextUtils.isEmpty(colorText)) {
                    return;
                }
                // Only a full six-digit value is applied; shorter partial input while typing
                // leaves the color unchanged. Color.parseColor with "#RRGGBB" returns an opaque
                // color, for example "00FF00" becomes 0xFF00FF00.
                if (colorText.length() == 6) {
                    int parseColor = Color.parseColor("#" + colorText);
                    mCurrentColor = parseColor;
                    mSelectorDialogColorPicker.setColor(parseColor);
                    mViewColorPickerShow.setBackgroundColor(parseColor);
                }

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    @Override
    protected void initData() {
        // Items start unselected, so no check image shows until a swatch is tapped, even though
        // mCurrentColor already holds red.
        List<ColorPickerAdapter.ColorPickerItem> colorList = new ArrayList<>();
        for (int color : MATERIAL_COLORS) {
            ColorPickerAdapter.ColorPickerItem colorPickerItem = new ColorPickerAdapter.ColorPickerItem();
            colorPickerItem.color = color;
            colorList.add(colorPickerItem);
        }
        final ColorPickerAdapter colorPickerAdapter = new ColorPickerAdapter(colorList, mContext);

        // With five columns the 20 presets lay out as a 4 by 5 grid.
        mRecyclerDialogColorPicker.setLayoutManager(new GridLayoutManager(mContext, 5));
        mRecyclerDialogColorPicker.setAdapter(colorPickerAdapter);
        colorPickerAdapter.setOnItemClickListener(new ColorPickerAdapter.OnItemClickListener() {
            @Override
            public void onClick(int pos, int color) {
                // Only the stored color changes here; the picker and hex box pick it up the next
                // time the custom panel is opened.
                mCurrentColor = color;
            }
        });
    }

    public void setColorPickerCallback(ColorPickerCallback colorPickerCallback) {
        mColorPickerCallback = colorPickerCallback;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Preset mode: shows the grid panel and hides the custom panel. mCurrentColor is left as
        // is.
        if (id == R.id.tv_dialog_color_picker_preset) {
            mTvDialogColorPickerTitle.setText("选择颜色");
            mRlDialogColorPickerCustom.setVisibility(View.GONE);
            mRlDialogColorPickerList.setVisibility(View.VISIBLE);
        } else if (id == R.id.tv_dialog_color_picker_custom) {
            mTvDialogColorPickerTitle.setText("自定义颜色");
            mRlDialogColorPickerCustom.setVisibility(View.VISIBLE);
            mRlDialogColorPickerList.setVisibility(View.GONE);
            // Syncing the picker and text box here carries a grid choice into the custom panel.
            mSelectorDialogColorPicker.setColor(mCurrentColor);
            // The same formatting as in the picker listener: the eight-digit ARGB hex with the
            // alpha pair removed. Setting the text also runs the TextWatcher, which reapplies the
            // color.
            String hexColor = String.format("%06X", (0xFFFFFFFF & mCurrentColor));
            String substring = hexColor.substring(2, hexColor.length());
            mTvDialogColorPicker.setText(substring);
        } else if (id == R.id.img_dialog_color_picker_save) {
            // Reports whichever color was set last, from the grid, the picker or the hex box.
            mColorPickerCallback.onColorSelected(mCurrentColor);
            ColorPickerDialog.this.dismiss();
        } else if (id == R.id.img_dialog_color_picker_cancel) {
            ColorPickerDialog.this.dismiss();
        }

    }

    public ColorPickerDialog(@NonNull Context context) {
        super(context);
    }

    /**
     * Receives the chosen color as a packed ARGB int.
     */
    public interface ColorPickerCallback {
        void onColorSelected(int color);

    }
}

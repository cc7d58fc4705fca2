/*
 * Drives a HandPaintView owned by the host with three tools: normal stroke, arrow and eraser. The
 * tab row switches both the visible options panel (through the position order of mViews) and the
 * view's mode. Colour lists, a colour picker dialog and two seek bars push colours and widths into
 * the view. The back and forward buttons undo and redo through the view's canBack/back and
 * canForward/forward, and the view reports its undo state back so those buttons can be marked
 * selected. Cancel and confirm only notify OperateCallback. initView must run before initData,
 * since initData works on the views and the HandPaintView found there.
 */
package com.melladex.textaddsticker.ui.fragments;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.valdano.library.dialog.ColorPickerDialog;
import com.valdano.library.views.CircleColorView;
import com.melladex.textaddsticker.R;
import com.melladex.textaddsticker.model.graffiti.HandPaintView;
import com.melladex.textaddsticker.ui.adapters.ColorListAdapter;
import com.melladex.textaddsticker.utils.CommonDecoration;

import java.util.ArrayList;
import java.util.List;

public class GraffitiFragment extends BaseOperateFragment implements View.OnClickListener {

    private ImageView mImgFragmentGraffitiCancel;
    private ImageView mImgFragmentGraffitiOk;
    private CircleColorView mColorFragmentPaintStickerSelected;
    private RecyclerView mRecyclerFragmentPaintStickerColor;
    private LinearLayout mLlFragmentPaintStickerColorMore;
    private TabLayout mTabFragmentPaintSticker;
    private ImageView mImgFragmentPaintStickerBack;
    private ImageView mImgFragmentPaintStickerForward;
    private RelativeLayout mRlPaintStickerNormal;
    private RelativeLayout mRlPaintStickerArrow;
    private CircleColorView mColorPaintStickerArrowSelected;
    private RecyclerView mRecyclerPaintStickerArrowColor;
    private LinearLayout mLlPaintStickerColorArrowMore;
    private RelativeLayout mRlPaintStickerEraser;
    private SeekBar mSbFragmentPaintStickerSize;
    private SeekBar mSbPaintStickerEraserSize;

    private HandPaintView mHpFragmentPaintSticker;
    private ColorListAdapter mNormalColorAdapter;
    private ColorListAdapter mArrowColorAdapter;


    /**
     * Takes the drawing view directly; when it is null, initView looks it up in the activity
     * instead.
     */
    public GraffitiFragment(HandPaintView mHpFragmentPaintSticker) {
        this.mHpFragmentPaintSticker = mHpFragmentPaintSticker;
    }

    /**
     * For the system, which re-creates the fragment (after a turn of the device or a restored
     * process) with no arguments; initView then takes the host's drawing view.
     */
    public GraffitiFragment() {
    }

    /**
     * Option panels in tab order (0 normal, 1 arrow, 2 eraser); changeContent picks one by this
     * index.
     */
    private List<View> mViews = new ArrayList<>();


    @Override
    public int getRootView() {
        return R.layout.fragment_graffiti;
    }

    @Override
    public void initView(View view) {
        mImgFragmentGraffitiCancel = view.findViewById(R.id.img_fragment_graffiti_cancel);
        mImgFragmentGraffitiOk = view.findViewById(R.id.img_fragment_graffiti_ok);
        mColorFragmentPaintStickerSelected = view.findViewById(R.id.color_fragment_paint_sticker_selected);
        mRecyclerFragmentPaintStickerColor = view.findViewById(R.id.recycler_fragment_paint_sticker_color);
        mLlFragmentPaintStickerColorMore = view.findViewById(R.id.ll_fragment_paint_sticker_color_more);
        mTabFragmentPaintSticker = view.findViewById(R.id.tab_fragment_paint_sticker);
        mImgFragmentPaintStickerBack = view.findViewById(R.id.img_fragment_paint_sticker_back);
        mImgFragmentPaintStickerForward = view.findViewById(R.id.img_fragment_paint_sticker_forward);
        mRlPaintStickerNormal = view.findViewById(R.id.rl_paint_sticker_normal);
        mRlPaintStickerArrow = view.findViewById(R.id.rl_paint_sticker_arrow);
        mColorPaintStickerArrowSelected = view.findViewById(R.id.color_paint_sticker_arrow_selected);
        mRecyclerPaintStickerArrowColor = view.findViewById(R.id.recycler_paint_sticker_arrow_color);
        mLlPaintStickerColorArrowMore = view.findViewById(R.id.ll_paint_sticker_color_arrow_more);
        mRlPaintStickerEraser = view.findViewById(R.id.rl_paint_sticker_eraser);
        mSbFragmentPaintStickerSize = view.findViewById(R.id.sb_fragment_paint_sticker_size);
        mSbPaintStickerEraserSize = view.findViewById(R.id.sb_paint_sticker_eraser_size);
        // The no-argument constructor leaves the drawing view null, so it is found by id in the
        // host activity, which must contain graffiti_activity_edit.
        if (mHpFragmentPaintSticker == null) {
            mHpFragmentPaintSticker = requireActivity().findViewById(R.id.graffiti_activity_edit);
        }

        // This order must match the tab titles added in initTab and the mode mapping in
        // onTabSelected.
        mViews.add(mRlPaintStickerNormal);
        mViews.add(mRlPaintStickerArrow);
        mViews.add(mRlPaintStickerEraser);

        mImgFragmentGraffitiOk.setOnClickListener(this);
        mLlFragmentPaintStickerColorMore.setOnClickListener(this);
        mImgFragmentPaintStickerBack.setOnClickListener(this);
        mImgFragmentPaintStickerForward.setOnClickListener(this);
        mImgFragmentGraffitiCancel.setOnClickListener(this);
    }

    @Override
    public void initData() {
        // Each init step sets up its panel and default colours on the drawing view;
        // changeContent(0) then shows the normal panel to match the first tab and MODE_NORMAL set
        // in initTab.
        initNormal();
        initArrow();
        initEraser();
        initTab();
        initHandPaint();
        changeContent(0);
    }

    /**
     * Shows only the panel at pos and uses GONE for the others so they take no space; for example
     * pos 1 shows the arrow panel and hides the other two. A pos outside 0 to 2 hides all of them.
     */
    public void changeContent(int pos) {
        for (int i = 0; i < mViews.size(); i++) {
            View v = mViews.get(i);
            if (i == pos) {
                v.setVisibility(View.VISIBLE);
            } else {
                v.setVisibility(View.GONE);
            }
        }
    }

    private void initTab() {
        String[] tabTitles = new String[]{"画笔",
                "箭头",
                "橡皮擦"};
        // Each tab uses the item_tab layout as its custom view so updateTabBold can find
        // tv_item_tab; tab positions follow array order.
        for (String name : tabTitles) {
            TabLayout.Tab tab = mTabFragmentPaintSticker.newTab();
            View contentView = LayoutInflater.from(requireActivity()).inflate(R.layout.item_tab, mTabFragmentPaintSticker, false);
            TextView tv = contentView.findViewById(R.id.tv_item_tab);
            tv.setText(name);
            tab.setCustomView(contentView);
            mTabFragmentPaintSticker.addTab(tab);
        }
        // The first tab is selected while tabs are added, before this listener exists, so the two
        // lines after it apply that tab's bold text and mode by hand.
        mTabFragmentPaintSticker.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                updateTabBold(tab, true);
                changeContent(tab.getPosition());
                // Position 0 is normal drawing, 1 is arrow, and any other position is eraser.
                if (tab.getPosition() == 0) {
                    mHpFragmentPaintSticker.setMode(HandPaintView.MODE_NORMAL);
                } else if (tab.getPosition() == 1) {
                    mHpFragmentPaintSticker.setMode(HandPaintView.MODE_ARROW);
                } else {
                    mHpFragmentPaintSticker.setMode(HandPaintView.MODE_ERASER);
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                updateTabBold(tab, false);
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
        updateTabBold(mTabFragmentPaintSticker.getTabAt(0), true);
        mHpFragmentPaintSticker.setMode(HandPaintView.MODE_NORMAL);
    }

    private void updateTabBold(TabLayout.Tab tab, boolean isSelected) {
        // Only works on tabs built in initTab; a tab without that custom view has no text to
        // change.
        TextView tv = tab.getCustomView().findViewById(R.id.tv_item_tab);

        //注意文本样式在选中和未选中的时候需要设置，才能出现选中的文本效果
        tv.getPaint().setFakeBoldText(isSelected);
    }

    private void initNormal() {
        mRecyclerFragmentPaintStickerColor.setLayoutManager(new LinearLayoutManager(requireActivity(), RecyclerView.HORIZONTAL, false));
        mNormalColorAdapter = new ColorListAdapter(requireActivity());
        mRecyclerFragmentPaintStickerColor.setAdapter(mNormalColorAdapter);
        CommonDecoration decoration = new CommonDecoration(requireActivity(), RecyclerView.HORIZONTAL, 10);
        mRecyclerFragmentPaintStickerColor.addItemDecoration(decoration);


        // The preview circle and the drawing view get the same starting colour so they agree
        // before any pick.
        mColorFragmentPaintStickerSelected.setCustomColor(0xFF1E953F);
        mHpFragmentPaintSticker.setNormalColor(0xFF1E953F);


        // A tap updates both the preview circle and the drawing colour, keeping them in step.
        mNormalColorAdapter.setOnItemClickListener(new ColorListAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int pos, int color) {
                mColorFragmentPaintStickerSelected.setCustomColor(color);
                mHpFragmentPaintSticker.setNormalColor(color);
            }
        });

        // Set before the listener is attached, and the listener ignores changes not made by the
        // user, so this only positions the bar and does not change the drawing width.
        mSbFragmentPaintStickerSize.setProgress(30);
        mSbFragmentPaintStickerSize.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (!fromUser) return;
                mHpFragmentPaintSticker.setWidth(progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
    }

    /**
     * Same colour list setup as initNormal, but for arrow colour; this panel has no size bar.
     */
    private void initArrow() {
        mRecyclerPaintStickerArrowColor.setLayoutManager(new LinearLayoutManager(requireActivity(), RecyclerView.HORIZONTAL, false));
        mArrowColorAdapter = new ColorListAdapter(requireActivity());
        mRecyclerPaintStickerArrowColor.setAdapter(mArrowColorAdapter);
        CommonDecoration decoration = new CommonDecoration(requireActivity(), RecyclerView.HORIZONTAL, 10);
        mRecyclerPaintStickerArrowColor.addItemDecoration(decoration);

        mColorPaintStickerArrowSelected.setCustomColor(0xFF1E953F);
        mHpFragmentPaintSticker.setArrowColor(0xFF1E953F);

        mArrowColorAdapter.setOnItemClickListener(new ColorListAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int pos, int color) {
                mColorPaintStickerArrowSelected.setCustomColor(color);
                mHpFragmentPaintSticker.setArrowColor(color);
            }
        });

    }

    private void initEraser() {
        // As with the stroke size, only user drags reach setEraserWidth; the starting 30 moves
        // just the bar.
        mSbPaintStickerEraserSize.setProgress(30);
        mSbPaintStickerEraserSize.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (!fromUser) return;
                mHpFragmentPaintSticker.setEraserWidth(progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
    }


    private void initHandPaint() {
        // The view calls this when its undo or redo state changes; selected state marks whether
        // each button can act.
        mHpFragmentPaintSticker.setOperateCallback(new HandPaintView.OperateCallback() {
            @Override
            public void currentState(boolean canBack, boolean canForward) {
                mImgFragmentPaintStickerBack.setSelected(canBack);
                mImgFragmentPaintStickerForward.setSelected(canForward);
            }
        });
    }

    /**
     * A colour from the picker goes to the normal stroke preview and colour only, not to the arrow
     * colour.
     */
    private void showColorPickDialog() {
        ColorPickerDialog pickerDialog = new ColorPickerDialog(requireActivity());
        pickerDialog.setColorPickerCallback(new ColorPickerDialog.ColorPickerCallback() {
            @Override
            public void onColorSelected(int color) {
                mColorFragmentPaintStickerSelected.setCustomColor(color);
                mHpFragmentPaintSticker.setNormalColor(color);
            }
        });
        pickerDialog.show();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_fragment_graffiti_cancel:
                if (mOperateCallback != null) {
                    mOperateCallback.dismiss();
                }
                break;
            case R.id.img_fragment_graffiti_ok:
                if (mOperateCallback != null) {
                    mOperateCallback.graffiti();
                }
                break;
            case R.id.ll_fragment_paint_sticker_color_more:
                showColorPickDialog();
                break;
            case R.id.img_fragment_paint_sticker_back:
                // Back and forward are only called when the view reports a step is available, so a
                // tap with an empty history does nothing.
                if (mHpFragmentPaintSticker.canBack()) {
                    mHpFragmentPaintSticker.back();
                }
                break;
            case R.id.img_fragment_paint_sticker_forward:
                if (mHpFragmentPaintSticker.canForward()) {
                    mHpFragmentPaintSticker.forward();
                }
                break;
            default:
                break;
        }
    }

    /**
     * May be null; every use checks it first.
     */
    private OperateCallback mOperateCallback;

    public void setOperateCallback(OperateCallback operateCallback) {
        mOperateCallback = operateCallback;
    }

    /**
     * Implemented by the host: dismiss on cancel, graffiti on confirm.
     */
    public interface OperateCallback {
        void dismiss();

        void graffiti();
    }
}

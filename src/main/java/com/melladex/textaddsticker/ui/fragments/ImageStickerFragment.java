/*
 * Shows a sticker picker with four tabs, three of which list stickers from a StickerViewModel, and
 * hands any chosen Bitmap to an OperateCallback. Each list's LiveData observer builds a fresh
 * adapter on a successful result, installs it in the one shared RecyclerView and records it as the
 * current adapter. The tab listener either reuses a list that already loaded or asks the view
 * model to load it, and the fourth tab opens the gallery instead. Stickers picked in
 * StickerDownloadActivity come back through onActivityResult, which then re-selects the tab that
 * matches the list on screen.
 */
package com.melladex.textaddsticker.ui.fragments;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.listener.OnResultCallbackListener;
import com.ixralio.common_library.utils.BitmapUtils;
import com.melladex.textaddsticker.R;
import com.melladex.textaddsticker.base.Rest;
import com.melladex.textaddsticker.ui.activities.StickerDownloadActivity;
import com.melladex.textaddsticker.ui.adapters.ImageStickerAdapter;
import com.melladex.textaddsticker.ui.adapters.NetStickerAdapter;
import com.melladex.textaddsticker.utils.GlideEngine;
import com.melladex.textaddsticker.utils.GridDecoration;
import com.melladex.textaddsticker.viewmodel.StickerViewModel;

import java.util.List;

public class ImageStickerFragment extends BaseOperateFragment implements View.OnClickListener{

    /**
     * Receives every picked sticker and the cancel action, and must be set through
     * setOperateCallback; the sticker paths check it for null first.
     */
    private OperateCallback mOperateCallback;
    private ImageView mImgFragmentImageStickerCancel;
    private RecyclerView mRecyclerFragmentImageSticker;
    private TabLayout mTabImageSticker;

    private StickerViewModel mStickerViewModel;

    /**
     * Each adapter stays null until its list first loads successfully, and the tab listener uses
     * that null to choose between loading and reusing.
     */
    private ImageStickerAdapter mEmojiAdapter;
    private ImageStickerAdapter mCartoonAdapter;
    private NetStickerAdapter mNetStickerAdapter;

    /**
     * Records the list now in the RecyclerView, so that onActivityResult can restore the tab that
     * matches it.
     */
    private RecyclerView.Adapter mCurrentAdapter;

    @Override
    public void initView(View view) {

        mImgFragmentImageStickerCancel = view.findViewById(R.id.img_fragment_image_sticker_cancel);
        mRecyclerFragmentImageSticker = view.findViewById(R.id.recycler_fragment_image_sticker);
        // The list's spacing is the same for every tab, so it is added once, with the list.
        mRecyclerFragmentImageSticker.addItemDecoration(new GridDecoration(3,5));
        mTabImageSticker = view.findViewById(R.id.tab_image_sticker);

        mImgFragmentImageStickerCancel.setOnClickListener(this);
    }

    @Override
    public void initData() {
        mStickerViewModel = new ViewModelProvider(this).get(StickerViewModel.class);
        // A failed result is ignored and leaves the current list in place. Each success replaces
        // the adapter, so data emitted again rebuilds the list instead of updating it.
        mStickerViewModel.getEmojiStickerData().observe(this, new Observer<Rest<List<String>>>() {
            @Override
            public void onChanged(Rest<List<String>> listRest) {
                if (!listRest.isSuccess()) return;
                mEmojiAdapter = new ImageStickerAdapter(requireActivity(),listRest.getData());
                mRecyclerFragmentImageSticker.setLayoutManager(new GridLayoutManager(requireActivity(),5));
                mEmojiAdapter.setOnItemClickListener(new ImageStickerAdapter.OnItemClickListener() {
                    @Override
                    public void onItemClick(int pos, Bitmap bitmap) {
                        if (mOperateCallback != null)
                            mOperateCallback.addImageSticker(bitmap);
                    }
                });
                mRecyclerFragmentImageSticker.setAdapter(mEmojiAdapter);
                mCurrentAdapter = mEmojiAdapter;
            }
        });

        mStickerViewModel.getCartoonStickerData().observe(this, new Observer<Rest<List<String>>>() {
            @Override
            public void onChanged(Rest<List<String>> listRest) {
                if (!listRest.isSuccess()) return;
                mCartoonAdapter = new ImageStickerAdapter(requireActivity(),listRest.getData());
                mRecyclerFragmentImageSticker.setLayoutManager(new GridLayoutManager(requireActivity(),5));
                mCartoonAdapter.setOnItemClickListener(new ImageStickerAdapter.OnItemClickListener() {
                    @Override
                    public void onItemClick(int pos, Bitmap bitmap) {
                        if (mOperateCallback != null)
                            mOperateCallback.addImageSticker(bitmap);
                    }
                });
                mRecyclerFragmentImageSticker.setAdapter(mCartoonAdapter);
                mCurrentAdapter = mCartoonAdapter;
            }
        });

        // Same pattern as the emoji and cartoon lists, but this adapter also reports a search
        // action that opens the download screen.
        mStickerViewModel.getNetStickerData().observe(this, new Observer<Rest<List<String>>>() {
            @Override
            public void onChanged(Rest<List<String>> listRest) {
               if (!listRest.isSuccess()) return;
               mNetStickerAdapter = new NetStickerAdapter(requireActivity(),listRest.getData());
               mRecyclerFragmentImageSticker.setLayoutManager(new GridLayoutManager(requireActivity(),5));
               mNetStickerAdapter.setOnItemClickListener(new NetStickerAdapter.OnItemClickListener() {
                   @Override
                   public void onItemClick(int pos, String url, Bitmap bitmap) {
                       if (mOperateCallback != null)
                           mOperateCallback.addImageSticker(bitmap);
                   }

                   @Override
                   public void search() {
                        // Request code 10086 is the value that onActivityResult checks for before
                        // it reads the returned path.
                        startActivityForResult(new Intent(requireActivity(), StickerDownloadActivity.class),10086);
                   }
               });
               mRecyclerFragmentImageSticker.setAdapter(mNetStickerAdapter);
               mCurrentAdapter = mNetStickerAdapter;
            }
        });

        // Tabs are added only after the view is posted. The listener is registered after the first
        // tab is added, and that first tab becomes selected without any callback.
        mTabImageSticker.post(new Runnable() {
            @Override
            public void run() {
                initTab();
            }
        });

        // The emoji list is requested here because no tab-selected callback fires for the first
        // tab, so the emoji grid shows first.
        mRecyclerFragmentImageSticker.post(new Runnable() {
            @Override
            public void run() {
                mStickerViewModel.getEmojiSticker("sticker/emoji");
            }
        });
    }

    private void initTab() {
        // Positions 0 to 2 map to the emoji, cartoon and network lists, and any other position
        // opens the gallery picker.
        String[] names = new String[]{"emoji","卡通","网络","本地"};
        for (String name : names) {
            mTabImageSticker.addTab(mTabImageSticker.newTab().setText(name));
        }
        mTabImageSticker.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // When a list has not loaded yet, only the request is made here. Its observer
                // installs the adapter and sets mCurrentAdapter when data arrives.
                if (tab.getPosition() == 0){
                    if (mEmojiAdapter == null) {
                        mStickerViewModel.getEmojiSticker("sticker/emoji");
                    } else {
                        mCurrentAdapter = mEmojiAdapter;
                        mRecyclerFragmentImageSticker.setAdapter(mEmojiAdapter);
                    }
                } else if (tab.getPosition() == 1){
                    if (mCartoonAdapter == null) {
                        mStickerViewModel.getCartoonSticker("sticker/cartoon");
                    } else {
                        mCurrentAdapter = mCartoonAdapter;
                        mRecyclerFragmentImageSticker.setAdapter(mCartoonAdapter);
                    }
                } else if (tab.getPosition() == 2){
                    if (mNetStickerAdapter == null) {
                        mStickerViewModel.getNetSticker();
                    } else {
                        mCurrentAdapter = mNetStickerAdapter;
                        mRecyclerFragmentImageSticker.setAdapter(mNetStickerAdapter);
                    }
                } else {
                    // Leaves the RecyclerView and mCurrentAdapter unchanged, so the previous list
                    // stays visible under the gallery tab.
                    select();
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
    }

    // PictureSelector 选择相册
    private void select(){
        // Allows one image only and excludes GIFs. The result comes back through this listener
        // rather than onActivityResult.
        PictureSelector.create(this)
                .openGallery(PictureMimeType.ofImage())
                .maxSelectNum(1)
                .imageEngine(GlideEngine.createGlideEngine())
                .isGif(false)
                .forResult(new OnResultCallbackListener<LocalMedia>() {

                    @Override
                    public void onResult(List<LocalMedia> result) {
                        // Only the first picked item is used, and its bitmap is loaded with 800 as
                        // the size bound.
                        if (result == null || result.size() == 0) return;
                        LocalMedia media = result.get(0);
                        Bitmap bitmap = BitmapUtils.loadBitmapOnSize(requireContext(),media.getPath(), 800);
                        if (mOperateCallback != null)
                            mOperateCallback.addImageSticker(bitmap);
                    }

                    @Override
                    public void onCancel() {

                    }
                });
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-requests the network list only if it is on screen and has loaded before. The observer
        // then rebuilds it with the fresh data, for example after returning from the download
        // screen.
        if (mTabImageSticker.getSelectedTabPosition() == 2 && mNetStickerAdapter != null) {
            mStickerViewModel.getNetSticker();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK && requestCode == 10086) {
            // The download screen is expected to return the chosen sticker's path under the "path"
            // extra.
            String localPath = data.getStringExtra("path");
            Bitmap bitmap = BitmapUtils.loadBitmapOnSizeForPath(requireContext(),localPath, 800);
            if (mOperateCallback != null)
                mOperateCallback.addImageSticker(bitmap);
        }
        // Re-selects the tab that matches the list on screen, even for other request codes or a
        // cancelled result. If nothing has loaded, mCurrentAdapter and mEmojiAdapter are both null
        // and compare equal, so tab 0 is chosen. Any adapter other than the emoji or cartoon one
        // falls through to tab 2.
        if (mCurrentAdapter == mEmojiAdapter){
            mTabImageSticker.getTabAt(0).select();
        } else if (mCurrentAdapter == mCartoonAdapter){
            mTabImageSticker.getTabAt(1).select();
        } else {
            mTabImageSticker.getTabAt(2).select();
        }
    }

    @Override
    public int getRootView() {
        // Layout that must contain the cancel image, the RecyclerView and the TabLayout that
        // initView looks up by id.
        return R.layout.fragment_image_sticker;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.img_fragment_image_sticker_cancel){
            mOperateCallback.dismiss();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops the three adapters, each of which was built with the hosting activity.
        mEmojiAdapter = null;
        mCartoonAdapter = null;
        mNetStickerAdapter = null;
    }

    public void setOperateCallback(OperateCallback callback){
        mOperateCallback = callback;
    }

    /**
     * Implemented by the host. addImageSticker receives every sticker picked from any tab, the
     * gallery or the download screen, and dismiss is called by the cancel image.
     */
    public interface OperateCallback{
        void addImageSticker(Bitmap bitmap);
        void dismiss();
    }
}

/*
 * Runs the filter panel of the editor: a horizontal list of every filter from FilterItemGenerator,
 * a row of recently used filters read from FilterDao, and a strength seek bar. Every way of
 * choosing a filter (list tap, recent tap, or a position returned from FilterListActivity) sets
 * mFilterIndex and then goes through handlerFilter, which shows the seek bar only for adjustable
 * GPU filters and passes the filter to the host through OperateCallback. Confirming saves the
 * chosen filter through the DAO and appends a FilterProcess to the shared ProcessChain singleton.
 * initView must run before initData, and initFilterList must fill mFilters before
 * initRecentlyFilterList hands it to the recent adapter.
 */
package com.melladex.textaddsticker.ui.fragments;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.melladex.textaddsticker.R;
import com.melladex.textaddsticker.model.filter.EditorFilter;
import com.melladex.textaddsticker.model.filter.Filter;
import com.melladex.textaddsticker.model.filter.FilterDao;
import com.melladex.textaddsticker.model.filter.FilterItemGenerator;
import com.melladex.textaddsticker.model.filter.FilterTable;
import com.melladex.textaddsticker.model.filter.GPUImageFilterTools;
import com.melladex.textaddsticker.model.filter.GpuFilter;
import com.melladex.textaddsticker.model.process.FilterProcess;
import com.melladex.textaddsticker.model.process.ProcessChain;
import com.melladex.textaddsticker.ui.activities.FilterListActivity;
import com.melladex.textaddsticker.ui.adapters.FilterAdapter;
import com.melladex.textaddsticker.ui.adapters.FilterRecentlyAdapter;

import java.util.List;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;

public class FilterFragment extends BaseOperateFragment implements View.OnClickListener {
    private RecyclerView mRecylcerFragmentFilterList;

    /**
     * Every filter in list order; mFilterIndex, the recent lookup and the "pos" result all index
     * into this array.
     */
    private FilterItemGenerator.FilterEnum[] mFilters;
    private FilterAdapter mFilterAdapter;
    private ImageView mImgFragmentFilterCancel;

    private ImageView mImgFragmentFilterSave;

    private SeekBar mSeekFragmentFilter;
    /**
     * Stays -1 until a filter is chosen; the confirm handler checks for this before saving.
     */
    private int mFilterIndex = -1;
    /**
     * Rebuilt in handlerFilter for each GPU filter chosen, so the seek bar always drives the
     * filter picked last.
     */
    private GPUImageFilterTools.FilterAdjuster mFilterAdjuster;
    private RecyclerView mRecyclerFragmentFilterRecently;
    /**
     * Created in initRecentlyFilterList and reused by the confirm handler to record the chosen
     * filter.
     */
    private FilterDao mFilterDao;
    private FilterRecentlyAdapter mFilterRecentlyAdapter;
    private ImageView mImgImageFilterMore;
    private TextView mTvImageFilterMore;
    private RelativeLayout mRlFilterMore;

    @Override
    public int getRootView() {
        return R.layout.fragment_filter;
    }

    @Override
    public void initView(View view) {
        mImgFragmentFilterCancel = view.findViewById(R.id.img_fragment_filter_cancel);
        mImgFragmentFilterSave = view.findViewById(R.id.img_fragment_filter_ok);
        mRecylcerFragmentFilterList = view.findViewById(R.id.recylcer_fragment_filter_list);
        mRecyclerFragmentFilterRecently = view.findViewById(R.id.recycler_fragment_filter_recently);
        mSeekFragmentFilter = view.findViewById(R.id.seek_fragment_filter);
        mRlFilterMore = view.findViewById(R.id.rl_filter_more);
        mImgImageFilterMore = view.findViewById(R.id.img_image_filter_more);
        mTvImageFilterMore = view.findViewById(R.id.tv_image_filter_more);

        mImgFragmentFilterCancel.setOnClickListener(this);
        mImgFragmentFilterSave.setOnClickListener(this);
        mRlFilterMore.setOnClickListener(this);
        // The seek bar is shown only by handlerFilter for an adjustable GPU filter, which sets
        // mFilterIndex and mFilterAdjuster first. The setProgress(50) there also lands here when
        // it changes the value, so the stored progress is reset to 50 as well.
        mSeekFragmentFilter.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                ((GpuFilter)mFilters[mFilterIndex].getFilter()).setProgress(progress);
                mFilterAdjuster.adjust(progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (mOperateCallback != null) {
                    mOperateCallback.filter(mFilters[mFilterIndex].getFilter());
                }
            }
        });
    }

    @Override
    public void initData() {
        initFilterList();
        initRecentlyFilterList();
    }

    private void initFilterList() {
        mFilters = FilterItemGenerator.generate(requireContext());
        mRecylcerFragmentFilterList.setLayoutManager(new LinearLayoutManager(requireContext(), RecyclerView.HORIZONTAL, false));
        mFilterAdapter = new FilterAdapter(requireContext(), mFilters);
        mFilterAdapter.setOnItemClickListener(new FilterAdapter.OnItemClickListener() {
            @Override
            public void onClick(FilterItemGenerator.FilterEnum filter) {
                mFilterIndex = filter.getFilterIndex();
                handlerFilter(filter);
            }
        });
        mRecylcerFragmentFilterList.setAdapter(mFilterAdapter);
    }

    private void initRecentlyFilterList() {
        mFilterDao = new FilterDao();
        List<FilterTable> recentlyFilter = mFilterDao.getRecentlyFilter();
        // The adapter is built once; on later calls only its data is replaced, keeping the
        // listener and layout manager.
        if (mFilterRecentlyAdapter == null) {
            mFilterRecentlyAdapter = new FilterRecentlyAdapter(requireContext(), recentlyFilter);
            mFilterRecentlyAdapter.setFilters(mFilters);
            mRecyclerFragmentFilterRecently.setLayoutManager(new LinearLayoutManager(requireContext(), RecyclerView.HORIZONTAL, false));
            mRecyclerFragmentFilterRecently.setAdapter(mFilterRecentlyAdapter);
            mFilterRecentlyAdapter.setOnItemClicklistener(new FilterRecentlyAdapter.OnItemClicklistener() {
                @Override
                public void onClick(String filterName) {
                    // Names match case-insensitively. If no name matches, mFilterIndex keeps its
                    // previous value, and that filter is applied.
                    for (int i = 0; i < mFilters.length; i++) {
                        if (mFilters[i].getFilterName().equalsIgnoreCase(filterName)) {
                            mFilterIndex = i;
                            break;
                        }
                    }
                    FilterItemGenerator.FilterEnum filter = mFilters[mFilterIndex];
                    handlerFilter(filter);
                }
            });
        } else {
            mFilterRecentlyAdapter.setRecentlyFilter(recentlyFilter);
        }
    }

    private void handlerFilter(FilterItemGenerator.FilterEnum filter) {
        // Type 0 never shows the seek bar. Any other type is cast to GpuFilter, and its
        // FilterAdjuster decides whether the bar appears.
        if (filter.getType() == 0) {
            mSeekFragmentFilter.setVisibility(View.INVISIBLE);
        } else {
            GpuFilter gf = (GpuFilter) filter.getFilter();
            mFilterAdjuster = new GPUImageFilterTools.FilterAdjuster(gf.getGpu());
            if (mFilterAdjuster.canAdjust()) {
                mSeekFragmentFilter.setVisibility(View.VISIBLE);
                // Each newly chosen adjustable filter starts from the middle position, 50.
                mSeekFragmentFilter.setProgress(50);
            } else {
                mSeekFragmentFilter.setVisibility(View.INVISIBLE);
            }
        }
        // The host gets the filter whether or not the seek bar is shown.
        if (mOperateCallback != null) {
            mOperateCallback.filter(filter);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_fragment_filter_cancel:
                if (mOperateCallback != null) {
                    mOperateCallback.dismiss();
                }
                break;
            case R.id.img_fragment_filter_ok:
                if (mOperateCallback != null) {
                    // The host is notified first. Saving and adding to the chain then happen only
                    // when a filter was chosen.
                    mOperateCallback.complete();
                }
                // nothing to save while no filter has been chosen
                if (mFilterIndex >= 0) {
                    FilterItemGenerator.FilterEnum filterEnum = mFilters[mFilterIndex];
                    mFilterDao.saveOrUpdate(filterEnum);
                    ProcessChain.INSTANCE.getChain().add(getFilterProcess(mFilters[mFilterIndex]));
                }
                break;
            case R.id.rl_filter_more:
                // This request code must match the one checked in onActivityResult.
                startActivityForResult(new Intent(requireContext(), FilterListActivity.class)
                        , 10086);
                break;
            default:
                break;
        }
    }

    /**
     * For type 1, builds a new GpuFilter with the same name, a fresh instance of the same
     * GPUImageFilter class (made by reflection, so that class needs a public no-argument
     * constructor) and the current progress. The chain entry therefore does not hold the
     * GPUImageFilter object used by the preview list. Any other type passes its EditorFilter
     * object as it is.
     */
    private FilterProcess getFilterProcess(FilterItemGenerator.FilterEnum filter) {
        FilterProcess process;
        if (filter.getType() == 1) {
            GpuFilter gpuFilter = (GpuFilter) filter.getFilter();
            GpuFilter gf = null;
            try {
                gf = new GpuFilter(
                        gpuFilter.getFilterName(),
                        998,
                        (GPUImageFilter) gpuFilter.getGpu().getClass().newInstance()
                );
            } catch (Exception e) {
                e.printStackTrace();
            }
            gf.setProgress(gpuFilter.getProgress());
            process = new FilterProcess(gf);
        } else {
            EditorFilter editorFilter = (EditorFilter) filter.getFilter();
            process = new FilterProcess(editorFilter);
        }
        return process;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 10086 && resultCode == Activity.RESULT_OK) {
            // A missing "pos" extra yields 0, the first filter. The position both highlights the
            // list item and applies the filter.
            int pos = data.getIntExtra("pos", 0);
            mFilterIndex = pos;
            mFilterAdapter.setSelectedIndex(pos);
            handlerFilter(mFilters[pos]);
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
     * Implemented by the host: dismiss on cancel, complete on confirm, filter each time a filter
     * is chosen or adjusted.
     */
    public interface OperateCallback {
        void dismiss();

        void complete();

        void filter(Filter filter);
    }
}

/*
 * Shows the generated filter list vertically and returns the tapped row's position to the caller
 * as an activity result. initView binds the list and the return arrow; initData builds the adapter
 * from FilterItemGenerator's filters and attaches the tap listener that sets the result and closes
 * the screen.
 */
package com.melladex.textaddsticker.ui.activities;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixralio.map.base.BaseActivty;
import com.melladex.textaddsticker.R;
import com.melladex.textaddsticker.model.filter.FilterItemGenerator;
import com.melladex.textaddsticker.ui.adapters.FilterListAdapter;

public class FilterListActivity extends BaseActivty {

    private RecyclerView mRecyclerActivityFilterList;
    private ImageView mImgActivityFilterListReturn;
    @Override
    public int getRootView() {
        return R.layout.activity_filter_list;
    }

    @Override
    public void initView() {
        mRecyclerActivityFilterList = findViewById(R.id.recycler_activity_filter_list);
        mImgActivityFilterListReturn = findViewById(R.id.img_activity_filter_list_return);

        mImgActivityFilterListReturn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Finishing here leaves the result at its default, so the caller sees a cancel.
                FilterListActivity.this.finish();
            }
        });
    }

    @Override
    public void initData() {
        FilterItemGenerator.FilterEnum[] filterEnums= FilterItemGenerator.generate(this);
        FilterListAdapter adapter=new FilterListAdapter(this,filterEnums);
        adapter.setOnItemClickListener(new FilterListAdapter.OnItemClickListener() {
            @Override
            public void onClick(int pos) {
                // Reuses the launching intent as the result data; the caller reads the position
                // the adapter passed for the tapped item from the "pos" extra, alongside
                // RESULT_OK.
                Intent intent=FilterListActivity.this.getIntent();
                intent.putExtra("pos",pos);
                FilterListActivity.this.setResult(RESULT_OK,intent);
                FilterListActivity.this.finish();
            }
        });
        // Vertical, not reversed, so rows appear in the order the generator returned them.
        mRecyclerActivityFilterList.setLayoutManager(new LinearLayoutManager(this,RecyclerView.VERTICAL,false));
        mRecyclerActivityFilterList.setAdapter(adapter);
    }
}

/*
 * Binds each DoyenCate as a titled section with a "more" link and a nested two-column RecyclerView
 * of its doyens. Each bind builds a new DoyenAdapter over that category's list. A tap on a doyen
 * opens HtmlActivity with a detail URL made from Constants.doyenDetailUrl plus the doyen's id.
 */
package com.draleria.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;
import android.widget.GridView;

import com.jaltevel.utils.adapter.BaseListAdapter;
import com.jaltevel.utils.adapter.BaseViewHolder;
import com.jaltevel.utils.adapter.listener.OnItemClickListener;
import com.draleria.R;
import com.draleria.model.DoyenCate;
import com.draleria.ui.activity.HtmlActivity;
import com.draleria.util.Constants;
import com.draleria.util.DensityUtil;
import com.draleria.widget.GridSpacingDecoration;

public class FindCategoryAdapter extends BaseListAdapter<DoyenCate> {

    /**
     * Reassigned on every bind, so it refers to the nested list of the last row bound.
     */
    private RecyclerView childRecycler = null;
    private DoyenAdapter childAdapter = null;
    private StaggeredGridLayoutManager layoutManager = null;
    private GridSpacingDecoration decoration=null;
    private GridView gridView = null;

    public FindCategoryAdapter(Context context) {
        super(context);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.adapter_find;
    }

    @Override
    protected void convert(BaseViewHolder viewHolder, final DoyenCate category, int position) {
        viewHolder.setText(R.id.txt_cate_name,category.getName());
        viewHolder.setOnClickListener(R.id.txt_cate_more, new ChildClickListener());
        childRecycler = (RecyclerView) viewHolder.getView(R.id.recyclerView_child);
        // A new child adapter is built per bind, so the nested grid shows the list of the category
        // now in the row.
        childAdapter = new DoyenAdapter(category.getList(),contextRef.get());
        // A doyen opens its page, as in DoyenActivity.
        childAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // The click position indexes the category's own list, and the id is appended
                // directly to the base URL under the "URL" extra.
                contextRef.get().startActivity(new Intent(contextRef.get(), HtmlActivity.class)
                        .putExtra("URL", Constants.doyenDetailUrl + category.getList().get(position).getDoyen_id()));
            }
        });
        // A new GridLayoutManager with a span of 2 is set on every bind.
        childRecycler.setLayoutManager(new GridLayoutManager(contextRef.get(), 2));
        childRecycler.setHasFixedSize(true);
        // The 10dp spacing is converted to pixels by DensityUtil. A recycled row keeps the one it
        // already has.
        if (childRecycler.getItemDecorationCount() == 0)
            childRecycler.addItemDecoration(new GridSpacingDecoration(DensityUtil.dp2px(10)));//item间隔10dp
        childRecycler.setAdapter(childAdapter);

    }



}

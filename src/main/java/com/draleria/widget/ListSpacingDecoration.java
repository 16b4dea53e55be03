/*
 * RecyclerView item decoration that gives list items left and bottom spacing while section headers
 * get none.
 */
package com.draleria.widget;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.jaltevel.utils.adapter.BaseRecyclerAdapter;

public class ListSpacingDecoration extends RecyclerView.ItemDecoration
{
    private int spacing;

    public ListSpacingDecoration(int spacing)
    {
        this.spacing = spacing;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state)
    {
        // The base call sets all four offsets to zero, so right and top stay zero for every item.
        super.getItemOffsets(outRect, view, parent, state);

        int type = parent.getLayoutManager().getItemViewType(view);
        // Items of this type get no offsets at all
        if (type == BaseRecyclerAdapter.SECTION_HEADER_VIEW)
        {
            outRect.left = 0;
            outRect.right = 0;
            outRect.bottom = 0;
            outRect.top = 0;
        } else
        {
            // Only left and bottom are set, spacing each item from the list's left edge and from
            // the item below.
            outRect.left = spacing;
            outRect.bottom = spacing;
        }
    }
}

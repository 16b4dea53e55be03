/*
 * Item decoration that adds spacing above and beside each RecyclerView item, with no bottom
 * offset.
 */
package com.draleria.widget;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class GridSpacingDecoration extends RecyclerView.ItemDecoration
{
    private int spacing;

    public GridSpacingDecoration(int spacing)
    {
        this.spacing = spacing;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state)
    {
        outRect.left = spacing;
        outRect.right = spacing;
        outRect.top = spacing;
        int pos = parent.getChildAdapterPosition(view);
        // Odd adapter positions (1, 3, 5...) lose the left offset, so an even item and the odd one
        // after it are separated only by the even item's right spacing.
        if(pos % 2 != 0)
        {
            outRect.left = 0;
        }
    }
}

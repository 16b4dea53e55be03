/*
 * Binds a sectioned cart: each SectionCart is either a store head, drawn by convert, or a goods
 * item, drawn by convertItem. Head selection comes from the caller's selectionMap, keyed by head
 * id. The host sets selectedTotal through setSelectedTotal, which drives the shipping message on
 * every head and triggers a full rebind. In select mode each item copies its head's map entry into
 * its own selected flag; otherwise it shows its own flag.
 */
package com.draleria.ui.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageButton;

import com.jaltevel.utils.adapter.BaseListAdapter;
import com.jaltevel.utils.adapter.BaseViewHolder;
import com.jaltevel.utils.adapter.SectionAdapter;
import com.draleria.R;
import com.draleria.model.CartHead;
import com.draleria.model.GoodsInfo;
import com.draleria.model.SectionCart;
import com.draleria.util.AppUtils;
import com.draleria.widget.UrlImageView;

import java.util.List;
import java.util.Map;

public class CartSectionAdapter extends SectionAdapter<SectionCart> {

    private UrlImageView image = null;
    private ImageButton checkBox = null;
    /**
     * The caller passes this map in and keeps it, and it is read here. Every head or item bound
     * must have an entry for its head id, because the value is unboxed to boolean.
     */
    private Map<Integer, Boolean> selectionMap;
    /**
     * When true, convertItem overrides each item's selected flag with its head's entry in
     * selectionMap.
     */
    private boolean selectMode=false;
    /**
     * The amount supplied through setSelectedTotal; each head compares it against its shipping
     * fee.
     */
    private float selectedTotal=0;

    public CartSectionAdapter(Context context, int layoutResId, List<SectionCart> list,Map<Integer,Boolean> selectionMap) {
        super(context, layoutResId, list);
        this.selectionMap=selectionMap;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.adapter_cart;
    }

    @Override
    protected void convert(BaseViewHolder viewHolder, SectionCart t, int position) {
        final CartHead head = t.getHead();
        viewHolder.setText(R.id.txt_head_title, head.getName())
                .setText(R.id.txt_head_right, head.getOp_name());
        // The shipping fee acts as a threshold. For example, with a fee of 99 and selectedTotal
        // 60, the message shows the rounded remainder 39 in place of %s.
        float fullcut = head.getShippingFee();
        if (fullcut > 0 && selectedTotal < fullcut) {
            viewHolder.getTextView(R.id.txt_fullcut).setVisibility(View.VISIBLE);
            // String.replace substitutes every "%s" in the message, not just the first.
            viewHolder.setText(R.id.txt_fullcut, head.getShippingMsg().replace("%s", String.valueOf(AppUtils.roundTo2Decimals(fullcut-selectedTotal))));
            viewHolder.getTextView(R.id.txt_head_right).setVisibility(View.VISIBLE);
        } else {
            // Reached when there is no threshold (fee 0 or below) or when it is met. Only the met
            // case rewrites the right text to the fixed free-shipping label; a zero fee leaves
            // txt_head_right as set above.
            viewHolder.getTextView(R.id.txt_fullcut).setVisibility(View.GONE);
            if (fullcut > 0) {
                viewHolder.getTextView(R.id.txt_head_right).setVisibility(View.VISIBLE);
                viewHolder.getTextView(R.id.txt_head_right).setText("已免运费");
            }
        }

        ImageButton headCheckBox = (ImageButton) viewHolder.getView(R.id.checkBox_head);
        boolean selected=selectionMap.get(head.getId());
        headCheckBox.setSelected(selected);
        // Copies the map value into the head model so that later reads of head.isSelected match
        // what is drawn.
        head.setSelected(selected);
        viewHolder.setOnClickListener(R.id.checkBox_head,new ChildClickListener());
        viewHolder.setOnClickListener(R.id.txt_head_right,new ChildClickListener());

        // The divider above a head is hidden only at position 0.
        if (position == 0)
            viewHolder.getView(R.id.view_diliver).setVisibility(View.GONE);
        else
            viewHolder.getView(R.id.view_diliver).setVisibility(View.VISIBLE);
    }

    @Override
    protected void convertItem(BaseViewHolder viewHolder, SectionCart sectionCart) {
        final GoodsInfo good = sectionCart.t;
        viewHolder.bindText(R.id.txt_title, good.getGoods_name());
        viewHolder.bindText(R.id.txt_description, good.getAttr_value_format());
        viewHolder.bindText(R.id.txt_price, AppUtils.formatPrice(good.getSale_price()));
        viewHolder.bindText(R.id.txt_count, String.valueOf(good.getGoods_number()));

        checkBox = (ImageButton) viewHolder.getView(R.id.checkBox3);
        if(selectMode){
            // getHeadId links the item to its head's key in selectionMap.
            boolean selected=selectionMap.get(sectionCart.getHeadId());
            checkBox.setSelected(selected);
            good.setSelected(selected);
        }else
            checkBox.setSelected(good.isSelected());

        image = (UrlImageView) viewHolder.getView(R.id.img);
        image.loadImage(good.getGoods_thumb(), R.drawable.ico_default_289_289);
        viewHolder.setOnClickListener(R.id.btn_decrease, new ChildClickListener());
        viewHolder.setOnClickListener(R.id.btn_increase, new ChildClickListener());
        viewHolder.setOnClickListener(R.id.img, new ChildClickListener());
        viewHolder.setOnClickListener(R.id.checkBox3, new ChildClickListener());
    }

    /**
     * Does not refresh the list; the new mode takes effect on the next bind.
     */
    public void setSelectMode(boolean selectMode) {
        this.selectMode = selectMode;
    }

    /**
     * Rebinds all rows so each head's threshold message is recomputed against the new total.
     */
    public void setSelectedTotal(float selectedTotal) {
        this.selectedTotal = selectedTotal;
        notifyDataSetChanged();
    }

    public float getSelectedTotal() {
        return selectedTotal;
    }
}

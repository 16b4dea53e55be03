/*
 * Lists the given refund reasons as single-choice rows and reports the chosen one. Selection lives
 * in each RefundReason's sel flag: tapping an unselected row sets the flag on every reason with
 * the same type name and clears it on the rest. Confirming dismisses the dialog and passes the
 * first selected reason, or null, to the listener; cancelling only dismisses.
 */
package com.draleria.widget;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.jaltevel.utils.adapter.BaseRecyclerAdapter;
import com.jaltevel.utils.adapter.RecyclerViewHolder;
import com.jaltevel.utils.dialog.BaseDialog;
import com.draleria.R;
import com.draleria.model.RefundReason;

import java.util.List;

/**
 * Description:退款原因对话框
 */
public class RefundReasonDialog extends BaseDialog {

    private RefundReasonAdapter adapter = null;

    /**
     * Given to the adapter in onCreateView.
     */
    private List<RefundReason> reasons = null;

    /**
     * May be null; confirming then only dismisses.
     */
    private  OnRefundReasonSelectListener listener = null;

    private RecyclerView recyclerView;

    public RefundReasonDialog(Context context,  List<RefundReason> reasons, OnRefundReasonSelectListener listener){
        super(context);
        this.reasons = reasons;
        this.listener = listener;
    }

    @Override
    public void setUpDialog() {
       // Width is 0.8 of the base dialog's reference width.
       setWidthScale(0.8f);
    }

    @Override
    public View onCreateView() {

        View view = getLayoutInflater().inflate(R.layout.dialog_cancel_order, null);

        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);

        adapter = new RefundReasonAdapter(mContext);

        recyclerView.setLayoutManager(new LinearLayoutManager(mContext));

        recyclerView.setAdapter(adapter);

        adapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View v, int position) {
                RefundReason reason = adapter.getItem(position);

                // Tapping a row that is already selected does nothing, so a choice can be changed
                // but not cleared.
                if(!reason.isSel()){
                    for(RefundReason item: adapter.getData()){
                        // Rows are matched by type name, so every reason sharing the tapped name
                        // becomes selected.
                        if(item.getTypeName().equals(reason.getTypeName())){
                            item.setSel(true);
                        }else{
                            item.setSel(false);
                        }
                    }

                    // Redraws the rows so each button shows its new selected state.
                    adapter.refresh();
                }
            }
        });


        adapter.setData(reasons);

        view.findViewById(R.id.sure).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dismiss();

                if(listener != null){
                    // Stays null when no row was chosen, so the listener must accept null.
                    RefundReason reason = null;

                    for(RefundReason item: adapter.getData()){
                        if(item.isSel()){
                            reason = item;
                            break;
                        }
                    }

                    listener.onReasonSelected(reason);
                }
            }
        });

        view.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        return view;
    }

    @Override
    public void initData() {

    }

    class RefundReasonAdapter extends BaseRecyclerAdapter<RefundReason>{

        public RefundReasonAdapter(Context context) {
            super(context);
        }

        @Override
        protected int getLayoutId() {
            return R.layout.view_cancel_item;
        }

        @Override
        protected void convert(RecyclerViewHolder holder, RefundReason reason, int position) {

            holder.setText(R.id.txt_name, reason.getTypeName());

            View button = holder.getView(R.id.imgbtn);

            // The button's selected state is what shows whether the reason is chosen.
            button.setSelected(reason.isSel());
        }
    }

    public interface OnRefundReasonSelectListener{
        /**
         * reason is null when nothing was selected before confirming.
         */
        public void onReasonSelected(RefundReason reason);
    }
}

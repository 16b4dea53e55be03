/*
 * A plain RecyclerView adapter for reviewing purchased GoodsInfo items: each row shows a thumbnail
 * and name and takes review text and a rating. Edits are written straight back into the list
 * passed to the constructor, which getGoodsList returns, so the host reads the user's input from
 * those same objects. The list is held, not copied, and its size is the item count.
 */
package com.draleria.ui.adapter;

import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.draleria.R;
import com.draleria.model.GoodsInfo;
import com.draleria.widget.Ratingbar;
import com.draleria.widget.UrlImageView;

import timber.log.Timber;

import java.util.List;

public class OrderEvaluateAdapter extends RecyclerView.Adapter{

    /**
     * Shared with the caller. Each item's content and rating are overwritten as the user edits.
     */
    private List<GoodsInfo> goodsList = null;

    public OrderEvaluateAdapter(List<GoodsInfo> goodsList){
        this.goodsList = goodsList;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    /**
     * Inflates adapter_order_aval without attaching it to parent; viewType is not used because all
     * rows share one layout.
     */
    public EvaluateViewHolder createHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_order_aval, parent, false);
        return new EvaluateViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only creates EvaluateViewHolder.
        bindHolder((EvaluateViewHolder) holder, position);
    }

    public void bindHolder(final EvaluateViewHolder holder, final int position) {
        GoodsInfo goodsInfo = goodsList.get(position);
        holder.thumbImage.loadImage(goodsInfo.getGoods_thumb(), R.drawable.ico_default_289_289);
        holder.titleText.setText(goodsInfo.getGoods_name());
        // The previous bind's watcher is removed and the text is set before this bind's watcher is
        // added, so the row keeps one watcher and none fires for the initial value.
        holder.contentEdit.removeTextChangedListener((TextWatcher) holder.contentEdit.getTag());
        holder.contentEdit.setText(goodsInfo.getContent());
        TextWatcher watcher = new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            public void onTextChanged(CharSequence s, int start, int before, int count) {}
            public void afterTextChanged(Editable s) {
                // Writes into the item at the index holder.getAdapterPosition() returns when the edit
                // happens, not at the position captured during bind.
                goodsList.get(holder.getAdapterPosition()).setContent(s.toString());
            }
        };
        holder.contentEdit.addTextChangedListener(watcher);
        // Stores this watcher in the tag so the next bind of the same row can remove it.
        holder.contentEdit.setTag(watcher);
        // Shows the stored rating before this bind's listener is attached.
        holder.ratingBar.setCountSelected(goodsInfo.getRating());
        holder.ratingBar.setOnRatingChangeListener(new Ratingbar.OnRatingChangeListener() {
            @Override
            public void onRatingChange(int mCountSelected) {
                // Ratings are stored the same way as the text, through holder.getAdapterPosition()
                // at change time.
                goodsList.get(holder.getAdapterPosition()).setRating(mCountSelected);
            }
        });
    }


    /**
     * Writes into the item at the position given at construction and logs each change through
     * Timber. It keeps that index even if the row later moves.
     */
    class PositionTextWatcher implements TextWatcher {
        int position = 0;
        public PositionTextWatcher(int position) {
            super();
            this.position = position;
        }
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
        public void onTextChanged(CharSequence s, int start, int before, int count) {}
        public void afterTextChanged(Editable s) {
            goodsList.get(position).setContent(s.toString());
            Timber.d("position->" + position + " --->" + s.toString());
        }
    }

    @Override
    public int getItemCount() {
        return goodsList.size();
    }

    public List<GoodsInfo> getGoodsList() {
        return goodsList;
    }

    /**
     * Looks up the four child views once, when the row is created, so binds do not search the
     * layout again.
     */
    static class EvaluateViewHolder extends RecyclerView.ViewHolder {

        private UrlImageView thumbImage = null;
        private EditText contentEdit = null;
        private Ratingbar ratingBar = null;
        private TextView titleText = null;

        public EvaluateViewHolder(View itemView) {
            super(itemView);
            thumbImage = (UrlImageView)itemView.findViewById(R.id.img);
            contentEdit = (EditText) itemView.findViewById(R.id.edttext);
            ratingBar = (Ratingbar) itemView.findViewById(R.id.ratingbar);
            titleText = (TextView) itemView.findViewById(R.id.txt_title);
        }
    }
}

/*
 * Bottom dialog with one wheel of strings and a complete button. The dialog hands its list to a
 * StringAdapter, which copies it and draws each entry as a centered TextView; on complete the
 * dialog closes and passes the text of the wheel's selected view to the listener.
 */
package com.draleria.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jaltevel.utils.dialog.BaseDialog;
import com.draleria.R;
import com.draleria.widget.wheel.WheelView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class StringPickerDialog
        extends BaseDialog
{

    private WheelView wheelView = null;
    private StringAdapter adapter = null;

    private List<String> items = null;

    private OnStringSelectedListener listener = null;

    public StringPickerDialog(Context context, List<String> items, OnStringSelectedListener listener)
    {
        super(context);
        this.items = items;
        this.listener = listener;
    }

    @Override
    protected void initViews()
    {

    }

    @Override
    public View createContentView()
    {
        View contentView = View.inflate(context, R.layout.dialog_sheet, null);
        wheelView = (WheelView) contentView.findViewById(R.id.wheelView);
        // The adapter copies items here, so later changes to the dialog's list do not reach the
        // wheel unless they go through setData.
        adapter = new StringAdapter(context, items);
        wheelView.setAdapter(adapter);
        contentView.findViewById(R.id.tv_wheel_complete).setOnClickListener(completeClickListener);
        return contentView;
    }

    @Override
    public void initData()
    {

    }

    @Override
    public void setupWindow()
    {

    }

    private View.OnClickListener completeClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            // Dismissed first and the selected view is read afterwards; with no listener nothing
            // is read.
            dismiss();
            if (listener != null)
            {
                TextView sel = (TextView) wheelView.getSelectedView();
                listener.onStringSelected(sel.getText().toString());
            }
        }
    };

    public interface OnStringSelectedListener
    {
        void onStringSelected(String string);
    }

    public static class StringAdapter
            extends BaseAdapter
    {

        private WeakReference<Context> contextRef;
        private List<String> items;
        /**
         * Starts at 40 and is replaced in the constructor by DensityUtil.dp2px of that value; it
         * is used as each row's minimum height.
         */
        int itemMinHeight = 40;

        public StringAdapter(Context context, List<String> data)
        {
            contextRef = new WeakReference<Context>(context);
            itemMinHeight = com.draleria.util.DensityUtil.dp2px(itemMinHeight);
            items = new ArrayList<>();
            if (data != null)
            {
                items.addAll(data);
            }
        }

        @Override
        public int getCount()
        {
            return items != null ? items.size() : 0;
        }

        @Override
        public Object getItem(int position)
        {
            return null;
        }

        @Override
        public long getItemId(int position)
        {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            View result = convertView;
            TextView resultText = null;
            // A new TextView is styled only when nothing is recycled; a recycled convertView is
            // taken as a TextView made here and keeps that style.
            if (result == null)
            {
                result = new TextView(contextRef.get());
                resultText = (TextView) result;
                resultText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
                resultText.setTextColor(Color.BLACK);
                resultText.setGravity(Gravity.CENTER);
                resultText.setMinHeight(itemMinHeight);
            }
            // String.valueOf turns a null entry into the text "null" instead of throwing, and that
            // text is what the listener receives.
            String display = String.valueOf(items.get(position));
            if (resultText == null)
            {
                resultText = (TextView) result;
            }
            resultText.setText(display);

            resultText.setTag(items.get(position));

            return result;
        }

        /**
         * Replaces the contents in place with a copy of the given list, and null leaves the
         * adapter empty; notifyDataSetChanged makes the wheel redraw.
         */
        public void setData(List<String> data)
        {
            if (items == null)
            {
                items = new ArrayList<>();
            }
            items.clear();
            if (data != null)
            {
                items.addAll(data);
            }
            notifyDataSetChanged();
        }

        public List<String> getData()
        {
            // Returns the adapter's own list, not a copy, so edits to it change the adapter's
            // contents without notifying the wheel.
            return this.items;
        }
    }
}

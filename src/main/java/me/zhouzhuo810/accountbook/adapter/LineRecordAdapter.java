/*
 * Lists chart points as rows, one label and one formatted amount per MyLineData item, in the order
 * of the list given.
 */
package me.zhouzhuo810.accountbook.adapter;

import android.content.Context;

import java.util.List;

import me.zhouzhuo810.accountbook.R;
import me.zhouzhuo810.accountbook.util.MoneyFormatter;
import me.zhouzhuo810.accountbook.data.bean.MyLineData;
import me.zhouzhuo810.magpiex.ui.adapter.BaseRecyclerAdapter;

/**
 * Points of the line chart as rows: the period label and its amount.
 */
public class LineRecordAdapter extends BaseRecyclerAdapter<MyLineData> {

    public LineRecordAdapter(Context context, List<MyLineData> mDatas) {
        super(context, mDatas);
    }

    @Override
    protected int getLayoutId(int viewType) {
        return R.layout.rv_item_line_record;
    }

    @Override
    protected void convert(ViewHolder holder, MyLineData item, final int position) {
        // Only label and value are read; the value goes through MoneyFormatter like the money
        // columns in the other adapters.
        holder.setText(R.id.tv_label, item.getLabel());
        holder.setText(R.id.tv_money, MoneyFormatter.format(item.getValue()));
    }
}

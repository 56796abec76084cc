/*
 * Shows each sign as a chip with its words, one row per item of the list given. The list alone
 * decides which signs appear and in what order.
 */
package me.zhouzhuo810.accountbook.adapter;

import android.content.Context;

import java.util.List;

import me.zhouzhuo810.accountbook.R;
import me.zhouzhuo810.accountbook.data.db.model.AccountSign;
import me.zhouzhuo810.magpiex.ui.adapter.BaseRecyclerAdapter;

/**
 * Sign chips of the chosen type, one per enabled sign, showing its words.
 */
public class SignAdapter extends BaseRecyclerAdapter<AccountSign> {

    public SignAdapter(Context context, List<AccountSign> mDatas) {
        super(context, mDatas);
    }

    @Override
    protected int getLayoutId(int viewType) {
        return R.layout.rv_item_sign;
    }

    @Override
    protected void convert(ViewHolder holder, AccountSign item, final int position) {
        // Only the words are bound; the chip carries no click handling of its own here.
        holder.setText(R.id.tv_sign, item.getWords());
    }
}

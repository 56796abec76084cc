/*
 * Lists account types with their icon on a colored circle, their name and one amount. Which amount
 * is shown, inCount or outCount, is decided by the isIn flag at bind time. Callers switch between
 * income and expense by calling setIsIn and then rebinding the rows.
 */
package me.zhouzhuo810.accountbook.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.util.List;

import me.zhouzhuo810.accountbook.R;
import me.zhouzhuo810.accountbook.util.DrawableUtils;
import me.zhouzhuo810.accountbook.util.ImageUtils;
import me.zhouzhuo810.accountbook.util.MoneyFormatter;
import me.zhouzhuo810.accountbook.data.db.model.AccountType;
import me.zhouzhuo810.magpiex.ui.adapter.BaseRecyclerAdapter;
import me.zhouzhuo810.magpiex.utils.AppUtil;
import me.zhouzhuo810.magpiex.utils.UiUtil;
import me.zhouzhuo810.magpiex.utils.StringUtil;

/**
 * Types under the pie chart: icon on the type color, name and the income or expense amount.
 */
public class PieTypeAdapter extends BaseRecyclerAdapter<AccountType> {

    /**
     * Picks inCount or outCount; set before the data.
     */
    private boolean isIn;

    public PieTypeAdapter(Context context, List<AccountType> mDatas) {
        super(context, mDatas);
    }

    /**
     * Changes nothing on screen by itself; rows already bound keep their old amount until they are
     * bound again.
     */
    public void setIsIn(boolean isIn) {
        this.isIn = isIn;
    }

    @Override
    protected int getLayoutId(int viewType) {
        return R.layout.rv_item_pie_type;
    }

    @Override
    protected void convert(ViewHolder holder, AccountType item, final int position) {
        RelativeLayout relativeLayout = (RelativeLayout) holder.getView(R.id.rl_icon);
        // mutate() keeps the type color on this row's own drawable.
        GradientDrawable d = (GradientDrawable) relativeLayout.getBackground().mutate();
        if (item.getTypeColor() != null) {
            d.setColor(Color.parseColor(item.getTypeColor()));
        }
        ImageView ivIcon = (ImageView) holder.getView(R.id.iv_icon);
        // The icon is tinted white so it shows on the colored circle; a blank mipmap id sets no
        // image.
        ImageUtils.setTint(ivIcon, UiUtil.getColor(R.color.colorWhite));
        if (!StringUtil.isEmpty(item.getMipmapId())) {
            holder.setImage(R.id.iv_icon, DrawableUtils.getDrawable(AppUtil.getContext(), item.getMipmapId()));
        }
        holder.setText(R.id.tv_name, item.getTypeName());
        // Amounts are read from the type objects themselves, so both counts must be filled in
        // before the list is handed over.
        holder.setText(R.id.tv_money, MoneyFormatter.format(isIn ? item.getInCount() : item.getOutCount()));
    }
}

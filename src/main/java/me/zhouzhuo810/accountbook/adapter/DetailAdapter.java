/*
 * Shows account records in a list and gives the list's income, expense and balance totals. setData
 * walks the records once before handing them to the base adapter. It flags the first record of
 * each date and stores that day's income and expense sums on it. convert then shows the date line
 * only on flagged rows and reads the sums from those same objects. Night mode is read from the
 * same preference key at construction and again on each setData, so rows bound after a data reload
 * follow the current setting.
 */
package me.zhouzhuo810.accountbook.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.util.List;

import me.zhouzhuo810.accountbook.R;
import me.zhouzhuo810.accountbook.util.DrawableUtils;
import me.zhouzhuo810.accountbook.util.ImageUtils;
import me.zhouzhuo810.accountbook.util.MoneyFormatter;
import me.zhouzhuo810.accountbook.data.db.model.AccountDetail;
import me.zhouzhuo810.magpiex.ui.adapter.BaseRecyclerAdapter;
import me.zhouzhuo810.magpiex.utils.AppUtil;
import me.zhouzhuo810.magpiex.utils.UiUtil;
import me.zhouzhuo810.magpiex.utils.SpUtil;
import me.zhouzhuo810.magpiex.utils.StringUtil;

/**
 * Income/expense records, newest first. The first record of each day carries a date line with
 * that day's income and expense totals.
 */
public class DetailAdapter extends BaseRecyclerAdapter<AccountDetail> {

    /**
     * Cached so convert does not read preferences for every row; setData refreshes it.
     */
    private boolean nightMode = SpUtil.getBoolean("sp_key_of_is_night_mode", false);

    public DetailAdapter(Context context, List<AccountDetail> mDatas) {
        super(context, mDatas);
    }

    @Override
    protected int getLayoutId(int viewType) {
        return R.layout.rv_item_detail;
    }

    @Override
    public void setData(List<AccountDetail> data) {
        nightMode = SpUtil.getBoolean("sp_key_of_is_night_mode", false);
        // Marks the first record of each date and sums the day's totals onto it.
        AccountDetail dayHead = null;
        if (data != null) {
            for (AccountDetail detail : data) {
                // Only the current head is compared, so grouping needs records of one date to sit
                // next to each other; a date that shows up again later starts a second head with
                // its own totals. The head's counts are reset to 0 because the sums are stored on
                // the record objects themselves and would otherwise add onto values left by an
                // earlier setData.
                if (dayHead == null || !TextUtils.equals(dayHead.getTargetTimeDateStr(), detail.getTargetTimeDateStr())) {
                    dayHead = detail;
                    dayHead.setShowDate(true);
                    dayHead.setInCount(0);
                    dayHead.setOutCount(0);
                } else {
                    detail.setShowDate(false);
                }
                // The head's own amount is added too, after its reset. For records A (05-01, in
                // 10), B (05-01, out 3) and C (04-30, out 5), A ends with in 10 and out 3, C with
                // in 0 and out 5, and B shows no date.
                if (detail.isIn()) {
                    dayHead.setInCount(dayHead.getInCount() + detail.getMoney());
                } else {
                    dayHead.setOutCount(dayHead.getOutCount() + detail.getMoney());
                }
            }
        }
        super.setData(data);
    }

    @Override
    protected void convert(ViewHolder holder, AccountDetail item, final int position) {
        // Date and totals are set on every row, hidden ones included, so a recycled holder never
        // keeps another row's text.
        holder.getView(R.id.ll_date).setVisibility(item.isShowDate() ? View.VISIBLE : View.GONE);
        holder.setText(R.id.tv_date, item.getTargetTimeDateStr());
        holder.setText(R.id.tv_day_total, "收入 " + MoneyFormatter.format(item.getInCount())
                + "  支出 " + MoneyFormatter.format(item.getOutCount()));

        RelativeLayout relativeLayout = (RelativeLayout) holder.getView(R.id.rl_icon);
        // mutate() gives this row its own drawable, so setting the type color does not repaint
        // other rows sharing the same background. Color.parseColor throws IllegalArgumentException
        // for a string it cannot parse.
        GradientDrawable d = (GradientDrawable) relativeLayout.getBackground().mutate();
        if (item.getTypeColor() != null) {
            d.setColor(Color.parseColor(item.getTypeColor()));
        }
        ImageView ivIcon = (ImageView) holder.getView(R.id.iv_icon);
        ImageUtils.setTint(ivIcon, UiUtil.getColor(R.color.colorWhite));
        if (!StringUtil.isEmpty(item.getTypeMipmapId())) {
            holder.setImage(R.id.iv_icon, DrawableUtils.getDrawable(AppUtil.getContext(), item.getTypeMipmapId()));
        }

        holder.setText(R.id.tv_name, item.getTypeName());
        // The two spaces follow the wallet name only when there is one. A null wallet and null
        // note give an empty line; wallet "Cash" with note "lunch" gives "Cash  lunch".
        String walletName = item.getWalletName() == null ? "" : item.getWalletName() + "  ";
        holder.setText(R.id.tv_note, walletName + (item.getNote() == null ? "" : item.getNote()));
        // Income shows "+" in colorPrimary and everything else "-" in colorDel. isIn is the only
        // switch, so every non-income record counts as expense here and in the totals below.
        holder.setText(R.id.tv_money, (item.isIn() ? "+" : "-") + MoneyFormatter.format(item.getMoney()));
        holder.setTextColor(R.id.tv_money, item.isIn() ? R.color.colorPrimary : R.color.colorDel);

        holder.setBackgroundColor(R.id.rv_root, nightMode ? R.color.colorItemBgNight : R.color.colorWhite);
        holder.setTextColor(R.id.tv_name, nightMode ? R.color.colorWhite80 : R.color.colorBlack);
        holder.setTextColor(R.id.tv_note, nightMode ? R.color.colorWhite60 : R.color.colorBlack60);
        holder.setTextColor(R.id.tv_date, nightMode ? R.color.colorWhite60 : R.color.colorBlack60);
        holder.setTextColor(R.id.tv_day_total, nightMode ? R.color.colorWhite60 : R.color.colorBlack60);
        holder.setBackgroundColor(R.id.line, nightMode ? R.color.colorLineNight : R.color.colorLine);
    }

    /**
     * Sums over the whole current data set, not one day; a null or empty list gives 0. As a float
     * sum it can pick up rounding error over many records.
     */
    public float getInTotal() {
        float total = 0;
        List<AccountDetail> data = getData();
        if (data != null) {
            for (AccountDetail detail : data) {
                if (detail.isIn()) {
                    total += detail.getMoney();
                }
            }
        }
        return total;
    }

    public float getOutTotal() {
        float total = 0;
        List<AccountDetail> data = getData();
        if (data != null) {
            for (AccountDetail detail : data) {
                if (!detail.isIn()) {
                    total += detail.getMoney();
                }
            }
        }
        return total;
    }

    /**
     * Runs both loops, so it walks the data twice; income 100 and expense 130 give -30.
     */
    public float getBalanceTotal() {
        return getInTotal() - getOutTotal();
    }
}

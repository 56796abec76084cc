package me.zhouzhuo810.accountbook.adapter;

import android.content.Context;
import android.text.TextUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import me.zhouzhuo810.accountbook.R;
import me.zhouzhuo810.accountbook.util.MoneyFormatter;
import me.zhouzhuo810.accountbook.data.db.model.AccountTransfer;
import me.zhouzhuo810.magpiex.ui.adapter.BaseRecyclerAdapter;
import me.zhouzhuo810.magpiex.utils.SpUtil;

/**
 * Transfer records of one year, newest first. The first row of each month carries the month
 * header ("7月").
 */
public class TransferRecordAdapter extends BaseRecyclerAdapter<AccountTransfer> {

    /**
     * Refreshed on each setData, so a night-mode change shows after the next setData.
     */
    private boolean nightMode = SpUtil.getBoolean("sp_key_of_is_night_mode", false);

    public TransferRecordAdapter(Context context, List<AccountTransfer> mDatas) {
        super(context, mDatas);
    }

    @Override
    protected int getLayoutId(int viewType) {
        return R.layout.rv_item_transfer_record;
    }

    @Override
    public void setData(List<AccountTransfer> data) {
        nightMode = SpUtil.getBoolean("sp_key_of_is_night_mode", false);
        super.setData(data);
    }

    @Override
    protected void convert(ViewHolder holder, AccountTransfer item, final int position) {
        holder.setGone(R.id.tv_month, !item.isFirstOfMonth());
        holder.setText(R.id.tv_month, item.getMonth() + "月");
        holder.setTextColor(R.id.tv_month, nightMode ? R.color.colorWhite60 : R.color.colorBlack60);

        holder.setBackgroundColor(R.id.rv_root, nightMode ? R.color.colorItemBgNight : R.color.colorWhite);
        holder.setText(R.id.tv_wallet, item.getFromWalletName() + " → " + item.getToWalletName());
        holder.setTextColor(R.id.tv_wallet, nightMode ? R.color.colorWhite80 : R.color.colorThree);
        holder.setText(R.id.tv_money, MoneyFormatter.format(item.getMoney()));
        holder.setTextColor(R.id.tv_money, nightMode ? R.color.colorWhite90 : R.color.colorBlack90);
        // The fee row is shown only when a fee was paid.
        holder.setGone(R.id.tv_fee, item.getFee() == 0f);
        holder.setText(R.id.tv_fee, "手续费 " + MoneyFormatter.format(item.getFee()));
        holder.setTextColor(R.id.tv_fee, nightMode ? R.color.colorWhite60 : R.color.colorBlack40);
        holder.setText(R.id.tv_time, new SimpleDateFormat("MM-dd HH:mm", Locale.CHINA).format(new Date(item.getTargetTime())));
        holder.setTextColor(R.id.tv_time, nightMode ? R.color.colorWhite60 : R.color.colorBlack40);
        holder.setGone(R.id.tv_note, TextUtils.isEmpty(item.getNote()));
        holder.setText(R.id.tv_note, item.getNote());
        holder.setTextColor(R.id.tv_note, nightMode ? R.color.colorWhite60 : R.color.colorBlack40);
        holder.setBackgroundColor(R.id.line, nightMode ? R.color.colorLineNight : R.color.colorLine);
    }
}

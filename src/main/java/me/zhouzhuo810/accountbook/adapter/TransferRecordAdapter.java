/*
 * Binds transfer records to rows showing source and target wallet, amount, optional fee, time,
 * optional note and a month header. Whether the header shows comes only from the firstOfMonth flag
 * on each record, so the caller must set that flag in list order. Night mode is read from
 * preferences on every bind rather than cached.
 */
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
 * One year of transfers for TransferAccountRecordActivity: "from → to", amount, fee, time and
 * note; a row flagged firstOfMonth also shows its month ("7月") above it.
 */
public class TransferRecordAdapter extends BaseRecyclerAdapter<AccountTransfer> {

    /**
     * Formats in the device's time zone; a transfer on 3 July at 14:05 shows as "07-03 14:05". One
     * instance is shared by all rows of this adapter.
     */
    private final SimpleDateFormat timeFormat = new SimpleDateFormat("MM-dd HH:mm", Locale.CHINA);

    public TransferRecordAdapter(Context context, List<AccountTransfer> transfers) {
        super(context, transfers);
    }

    @Override
    protected int getLayoutId(int viewType) {
        return R.layout.rv_item_transfer_record;
    }

    @Override
    protected void convert(ViewHolder holder, AccountTransfer transfer, int position) {
        boolean night = SpUtil.getBoolean("sp_key_of_is_night_mode", false);
        int mainText = night ? R.color.colorWhite80 : R.color.colorThree;
        int subText = night ? R.color.colorWhite60 : R.color.colorBlack40;

        // Text and color are set even when the view is hidden, so a recycled row never keeps
        // another transfer's month.
        holder.setGone(R.id.tv_month, !transfer.isFirstOfMonth())
                .setText(R.id.tv_month, transfer.getMonth() + "月")
                .setTextColor(R.id.tv_month, subText);
        holder.setBackgroundColor(R.id.rv_root, night ? R.color.colorItemBgNight : R.color.colorWhite)
                .setBackgroundColor(R.id.line, night ? R.color.colorLineNight : R.color.colorLine);
        holder.setText(R.id.tv_wallet, transfer.getFromWalletName() + " → " + transfer.getToWalletName())
                .setTextColor(R.id.tv_wallet, mainText);
        holder.setText(R.id.tv_money, MoneyFormatter.format(transfer.getMoney()))
                .setTextColor(R.id.tv_money, mainText);
        // A transfer without a fee shows no fee line.
        holder.setGone(R.id.tv_fee, transfer.getFee() == 0f)
                .setText(R.id.tv_fee, "手续费 " + MoneyFormatter.format(transfer.getFee()))
                .setTextColor(R.id.tv_fee, subText);
        // getTargetTime is taken as epoch milliseconds, which is what Date expects.
        holder.setText(R.id.tv_time, timeFormat.format(new Date(transfer.getTargetTime())))
                .setTextColor(R.id.tv_time, subText);
        // A null or empty note hides the note line; a fee of exactly 0 hides the fee line in the
        // same way.
        holder.setGone(R.id.tv_note, TextUtils.isEmpty(transfer.getNote()))
                .setText(R.id.tv_note, transfer.getNote())
                .setTextColor(R.id.tv_note, subText);
    }
}

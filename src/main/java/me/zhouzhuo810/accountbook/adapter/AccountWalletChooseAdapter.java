/*
 * Binds each AccountWallet to a row of a wallet picker list. Each row shows the colored icon,
 * name, optional note, remaining money and a right arrow. Unlike the wallet management list, it
 * has no switch, drag handle or listener. Day or night colors follow a preference flag that is
 * read at construction and re-read in setData.
 */
package me.zhouzhuo810.accountbook.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.util.List;

import me.zhouzhuo810.accountbook.R;
import me.zhouzhuo810.accountbook.util.DrawableUtils;
import me.zhouzhuo810.accountbook.util.ImageUtils;
import me.zhouzhuo810.accountbook.util.MoneyFormatter;
import me.zhouzhuo810.accountbook.data.db.model.AccountWallet;
import me.zhouzhuo810.magpiex.ui.adapter.BaseRecyclerAdapter;
import me.zhouzhuo810.magpiex.utils.AppUtil;
import me.zhouzhuo810.magpiex.utils.UiUtil;
import me.zhouzhuo810.magpiex.utils.SpUtil;
import me.zhouzhuo810.magpiex.utils.StringUtil;

public class AccountWalletChooseAdapter extends BaseRecyclerAdapter<AccountWallet> {

    private boolean nightMode = SpUtil.getBoolean("sp_key_of_is_night_mode", false);

    public AccountWalletChooseAdapter(Context context, List<AccountWallet> mDatas) {
        super(context, mDatas);
    }

    @Override
    protected int getLayoutId(int viewType) {
        return R.layout.rv_item_wallet_choose;
    }

    @Override
    public void setData(List<AccountWallet> data) {
        nightMode = SpUtil.getBoolean("sp_key_of_is_night_mode", false);
        super.setData(data);
    }

    @Override
    protected void convert(ViewHolder holder, final AccountWallet item, final int position) {
        RelativeLayout relativeLayout = (RelativeLayout) holder.getView(R.id.rl_icon);
        // mutate() keeps the color change on this row's own background copy instead of the shared
        // drawable state.
        GradientDrawable d = (GradientDrawable) relativeLayout.getBackground().mutate();
        if (item.getIconColor() != null) {
            d.setColor(Color.parseColor(item.getIconColor()));
        }
        ImageView ivIcon = (ImageView) holder.getView(R.id.iv_icon);
        ImageUtils.setTint(ivIcon, UiUtil.getColor(R.color.colorWhite));
        ImageView ivRight = (ImageView) holder.getView(R.id.iv_right);
        // The arrow uses the reverse of the divider mapping below: colorLine at night and
        // colorLineNight by day.
        ImageUtils.setTint(ivRight, nightMode ? UiUtil.getColor(R.color.colorLine) : UiUtil.getColor(R.color.colorLineNight));

        if (!StringUtil.isEmpty(item.getIconName())) {
            holder.setImage(R.id.iv_icon, DrawableUtils.getDrawable(AppUtil.getContext(), item.getIconName()));
        }

        holder.setBackgroundColor(R.id.rv_root, nightMode ? R.color.colorItemBgNight : R.color.colorWhite);
        // By day the name uses colorThree here, not the colorUnselectedIcon used by the other
        // wallet rows.
        holder.setTextColor(R.id.tv_name, nightMode ? R.color.colorWhite80 : R.color.colorThree);

        holder.setText(R.id.tv_name, item.getTypeName());
        // The note view is hidden for both a null and an empty note.
        holder.setGone(R.id.tv_note, TextUtils.isEmpty(item.getNote()));
        holder.setBackgroundColor(R.id.line, nightMode ? R.color.colorLineNight : R.color.colorLine);

        holder.setText(R.id.tv_note, item.getNote());
        // The amount is always formatted, because this adapter never reads the account-visibility
        // preference.
        holder.setText(R.id.tv_left_money, MoneyFormatter.format(item.getLeftMoney()));
    }
}

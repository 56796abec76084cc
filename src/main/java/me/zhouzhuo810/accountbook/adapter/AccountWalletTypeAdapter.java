/*
 * Binds each AccountWalletType to a row of a wallet-type list: its icon on its own color, its
 * name, a right arrow and a divider. The adapter has no listener and no selection state. Day or
 * night colors come from a preference flag that is read at construction and re-read whenever
 * setData replaces the list.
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
import me.zhouzhuo810.accountbook.data.db.model.AccountWalletType;
import me.zhouzhuo810.magpiex.ui.adapter.BaseRecyclerAdapter;
import me.zhouzhuo810.magpiex.utils.AppUtil;
import me.zhouzhuo810.magpiex.utils.UiUtil;
import me.zhouzhuo810.magpiex.utils.SpUtil;
import me.zhouzhuo810.magpiex.utils.StringUtil;

public class AccountWalletTypeAdapter extends BaseRecyclerAdapter<AccountWalletType> {

    /**
     * Rows bound by convert use whatever value was last read here or in setData.
     */
    private boolean nightMode = SpUtil.getBoolean("sp_key_of_is_night_mode", false);

    public AccountWalletTypeAdapter(Context context, List<AccountWalletType> mDatas) {
        super(context, mDatas);
    }

    @Override
    protected int getLayoutId(int viewType) {
        return R.layout.rv_item_wallet_type;
    }

    @Override
    public void setData(List<AccountWalletType> data) {
        nightMode = SpUtil.getBoolean("sp_key_of_is_night_mode", false);
        super.setData(data);
    }

    @Override
    protected void convert(ViewHolder holder, AccountWalletType item, final int position) {
        RelativeLayout relativeLayout = (RelativeLayout) holder.getView(R.id.rl_icon);
        // mutate() keeps the color change on this row's own background copy instead of the shared
        // drawable state.
        GradientDrawable d = (GradientDrawable) relativeLayout.getBackground().mutate();
        if (item.getIconColor() != null) {
            d.setColor(Color.parseColor(item.getIconColor()));
        }
        // An icon is loaded only when the type has a non-empty icon name, resolved through
        // DrawableUtils with the application context.
        if (!StringUtil.isEmpty(item.getIconName())) {
            holder.setImage(R.id.iv_icon, DrawableUtils.getDrawable(AppUtil.getContext(), item.getIconName()));
        }
        ImageView ivRight = (ImageView) holder.getView(R.id.iv_right);
        // The arrow uses the reverse of the divider mapping below: colorLine at night and
        // colorLineNight by day.
        ImageUtils.setTint(ivRight, nightMode ? UiUtil.getColor(R.color.colorLine) : UiUtil.getColor(R.color.colorLineNight));
        ImageView ivIcon = (ImageView) holder.getView(R.id.iv_icon);
        // Here the white tint is applied after setImage, while the other adapters call setTint
        // before loading the image.
        ImageUtils.setTint(ivIcon, UiUtil.getColor(R.color.colorWhite));
        holder.setText(R.id.tv_name, item.getTypeName());
        holder.setTextColor(R.id.tv_name, nightMode ? R.color.colorWhite80 : R.color.colorUnselectedIcon);
        holder.setBackgroundColor(R.id.line, nightMode ? R.color.colorLineNight : R.color.colorLine);

        holder.setBackgroundColor(R.id.rv_root, nightMode ? R.color.colorItemBgNight : R.color.colorWhite);
    }
}

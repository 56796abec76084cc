/*
 * Binds each AccountWalletType to a row of the wallet type management screen. It reuses the
 * type-manage layout but always hides the drag handle. Each row shows the type's icon, name and an
 * enable switch. Taps on the switch area are forwarded to an AccountWalletTypeManageListener,
 * which decides what the switch does. Day and night colors follow a preference flag that is
 * refreshed in setData.
 */
package me.zhouzhuo810.accountbook.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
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

public class AccountWalletTypeManageAdapter extends BaseRecyclerAdapter<AccountWalletType> {

    /**
     * While this is null, taps on the switch area do nothing.
     */
    private AccountWalletTypeManageListener actionListener;
    /**
     * Read at construction and refreshed in setData.
     */
    private boolean nightMode = SpUtil.getBoolean("sp_key_of_is_night_mode", false);

    public AccountWalletTypeManageAdapter(Context context, List<AccountWalletType> mDatas) {
        super(context, mDatas);
    }

    @Override
    protected int getLayoutId(int viewType) {
        return R.layout.rv_item_type_manage;
    }

    @Override
    public void setData(List<AccountWalletType> data) {
        nightMode = SpUtil.getBoolean("sp_key_of_is_night_mode", false);
        super.setData(data);
    }

    @Override
    protected void convert(ViewHolder holder, final AccountWalletType item, final int position) {

        // Wallet types cannot be reordered, so the drag handle is always hidden
        holder.setGone(R.id.iv_sort, true);

        RelativeLayout relativeLayout = (RelativeLayout) holder.getView(R.id.rl_icon);
        GradientDrawable d = (GradientDrawable) relativeLayout.getBackground().mutate();
        // Every bind sets a color: the wallet type's own color if one is stored, otherwise
        // colorUnselectedBg. For example, a null icon color gives the grey unselected background.
        d.setColor(item.getIconColor() != null ? Color.parseColor(item.getIconColor()) : UiUtil.getColor(R.color.colorUnselectedBg));

        ImageView ivIcon = (ImageView) holder.getView(R.id.iv_icon);
        ImageUtils.setTint(ivIcon, UiUtil.getColor(R.color.colorWhite));
        if (!StringUtil.isEmpty(item.getIconName())) {
            holder.setImage(R.id.iv_icon, DrawableUtils.getDrawable(AppUtil.getContext(), item.getIconName()));
        }

        holder.setBackgroundColor(R.id.rv_root, nightMode ? R.color.colorItemBgNight : R.color.colorWhite);
        holder.setTextColor(R.id.tv_name, nightMode ? R.color.colorWhite80 : R.color.colorUnselectedIcon);
        holder.setBackgroundColor(R.id.line_divider, nightMode ? R.color.colorLineNight : R.color.colorLine);

        holder.setText(R.id.tv_name, item.getTypeName());
        // The switch only shows isEnable. The adapter never changes the item's enabled state
        // itself.
        holder.setChecked(R.id.sw_type, item.isEnable());
        holder.setOnClickListener(R.id.rl_switch, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (actionListener != null) {
                    // This passes the position captured when the row was bound, not the holder's
                    // current adapter position that the other manage adapters read at tap time.
                    actionListener.onWalletTypeSwitch(item, position);
                }
            }
        });
    }

    public void setActionListener(AccountWalletTypeManageListener actionListener) {
        this.actionListener = actionListener;
    }

    /**
     * Single callback implemented by the owning screen. It receives the tapped wallet type and its
     * bound position.
     */
    public interface AccountWalletTypeManageListener {

        void onWalletTypeSwitch(AccountWalletType type, int position);
    }
}

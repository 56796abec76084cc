/*
 * Binds each AccountWallet to a wallet row showing a colored icon, the name, an optional note, the
 * remaining money and an enable switch, and adds up the balances of enabled wallets. A night-mode
 * preference picks day or night colors. An account-visibility preference decides whether amounts
 * are shown or masked as "***". A sortable flag shows or hides the drag handle. Switch taps and
 * handle touches go to one AccountWalletListener. setSortable only stores its flag, while
 * reloadAccountVisibility re-reads its preference and rebinds every row itself.
 */
package me.zhouzhuo810.accountbook.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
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

public class AccountWalletAdapter extends BaseRecyclerAdapter<AccountWallet> {

    /**
     * While this is null, switch taps and handle touches do nothing.
     */
    private AccountWalletListener actionListener;
    /**
     * Defaults to false, so the drag handle stays hidden until setSortable(true) is called and
     * rows are bound again.
     */
    private boolean sortable;
    /**
     * Read at construction and refreshed in setData.
     */
    private boolean nightMode = SpUtil.getBoolean("sp_key_of_is_night_mode", false);
    /**
     * Defaults to true (amounts shown) when no preference is stored. Only reloadAccountVisibility
     * re-reads it; setData does not.
     */
    private boolean accountVisibility = SpUtil.getBoolean("sp_key_of_is_account_visibility", true);

    public AccountWalletAdapter(Context context, List<AccountWallet> mDatas) {
        super(context, mDatas);
    }

    @Override
    protected int getLayoutId(int viewType) {
        return R.layout.rv_item_wallet;
    }

    @Override
    public void setData(List<AccountWallet> data) {
        nightMode = SpUtil.getBoolean("sp_key_of_is_night_mode", false);
        super.setData(data);
    }

    @Override
    protected void convert(ViewHolder holder, final AccountWallet item, final int position) {
        RelativeLayout relativeLayout = (RelativeLayout) holder.getView(R.id.rl_icon);
        GradientDrawable d = (GradientDrawable) relativeLayout.getBackground().mutate();
        // Wallet icons have no selected state: the circle always takes the wallet's own color, and
        // the icon is always tinted white.
        if (item.getIconColor() != null) {
            d.setColor(Color.parseColor(item.getIconColor()));
        }
        ImageView ivIcon = (ImageView) holder.getView(R.id.iv_icon);
        ImageUtils.setTint(ivIcon, UiUtil.getColor(R.color.colorWhite));
        if (!StringUtil.isEmpty(item.getIconName())) {
            holder.setImage(R.id.iv_icon, DrawableUtils.getDrawable(AppUtil.getContext(), item.getIconName()));
        }

        // The drag handle is hidden while sorting is off
        holder.setGone(R.id.iv_sort, !sortable);
        holder.setBackgroundColor(R.id.rv_root, nightMode ? R.color.colorItemBgNight : R.color.colorWhite);
        holder.setTextColor(R.id.tv_name, nightMode ? R.color.colorWhite80 : R.color.colorUnselectedIcon);

        holder.setText(R.id.tv_name, item.getTypeName());
        // TextUtils.isEmpty is true for both null and "", so the note view is hidden in either
        // case. Its text is still set below.
        holder.setGone(R.id.tv_note, TextUtils.isEmpty(item.getNote()));
        holder.setTextColor(R.id.tv_note, nightMode ? R.color.colorWhite60 : R.color.colorBlack40);
        holder.setTextColor(R.id.tv_left_money, nightMode ? R.color.colorWhite90 : R.color.colorBlack90);
        holder.setBackgroundColor(R.id.line, nightMode ? R.color.colorLineNight : R.color.colorLine);

        holder.setText(R.id.tv_note, item.getNote());
        // When the visibility preference is false, every amount shows "***". Otherwise
        // MoneyFormatter formats the left money.
        holder.setText(R.id.tv_left_money, !accountVisibility ? "***" : MoneyFormatter.format(item.getLeftMoney()));
        holder.setChecked(R.id.sw_type, item.isEnable());
        holder.setOnClickListener(R.id.rl_switch, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (actionListener != null) {
                    // The holder's current adapter position is read at tap time, so the index
                    // stays correct after rows have been dragged.
                    actionListener.onWalletSwitch(item, holder.getAdapterPosition());
                }
            }
        });
        holder.setOnTouchListener(R.id.iv_sort, new View.OnTouchListener() {
            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    if (actionListener != null) {
                        actionListener.onStartDrag(holder);
                    }
                }
                return true;
            }
        });
    }

    /**
     * Sums the left money of all enabled wallets.
     */
    public float getTotalMoney(){
        // Disabled wallets are skipped, and a null or empty list gives 0. For example, enabled
        // 100.5, disabled 20 and enabled -30 give 70.5; there is no sign check, so a negative
        // balance lowers the total. Values are summed as float.
        float money = 0f;
        if(dataList != null){
            for (AccountWallet wallet : dataList) {
                float mCount = wallet.getLeftMoney();
                if(wallet.isEnable()){
                    money += mCount;
                }
            }
        }
        return money;
    }

    public boolean isSortable() {
        return sortable;
    }

    /**
     * Only stores the flag; rows already on screen keep their handle visibility until they are
     * bound again.
     */
    public void setSortable(boolean sortable) {
        this.sortable = sortable;
    }

    public void setActionListener(AccountWalletListener actionListener) {
        this.actionListener = actionListener;
    }
    /**
     * Callbacks implemented by the owning screen: onStartDrag on a press of the handle,
     * onWalletSwitch on a tap of the switch area.
     */
    public interface AccountWalletListener {

        void onStartDrag(ViewHolder holder);

        void onWalletSwitch(AccountWallet wallet, int position);
    }

    /**
     * Re-reads the visibility preference and rebinds every row, so amounts switch between masked
     * and formatted at once.
     */
    public void reloadAccountVisibility(){
        this.accountVisibility = SpUtil.getBoolean("sp_key_of_is_account_visibility", true);
        notifyDataSetChanged();
    }
}

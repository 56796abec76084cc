/*
 * Binds each AccountType to a row of the type management list: a colored icon, the name, an enable
 * switch and a drag handle. Icon coloring follows the same selected/unselected rule as the plain
 * type grid. The row background, name text and divider switch between day and night colors
 * according to a stored preference flag. Taps on the switch area and touches on the handle are
 * only forwarded to one AccountTypeManageListener, so the screen using the adapter decides what
 * enabling, disabling and reordering do.
 */
package me.zhouzhuo810.accountbook.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.util.List;

import me.zhouzhuo810.accountbook.R;
import me.zhouzhuo810.accountbook.util.DrawableUtils;
import me.zhouzhuo810.accountbook.util.ImageUtils;
import me.zhouzhuo810.accountbook.data.db.model.AccountType;
import me.zhouzhuo810.magpiex.ui.adapter.BaseRecyclerAdapter;
import me.zhouzhuo810.magpiex.utils.AppUtil;
import me.zhouzhuo810.magpiex.utils.UiUtil;
import me.zhouzhuo810.magpiex.utils.SpUtil;
import me.zhouzhuo810.magpiex.utils.StringUtil;

public class AccountTypeManageAdapter extends BaseRecyclerAdapter<AccountType> {

    /**
     * Set through setActionListener. While it is null, switch taps and handle touches do nothing.
     */
    private AccountTypeManageListener actionListener;
    /**
     * Read from shared preferences when the adapter is created, and read again only in setData.
     * Rows bound by convert use whatever value was last read.
     */
    private boolean nightMode = SpUtil.getBoolean("sp_key_of_is_night_mode", false);

    public AccountTypeManageAdapter(Context context, List<AccountType> mDatas) {
        super(context, mDatas);
    }

    @Override
    protected int getLayoutId(int viewType) {
        return R.layout.rv_item_type_manage;
    }

    @Override
    public void setData(List<AccountType> data) {
        // Re-reads the theme before the base class takes the new list, so rows bound from this
        // data use the current night-mode setting.
        nightMode = SpUtil.getBoolean("sp_key_of_is_night_mode", false);
        super.setData(data);
    }

    @Override
    protected void convert(ViewHolder holder, AccountType item, final int position) {
        RelativeLayout relativeLayout = (RelativeLayout) holder.getView(R.id.rl_icon);
        // mutate() keeps the color change on this row's own background copy instead of the shared
        // drawable state.
        GradientDrawable d = (GradientDrawable) relativeLayout.getBackground().mutate();
        if (item.isSelected()) {
            if (item.getTypeColor() != null) {
                d.setColor(Color.parseColor(item.getTypeColor()));
            }
        } else {
            d.setColor(UiUtil.getColor(R.color.colorUnselectedBg));
        }
        ImageView ivIcon = (ImageView) holder.getView(R.id.iv_icon);
        ImageUtils.setTint(ivIcon, item.isSelected() ? UiUtil.getColor(R.color.colorWhite) : UiUtil.getColor(R.color.colorUnselectedIcon));
        if (!StringUtil.isEmpty(item.getMipmapId())) {
            holder.setImage(R.id.iv_icon, DrawableUtils.getDrawable(AppUtil.getContext(), item.getMipmapId()));
        }

        // These calls pass color resource ids, chosen by the night-mode flag: the item background,
        // the name text and the divider each have a day and a night variant.
        holder.setBackgroundColor(R.id.rv_root, nightMode ? R.color.colorItemBgNight : R.color.colorWhite);
        holder.setTextColor(R.id.tv_name, nightMode ? R.color.colorWhite80 : R.color.colorUnselectedIcon);
        holder.setBackgroundColor(R.id.line_divider, nightMode ? R.color.colorLineNight : R.color.colorLine);

        holder.setText(R.id.tv_name, item.getTypeName());
        // The switch only shows isEnable. The adapter itself never changes the item's enabled
        // state; that is left to the listener's onItemSwitch.
        holder.setChecked(R.id.sw_type, item.isEnable());
        // The holder's current position goes to onItemSwitch, so it still matches after a drag.
        // Nothing happens while no listener is set.
        holder.setOnClickListener(R.id.rl_switch, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (actionListener != null) {
                    actionListener.onItemSwitch(item, holder.getAdapterPosition());
                }
            }
        });
        // onStartDrag is requested only on ACTION_DOWN, so the drag starts on the first touch of
        // the handle. Returning true for every action consumes the whole gesture on the handle.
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

    public void setActionListener(AccountTypeManageListener actionListener) {
        this.actionListener = actionListener;
    }

    /**
     * Callbacks implemented by the owning screen. onStartDrag receives the row's holder;
     * onItemSwitch receives the tapped type and the holder's adapter position at the time of the
     * tap.
     */
    public interface AccountTypeManageListener {

        void onStartDrag(ViewHolder holder);

        void onItemSwitch(AccountType type, int pos);
    }
}

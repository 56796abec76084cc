/*
 * Lists the signs of one type for management, reusing the type-manage row layout with its icon
 * block hidden. The adapter keeps no sign state itself. A tap on the switch area and a touch on
 * the sort handle are handed to the SignItemCallback, which does the enabling and the dragging.
 * With no callback set, both do nothing.
 */
package me.zhouzhuo810.accountbook.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.MotionEvent;
import android.view.View;

import java.util.List;

import me.zhouzhuo810.accountbook.R;
import me.zhouzhuo810.accountbook.data.db.model.AccountSign;
import me.zhouzhuo810.magpiex.ui.adapter.BaseRecyclerAdapter;
import me.zhouzhuo810.magpiex.utils.SpUtil;

/**
 * Signs of one type in the manage screen, each with an enable switch and a drag handle. Switch
 * taps and drag starts go to the callback set with setSignItemCallback.
 */
public class SignManageAdapter extends BaseRecyclerAdapter<AccountSign> {

    private SignItemCallback signItemCallback;
    /**
     * Read at construction and again in setData, so a night-mode change shows after the next data
     * reload.
     */
    private boolean nightMode = SpUtil.getBoolean("sp_key_of_is_night_mode", false);

    public SignManageAdapter(Context context, List<AccountSign> mDatas) {
        super(context, mDatas);
    }

    @Override
    protected int getLayoutId(int viewType) {
        return R.layout.rv_item_type_manage;
    }

    @Override
    public void setData(List<AccountSign> data) {
        nightMode = SpUtil.getBoolean("sp_key_of_is_night_mode", false);
        super.setData(data);
    }

    @Override
    protected void convert(ViewHolder holder, AccountSign item, final int position) {
        // Sign rows share the type-manage layout but have no icon, so the icon block is hidden on
        // every bind.
        holder.getView(R.id.rl_icon).setVisibility(View.GONE);
        holder.setBackgroundColor(R.id.rv_root, nightMode ? R.color.colorItemBgNight : R.color.colorWhite);
        holder.setTextColor(R.id.tv_name, nightMode ? R.color.colorWhite80 : R.color.colorBlack);
        holder.setBackgroundColor(R.id.line_divider, nightMode ? R.color.colorLineNight : R.color.colorLine);

        holder.setText(R.id.tv_name, item.getWords());
        // The switch only mirrors item.isEnable(). The click on rl_switch does not change the item
        // here, so the callback has to update the sign and rebind the row.
        holder.setChecked(R.id.sw_type, item.isEnable());
        holder.setOnClickListener(R.id.rl_switch, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (signItemCallback != null) {
                    // The position is read at click time, not taken from the bind, because rows
                    // move after drags. It is RecyclerView.NO_POSITION (-1) while the row's
                    // position is not known.
                    signItemCallback.onToggleEnable(item, holder.getAdapterPosition());
                }
            }
        });
        holder.setOnTouchListener(R.id.iv_sort, new View.OnTouchListener() {
            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // The drag starts on the first touch of the handle, with no long press. Returning
                // true for every event keeps the handle's touches from reaching anything else.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    if (signItemCallback != null) {
                        signItemCallback.onStartDrag(holder);
                    }
                }
                return true;
            }
        });
    }

    public void setSignItemCallback(SignItemCallback signItemCallback) {
        this.signItemCallback = signItemCallback;
    }

    public interface SignItemCallback {

        void onStartDrag(ViewHolder holder);

        void onToggleEnable(AccountSign sign, int position);
    }
}

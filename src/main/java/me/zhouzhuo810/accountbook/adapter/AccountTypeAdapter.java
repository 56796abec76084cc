/*
 * Binds each AccountType to an rv_item_type cell and shows it as selected or unselected. A
 * selected type fills the icon circle with its own stored color, with a white icon and black name
 * text. An unselected type uses fixed grey colors for the circle, icon and text. When the type has
 * an icon name, that drawable is loaded by name.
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
import me.zhouzhuo810.accountbook.data.db.model.AccountType;
import me.zhouzhuo810.magpiex.ui.adapter.BaseRecyclerAdapter;
import me.zhouzhuo810.magpiex.utils.AppUtil;
import me.zhouzhuo810.magpiex.utils.UiUtil;
import me.zhouzhuo810.magpiex.utils.StringUtil;

public class AccountTypeAdapter extends BaseRecyclerAdapter<AccountType> {

    public AccountTypeAdapter(Context context, List<AccountType> mDatas) {
        super(context, mDatas);
    }

    @Override
    protected int getLayoutId(int viewType) {
        return R.layout.rv_item_type;
    }

    @Override
    protected void convert(ViewHolder holder, AccountType item, final int position) {
        RelativeLayout relativeLayout = (RelativeLayout) holder.getView(R.id.rl_icon);
        // mutate() gives this cell its own copy of the background shape, so setting its color does
        // not also recolor other cells whose background shares the same drawable state.
        GradientDrawable d = (GradientDrawable) relativeLayout.getBackground().mutate();
        if (item.isSelected()) {
            if (item.getTypeColor() != null) {
                // Color.parseColor accepts strings such as "#RRGGBB" or "#AARRGGBB" and throws
                // IllegalArgumentException for any other text.
                d.setColor(Color.parseColor(item.getTypeColor()));
            }
        } else {
            d.setColor(UiUtil.getColor(R.color.colorUnselectedBg));
        }
        ImageView ivIcon = (ImageView) holder.getView(R.id.iv_icon);
        ImageUtils.setTint(ivIcon, item.isSelected() ? UiUtil.getColor(R.color.colorWhite) : UiUtil.getColor(R.color.colorUnselectedIcon));
        // A drawable is looked up only for a non-empty mipmap id, and it is resolved by name
        // through DrawableUtils with the application context.
        if (!StringUtil.isEmpty(item.getMipmapId())) {
            holder.setImage(R.id.iv_icon, DrawableUtils.getDrawable(AppUtil.getContext(), item.getMipmapId()));
        }
        // setTextColor receives color resource ids here, whereas setTint above receives color
        // values already resolved by UiUtil.getColor.
        holder.setTextColor(R.id.tv_type, item.isSelected() ? R.color.colorBlack : R.color.colorUnselectedIcon);
        holder.setText(R.id.tv_type, item.getTypeName());
    }
}

// Stand-in for the helper library's bottom tab bar: one tab (icon over text) per icon; the selected tab
// shows its pressed icon and selected text colour. Tab texts come from app:tb_tabNames (a string array) in the layout.
package me.zhouzhuo810.magpiex.ui.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class TabBar extends LinearLayout {

    private final List<ImageView> icons = new ArrayList<>();
    private final List<TextView> texts = new ArrayList<>();
    private CharSequence[] titles = new CharSequence[0];
    private int[] normalIcons = new int[0];
    private int[] pressedIcons = new int[0];
    private int normalTextColor = Color.GRAY;
    private int selectedTextColor = Color.BLACK;
    private int selected = -1;
    private OnTabBarClickListener listener;

    public TabBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        if (attrs != null) {
            for (int i = 0; i < attrs.getAttributeCount(); i++) {
                if ("tb_tabNames".equals(attrs.getAttributeName(i)) && attrs.getAttributeResourceValue(i, 0) != 0) {
                    titles = context.getResources().getTextArray(attrs.getAttributeResourceValue(i, 0));
                }
            }
        }
    }

    public void setNormalIcons(int... drawableRes) {
        normalIcons = drawableRes == null ? new int[0] : drawableRes;
        buildTabs();
        refresh();
    }

    public void setPressedIcons(int... drawableRes) {
        pressedIcons = drawableRes == null ? new int[0] : drawableRes;
        buildTabs();
        refresh();
    }

    public void setNormalTextColor(int color) {
        normalTextColor = color;
    }

    public void setSelectedTextColor(int color) {
        selectedTextColor = color;
    }

    private void buildTabs() {
        int count = Math.max(normalIcons.length, pressedIcons.length);
        if (count == icons.size()) {
            return;
        }
        removeAllViews();
        icons.clear();
        texts.clear();
        int iconSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24, getResources().getDisplayMetrics());
        for (int i = 0; i < count; i++) {
            final int position = i;
            LinearLayout tab = new LinearLayout(getContext());
            tab.setOrientation(VERTICAL);
            tab.setGravity(Gravity.CENTER);
            ImageView iv = new ImageView(getContext());
            tab.addView(iv, new LayoutParams(iconSize, iconSize));
            TextView tv = new TextView(getContext());
            tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            tv.setGravity(Gravity.CENTER);
            if (i < titles.length) {
                tv.setText(titles[i]);
            }
            tab.addView(tv);
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    setSelection(position);
                }
            });
            addView(tab, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1f));
            icons.add(iv);
            texts.add(tv);
        }
    }

    /** Re-applies icons and text colours for the current selection. */
    public void refresh() {
        for (int i = 0; i < icons.size(); i++) {
            boolean on = i == selected;
            int[] set = on && i < pressedIcons.length ? pressedIcons : normalIcons;
            if (i < set.length) {
                icons.get(i).setImageResource(set[i]);
            }
            texts.get(i).setTextColor(on ? selectedTextColor : normalTextColor);
        }
    }

    /** Selects the tab and tells the listener (isRepeat when it was already selected). */
    public void setSelection(int position) {
        boolean isRepeat = position == selected;
        selected = position;
        refresh();
        if (listener != null) {
            ImageView iv = position >= 0 && position < icons.size() ? icons.get(position) : null;
            TextView tv = position >= 0 && position < texts.size() ? texts.get(position) : null;
            listener.onTabClick(iv, tv, position, isRepeat);
        }
    }

    public void setOnTabBarClickListener(OnTabBarClickListener l) {
        this.listener = l;
    }

    public interface OnTabBarClickListener {
        void onTabClick(ImageView iv, TextView tv, int position, boolean isRepeat);
    }
}

// Stand-in for the helper library's pager indicator: one text tab per page title with an underline
// under the current page; follows the ViewPager and switches it on a tab click.
package me.zhouzhuo810.magpiex.ui.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;
import java.util.List;

public class Indicator extends HorizontalScrollView {

    private final LinearLayout container;
    private final List<TextView> tabs = new ArrayList<>();
    private final List<View> lines = new ArrayList<>();
    private ViewPager viewPager;
    private int underlineColor = Color.BLACK;
    private int selectColor = Color.BLACK;
    private int unSelectColor = Color.GRAY;
    private int current;

    public Indicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        setFillViewport(true);
        container = new LinearLayout(context);
        container.setOrientation(LinearLayout.HORIZONTAL);
        addView(container, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setUnderlineColor(int color) {
        underlineColor = color;
    }

    public void setTabTextColorSelect(int color) {
        selectColor = color;
    }

    public void setTabTextColorUnSelect(int color) {
        unSelectColor = color;
    }

    /** Re-applies colours and the underline. */
    public void update() {
        for (int i = 0; i < tabs.size(); i++) {
            boolean on = i == current;
            tabs.get(i).setTextColor(on ? selectColor : unSelectColor);
            lines.get(i).setBackgroundColor(underlineColor);
            lines.get(i).setVisibility(on ? VISIBLE : INVISIBLE);
        }
    }

    /** Builds the tabs from the pager's adapter titles and follows its page changes. */
    public void setViewPager(ViewPager vp) {
        viewPager = vp;
        container.removeAllViews();
        tabs.clear();
        lines.clear();
        PagerAdapter adapter = vp.getAdapter();
        int count = adapter == null ? 0 : adapter.getCount();
        int lineHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, getResources().getDisplayMetrics());
        for (int i = 0; i < count; i++) {
            final int position = i;
            LinearLayout tab = new LinearLayout(getContext());
            tab.setOrientation(LinearLayout.VERTICAL);
            TextView tv = new TextView(getContext());
            tv.setGravity(Gravity.CENTER);
            tv.setText(adapter.getPageTitle(i));
            tab.addView(tv, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));
            View line = new View(getContext());
            tab.addView(line, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, lineHeight));
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    setCurrentItem(position, true);
                }
            });
            container.addView(tab, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1f));
            tabs.add(tv);
            lines.add(line);
        }
        vp.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                current = position;
                update();
            }
        });
        current = vp.getCurrentItem();
        update();
    }

    public void setCurrentItem(int pos, boolean smooth) {
        current = pos;
        if (viewPager != null) {
            viewPager.setCurrentItem(pos, smooth);
        }
        update();
    }
}

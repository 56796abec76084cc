// Stand-in for the helper library's title bar: back arrow and left text, a centred title, right text and
// icon, built in code. Layout attributes (res/values/magpiex.xml): app:ttb_titleText, app:ttb_leftText,
// app:ttb_showLeftImg, app:ttb_rightText, app:ttb_rightImg, app:ttb_textColor (texts and back arrow; default white).
package me.zhouzhuo810.magpiex.ui.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class TitleBar extends RelativeLayout {

    private final ImageView ivLeft;
    private final TextView tvLeft;
    private final MarkView markLeft;
    private final TextView tvTitle;
    private final ImageView ivRight;
    private final TextView tvRight;
    private final MarkView markRight;
    private OnTitleClickListener listener;

    public TitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        int pad = dp(12);

        LinearLayout left = new LinearLayout(context);
        left.setGravity(Gravity.CENTER_VERTICAL);
        left.setPadding(pad, 0, pad, 0);
        ivLeft = new ImageView(context);
        ivLeft.setImageDrawable(new BackArrowDrawable(dp(2)));
        left.addView(ivLeft, new LinearLayout.LayoutParams(dp(24), dp(24)));
        tvLeft = new TextView(context);
        tvLeft.setTextColor(Color.WHITE);
        left.addView(tvLeft);
        markLeft = new MarkView(context, null);
        markLeft.setVisibility(GONE);
        left.addView(markLeft);
        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        lp.addRule(ALIGN_PARENT_LEFT);
        addView(left, lp);

        tvTitle = new TextView(context);
        tvTitle.setTextColor(Color.WHITE);
        tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        tvTitle.setTypeface(Typeface.DEFAULT_BOLD);
        tvTitle.setSingleLine(true);
        tvTitle.setGravity(Gravity.CENTER);
        lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        lp.addRule(CENTER_IN_PARENT);
        addView(tvTitle, lp);

        LinearLayout right = new LinearLayout(context);
        right.setGravity(Gravity.CENTER_VERTICAL);
        right.setPadding(pad, 0, pad, 0);
        tvRight = new TextView(context);
        tvRight.setTextColor(Color.WHITE);
        right.addView(tvRight);
        ivRight = new ImageView(context);
        right.addView(ivRight, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        markRight = new MarkView(context, null);
        markRight.setVisibility(GONE);
        right.addView(markRight);
        lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        lp.addRule(ALIGN_PARENT_RIGHT);
        addView(right, lp);

        OnClickListener leftClick = new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onLeftClick(ivLeft, markLeft, tvLeft);
                }
            }
        };
        left.setOnClickListener(leftClick);
        ivLeft.setOnClickListener(leftClick);
        tvLeft.setOnClickListener(leftClick);
        OnClickListener rightClick = new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onRightClick(ivRight, markRight, tvRight);
                }
            }
        };
        right.setOnClickListener(rightClick);
        ivRight.setOnClickListener(rightClick);
        tvRight.setOnClickListener(rightClick);
        readAttrs(attrs);
        tvTitle.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onTitleClick(tvTitle);
                }
            }
        });
    }

    /** Applies the ttb_* layout attributes, matched by name. */
    private void readAttrs(AttributeSet attrs) {
        if (attrs == null) {
            return;
        }
        for (int i = 0; i < attrs.getAttributeCount(); i++) {
            String name = attrs.getAttributeName(i);
            if ("ttb_titleText".equals(name)) {
                tvTitle.setText(text(attrs, i));
            } else if ("ttb_leftText".equals(name)) {
                tvLeft.setText(text(attrs, i));
            } else if ("ttb_rightText".equals(name)) {
                tvRight.setText(text(attrs, i));
            } else if ("ttb_showLeftImg".equals(name)) {
                ivLeft.setVisibility(attrs.getAttributeBooleanValue(i, true) ? VISIBLE : GONE);
            } else if ("ttb_textColor".equals(name)) {
                int res = attrs.getAttributeResourceValue(i, 0);
                int color = res != 0 ? getResources().getColor(res, getContext().getTheme()) : attrs.getAttributeIntValue(i, Color.WHITE);
                tvTitle.setTextColor(color);
                tvLeft.setTextColor(color);
                tvRight.setTextColor(color);
                ivLeft.setColorFilter(color);
            } else if ("ttb_rightImg".equals(name)) {
                int res = attrs.getAttributeResourceValue(i, 0);
                if (res != 0) {
                    ivRight.setImageResource(res);
                }
            }
        }
    }

    private CharSequence text(AttributeSet attrs, int i) {
        int res = attrs.getAttributeResourceValue(i, 0);
        return res != 0 ? getResources().getText(res) : attrs.getAttributeValue(i);
    }

    private int dp(int v) {
        return (int) (v * getResources().getDisplayMetrics().density + 0.5f);
    }

    public TextView getTvTitle() {
        return tvTitle;
    }

    public TextView getTvRight() {
        return tvRight;
    }

    public ImageView getIvRight() {
        return ivRight;
    }

    public ImageView getIvLeft() {
        return ivLeft;
    }

    public void setOnTitleClickListener(OnTitleClickListener l) {
        this.listener = l;
    }

    public interface OnTitleClickListener {
        void onTitleClick(TextView title);

        void onLeftClick(ImageView left, MarkView mark, TextView leftText);

        void onRightClick(ImageView right, MarkView mark, TextView rightText);
    }

    /** A plain white "<" chevron. */
    private static class BackArrowDrawable extends android.graphics.drawable.Drawable {
        private final android.graphics.Paint paint = new android.graphics.Paint(android.graphics.Paint.ANTI_ALIAS_FLAG);

        BackArrowDrawable(int stroke) {
            paint.setColor(Color.WHITE);
            paint.setStyle(android.graphics.Paint.Style.STROKE);
            paint.setStrokeWidth(stroke);
        }

        @Override
        public void draw(android.graphics.Canvas canvas) {
            android.graphics.Rect b = getBounds();
            float w = b.width();
            float h = b.height();
            android.graphics.Path p = new android.graphics.Path();
            p.moveTo(b.left + w * 0.65f, b.top + h * 0.2f);
            p.lineTo(b.left + w * 0.35f, b.top + h * 0.5f);
            p.lineTo(b.left + w * 0.65f, b.top + h * 0.8f);
            canvas.drawPath(p, paint);
        }

        @Override
        public void setAlpha(int alpha) {
            paint.setAlpha(alpha);
        }

        @Override
        public void setColorFilter(android.graphics.ColorFilter cf) {
            paint.setColorFilter(cf);
        }

        @Override
        public int getOpacity() {
            return android.graphics.PixelFormat.TRANSLUCENT;
        }
    }
}

/*
 * AppCompatEditText subclass that only forwards the three standard view constructors and adds no
 * behaviour of its own, so it acts exactly like its parent. The two-argument constructor is the
 * one layout inflation calls.
 */
package me.zhouzhuo810.accountbook.ui.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

/**
 * Tag: ExtendEditText
 * Note: the money and note input boxes of the wallet and transfer forms
 */
public class ExtendEditText extends AppCompatEditText {

    public ExtendEditText(Context context) {
        super(context);
    }

    public ExtendEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ExtendEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}

// Stand-in for the helper library's keyboard helper: hides the soft input and reports its height changes.
package me.zhouzhuo810.magpiex.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;

import java.util.Map;
import java.util.WeakHashMap;

public class KeyboardUtil {

    private static final Map<Activity, ViewTreeObserver.OnGlobalLayoutListener> LISTENERS = new WeakHashMap<>();

    public static void hideSoftInput(Activity a) {
        if (a == null) {
            return;
        }
        View v = a.getCurrentFocus();
        if (v == null) {
            v = a.getWindow().getDecorView();
        }
        hideSoftInputByView(v);
    }

    public static void hideSoftInputByView(View v) {
        if (v == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
        }
    }

    public static void registerSoftInputChangedListener(Activity a, final OnSoftInputChangedListener l) {
        unregisterSoftInputChangedListener(a);
        final View content = a.findViewById(android.R.id.content);
        final int[] last = {-1};
        ViewTreeObserver.OnGlobalLayoutListener gl = new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect r = new Rect();
                content.getWindowVisibleDisplayFrame(r);
                int height = Math.max(0, content.getRootView().getHeight() - r.bottom);
                if (height != last[0]) {
                    last[0] = height;
                    if (l != null) {
                        l.onSoftInputChanged(height);
                    }
                }
            }
        };
        content.getViewTreeObserver().addOnGlobalLayoutListener(gl);
        LISTENERS.put(a, gl);
    }

    public static void unregisterSoftInputChangedListener(Activity a) {
        ViewTreeObserver.OnGlobalLayoutListener gl = LISTENERS.remove(a);
        if (gl != null) {
            a.findViewById(android.R.id.content).getViewTreeObserver().removeOnGlobalLayoutListener(gl);
        }
    }

    public interface OnSoftInputChangedListener {
        void onSoftInputChanged(int height);
    }
}

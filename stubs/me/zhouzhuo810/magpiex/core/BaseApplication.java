// Stand-in for the helper library's application base class: keeps the application context for the utils.
package me.zhouzhuo810.magpiex.core;

import android.app.Application;
import android.content.Context;

import java.util.Locale;
import java.util.Map;

import me.zhouzhuo810.magpiex.utils.AppUtil;

public abstract class BaseApplication extends Application {

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        AppUtil.init(this);
    }

    public abstract boolean isMultiLanguageEnabled();

    public abstract Map<Integer, Locale> getSupportedLocales();
}

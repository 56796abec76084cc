/*
 * Serves a home-screen widget whose views are built by AppWidgetHelper.buildDayViews for each
 * widget id on every update. Taps arrive in onReceive as broadcasts whose action names one of four
 * click kinds. Each kind opens SplashActivityWithoutAd with that action string, a fromWidget flag
 * and the widget id, and unknown actions start nothing. The base onReceive then runs for every
 * broadcast, so standard widget events still reach onUpdate.
 */
package me.zhouzhuo810.accountbook.ui.appwidget;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import me.zhouzhuo810.accountbook.util.AppWidgetHelper;
import me.zhouzhuo810.accountbook.ui.act.SplashActivityWithoutAd;

public class MyDayAppWidgetProvider extends AppWidgetProvider {

    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);
    }

    @Override
    public void onDisabled(Context context) {
        super.onDisabled(context);
    }

    @Override
    public void onEnabled(Context context) {
        super.onEnabled(context);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        final AppWidgetManager manager = AppWidgetManager.getInstance(context);
        if (intent.getAction() != null) {
            // A missing extra gives 0, which is AppWidgetManager.INVALID_APPWIDGET_ID.
            int appWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0);
            // One intent serves all four cases. Each case sets the same target class, flag and
            // extras and differs only in the action value copied into it.
            Intent it = new Intent();
            switch (intent.getAction()) {
                case "me.zhouzhuo810.accountbook.ACTION_CLICK_APP":
                    it.setClass(context, SplashActivityWithoutAd.class);
                    // Needed because the receiver's context is not an activity, so startActivity
                    // requires a new task.
                    it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    it.putExtra("action", "me.zhouzhuo810.accountbook.ACTION_CLICK_APP");
                    it.putExtra("fromWidget", true);
                    it.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
                    context.startActivity(it);
                    break;
                case "me.zhouzhuo810.accountbook.ACTION_CLICK_IN":
                    it.setClass(context, SplashActivityWithoutAd.class);
                    it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    it.putExtra("fromWidget", true);
                    it.putExtra("action", "me.zhouzhuo810.accountbook.ACTION_CLICK_IN");
                    it.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
                    context.startActivity(it);
                    break;
                case "me.zhouzhuo810.accountbook.ACTION_CLICK_OUT":
                    it.setClass(context, SplashActivityWithoutAd.class);
                    it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    it.putExtra("fromWidget", true);
                    it.putExtra("action", "me.zhouzhuo810.accountbook.ACTION_CLICK_OUT");
                    it.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
                    context.startActivity(it);
                    break;
                case "me.zhouzhuo810.accountbook.ACTION_CLICK_TRANSFER":
                    it.setClass(context, SplashActivityWithoutAd.class);
                    it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    it.putExtra("action", "me.zhouzhuo810.accountbook.ACTION_CLICK_TRANSFER");
                    it.putExtra("fromWidget", true);
                    it.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
                    context.startActivity(it);
                    break;
                default:
                    break;
            }
        }
        // AppWidgetProvider.onReceive passes the standard widget broadcasts (update, enable,
        // disable, delete) on to the callbacks. The custom click actions go through it unhandled.
        super.onReceive(context, intent);
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        super.onUpdate(context, appWidgetManager, appWidgetIds);
        // Each id gets its own freshly built views, and an empty array updates nothing.
        for(int appWidgetId : appWidgetIds) {
            RemoteViews views = AppWidgetHelper.buildDayViews(context, appWidgetId);
            appWidgetManager.updateAppWidget(appWidgetId, views);
        }
    }
}

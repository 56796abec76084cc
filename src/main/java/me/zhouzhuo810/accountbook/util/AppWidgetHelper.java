/*
 * Builds the home-screen widget views for a day, a week and a month period and pushes them to the
 * system widget manager. Each build method takes the current period's bounds from DateRangeUtils
 * and sums AccountDetail money twice with LitePal, once with isIn "1" and once with "0". It writes
 * the two sums and their difference into the layout, colours it from saved preferences, and
 * attaches four click broadcasts aimed back at the matching provider class. The two update methods
 * ask AppWidgetManager for every placed widget id of a provider and rebuild each one. The class
 * holds no fields, so its only shared state is the SpUtil preferences and the LitePal database.
 */
package me.zhouzhuo810.accountbook.util;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.widget.RemoteViews;

import me.zhouzhuo810.accountbook.R;
import me.zhouzhuo810.accountbook.data.db.model.AccountDetail;
import me.zhouzhuo810.accountbook.ui.appwidget.MyDayAppWidgetProvider;
import me.zhouzhuo810.accountbook.ui.appwidget.MyMonthAppWidgetProvider;
import me.zhouzhuo810.accountbook.ui.appwidget.MyWeekAppWidgetProvider;
import me.zhouzhuo810.magpiex.utils.AppUtil;
import me.zhouzhuo810.magpiex.utils.DateUtil;
import me.zhouzhuo810.magpiex.utils.SpUtil;
import me.zhouzhuo810.magpiex.utils.UiUtil;

import org.litepal.LitePal;

public class AppWidgetHelper {

    /**
     * Reads the saved theme colour, falling back to colorPrimary, then passes it through
     * withBackgroundAlpha. Any alpha already stored in the saved colour is replaced by the widget
     * background alpha preference.
     */
    private static int getThemeColor() {
        int color = SpUtil.getInt("sp_key_of_note_custom_theme_color", UiUtil.getColor(R.color.colorPrimary));
        color = withBackgroundAlpha(color);
        return color;
    }

    /**
     * Builds the day widget from sums over today's range. widgetId is used only as an extra on the
     * click intents and to keep them distinct, so the same layout content is produced for every
     * day widget.
     */
    public static RemoteViews buildDayViews(Context context, int widgetId) {
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.appwidget_day_layout);
        long start = DateRangeUtils.getDayStart();
        long end = DateRangeUtils.getDayEnd();
        // The bounds are bound as strings of the longs, and SQL BETWEEN includes both ends, so a
        // record stamped exactly at start or end is counted. The query runs on the calling thread.
        float inToday = LitePal.where("isIn = ? and targetTime between ? and ?", "1", start + "", end + "").sum(AccountDetail.class, "money", float.class);
        float outToday = LitePal.where("isIn = ? and targetTime between ? and ?", "0", start + "", end + "").sum(AccountDetail.class, "money", float.class);
        views.setTextViewText(R.id.tv_in, MoneyFormatter.format(inToday));
        views.setTextViewText(R.id.tv_out, MoneyFormatter.format(outToday));
        // The total is income minus expense and goes negative when spending exceeds income, for
        // example 50 in and 80 out gives format(-30).
        views.setTextViewText(R.id.tv_total, MoneyFormatter.format(inToday - outToday));

        int color = getThemeColor();
        // RemoteViews applies setBackgroundColor to rl_root by method name when the host inflates
        // the layout, so the alpha set in getThemeColor becomes see-through background.
        views.setInt(R.id.rl_root, "setBackgroundColor", color);

        // Text colour is read unchanged, default white, and applied to all nine text views,
        // including the add buttons and titles; a new text view in the layout keeps its XML colour
        // unless it is added here.
        int color2 = SpUtil.getInt("sp_key_of_note_custom_widget_text_color", UiUtil.getColor(R.color.colorWhite));
        views.setTextColor(R.id.tv_add_in, color2);
        views.setTextColor(R.id.tv_add_out, color2);
        views.setTextColor(R.id.tv_add_transfer, color2);
        views.setTextColor(R.id.tv_in, color2);
        views.setTextColor(R.id.tv_out, color2);
        views.setTextColor(R.id.tv_total, color2);
        views.setTextColor(R.id.tv_in_title, color2);
        views.setTextColor(R.id.tv_out_title, color2);
        views.setTextColor(R.id.tv_total_title, color2);

        Intent intentIn = new Intent("me.zhouzhuo810.accountbook.ACTION_CLICK_IN");
        intentIn.setComponent(new ComponentName(context, MyDayAppWidgetProvider.class));
        intentIn.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
        // The intent's own URI, which includes the widget id extra, is set as its data.
        // PendingIntent matching ignores extras, so without this, widgets of one provider would
        // share a PendingIntent and a click could carry another widget's id.
        intentIn.setData(Uri.parse(intentIn.toUri(Intent.URI_INTENT_SCHEME)));
        // Request codes 96 to 99 keep the four actions apart, and flags 0 keep an existing
        // matching PendingIntent as it is. The same codes recur in the week and month builders,
        // where the different component makes the intents distinct.
        PendingIntent sIntentIn = PendingIntent.getBroadcast(context, 96, intentIn, 0);
        views.setOnClickPendingIntent(R.id.tv_add_in, sIntentIn);
        Intent intentOut = new Intent("me.zhouzhuo810.accountbook.ACTION_CLICK_OUT");
        intentOut.setComponent(new ComponentName(context, MyDayAppWidgetProvider.class));
        intentOut.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
        intentOut.setData(Uri.parse(intentOut.toUri(Intent.URI_INTENT_SCHEME)));
        PendingIntent sIntentOut = PendingIntent.getBroadcast(context, 97, intentOut, 0);
        views.setOnClickPendingIntent(R.id.tv_add_out, sIntentOut);
        Intent intentTransfer = new Intent("me.zhouzhuo810.accountbook.ACTION_CLICK_TRANSFER");
        intentTransfer.setComponent(new ComponentName(context, MyDayAppWidgetProvider.class));
        intentTransfer.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
        intentTransfer.setData(Uri.parse(intentTransfer.toUri(Intent.URI_INTENT_SCHEME)));
        PendingIntent sIntentTransfer = PendingIntent.getBroadcast(context, 98, intentTransfer, 0);
        views.setOnClickPendingIntent(R.id.tv_add_transfer, sIntentTransfer);
        // A tap anywhere else on the root sends ACTION_CLICK_APP to the same provider, which
        // decides what to open.
        Intent intentRoot = new Intent("me.zhouzhuo810.accountbook.ACTION_CLICK_APP");
        intentRoot.setComponent(new ComponentName(context, MyDayAppWidgetProvider.class));
        intentRoot.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
        intentRoot.setData(Uri.parse(intentRoot.toUri(Intent.URI_INTENT_SCHEME)));
        PendingIntent sIntentRoot = PendingIntent.getBroadcast(context, 99, intentRoot, 0);
        views.setOnClickPendingIntent(R.id.rl_root, sIntentRoot);
        return views;
    }


    /**
     * Builds the month widget in the same way as the day widget, with sums over the current
     * calendar month and an optional budget display on the expense line.
     */
    public static RemoteViews buildMonthViews(Context context, int widgetId) {
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.appwidget_month_layout);
        long start = DateRangeUtils.getMonthStartTime(DateUtil.getCurrentYear(), DateUtil.getCurrentMonth());
        long end = DateRangeUtils.getMonthEndTime(DateUtil.getCurrentYear(), DateUtil.getCurrentMonth());
        float monthIn = LitePal.where("isIn = ? and targetTime between ? and ?", "1", start + "", end + "").sum(AccountDetail.class, "money", float.class);
        float monthOut = LitePal.where("isIn = ? and targetTime between ? and ?", "0", start + "", end + "").sum(AccountDetail.class, "money", float.class);
        views.setTextViewText(R.id.tv_in, MoneyFormatter.format(monthIn));
        // Income and total are set before the branch, while the expense text and its title depend
        // on the budget preference below.
        views.setTextViewText(R.id.tv_total, MoneyFormatter.format(monthIn - monthOut));

        // When the budget switch is on, the expense line shows spending and budget side by side.
        // For example, 1200 spent against the default budget 3000 shows format(1200) + "/" +
        // format(3000) under the expense/budget title.
        if (SpUtil.getBoolean("sp_key_of_enbale_yu_suan", false)) {
            float yuSuan = SpUtil.getFloat("sp_key_of_yu_suan", 3000f);
            views.setTextViewText(R.id.tv_out_title, "支出/预算");
            views.setTextViewText(R.id.tv_out, MoneyFormatter.format(monthOut) + "/" + MoneyFormatter.format(yuSuan));
        } else {
            // With the budget off, the title falls back to the plain this-month expense label and
            // the line shows only the spent amount.
            views.setTextViewText(R.id.tv_out_title, "本月支出");
            views.setTextViewText(R.id.tv_out, MoneyFormatter.format(monthOut));
        }

        int color = getThemeColor();
        views.setInt(R.id.rl_root, "setBackgroundColor", color);

        int color2 = SpUtil.getInt("sp_key_of_note_custom_widget_text_color", UiUtil.getColor(R.color.colorWhite));
        views.setTextColor(R.id.tv_add_in, color2);
        views.setTextColor(R.id.tv_add_out, color2);
        views.setTextColor(R.id.tv_add_transfer, color2);
        views.setTextColor(R.id.tv_in, color2);
        views.setTextColor(R.id.tv_out, color2);
        views.setTextColor(R.id.tv_total, color2);
        views.setTextColor(R.id.tv_in_title, color2);
        views.setTextColor(R.id.tv_out_title, color2);
        views.setTextColor(R.id.tv_total_title, color2);

        // The click wiring matches the day builder but targets MyMonthAppWidgetProvider, so the
        // month provider receives these taps.
        Intent intentIn = new Intent("me.zhouzhuo810.accountbook.ACTION_CLICK_IN");
        intentIn.setComponent(new ComponentName(context, MyMonthAppWidgetProvider.class));
        intentIn.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
        intentIn.setData(Uri.parse(intentIn.toUri(Intent.URI_INTENT_SCHEME)));
        PendingIntent sIntentIn = PendingIntent.getBroadcast(context, 96, intentIn, 0);
        views.setOnClickPendingIntent(R.id.tv_add_in, sIntentIn);
        Intent intentOut = new Intent("me.zhouzhuo810.accountbook.ACTION_CLICK_OUT");
        intentOut.setComponent(new ComponentName(context, MyMonthAppWidgetProvider.class));
        intentOut.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
        intentOut.setData(Uri.parse(intentOut.toUri(Intent.URI_INTENT_SCHEME)));
        PendingIntent sIntentOut = PendingIntent.getBroadcast(context, 97, intentOut, 0);
        views.setOnClickPendingIntent(R.id.tv_add_out, sIntentOut);
        Intent intentTransfer = new Intent("me.zhouzhuo810.accountbook.ACTION_CLICK_TRANSFER");
        intentTransfer.setComponent(new ComponentName(context, MyMonthAppWidgetProvider.class));
        intentTransfer.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
        intentTransfer.setData(Uri.parse(intentTransfer.toUri(Intent.URI_INTENT_SCHEME)));
        PendingIntent sIntentTransfer = PendingIntent.getBroadcast(context, 98, intentTransfer, 0);
        views.setOnClickPendingIntent(R.id.tv_add_transfer, sIntentTransfer);
        Intent intentRoot = new Intent("me.zhouzhuo810.accountbook.ACTION_CLICK_APP");
        intentRoot.setComponent(new ComponentName(context, MyMonthAppWidgetProvider.class));
        intentRoot.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
        intentRoot.setData(Uri.parse(intentRoot.toUri(Intent.URI_INTENT_SCHEME)));
        PendingIntent sIntentRoot = PendingIntent.getBroadcast(context, 99, intentRoot, 0);
        views.setOnClickPendingIntent(R.id.rl_root, sIntentRoot);
        return views;
    }

    /**
     * Builds the week widget. The week containing today is found by DateRangeUtils from the
     * current year, month and day, and the same in, out and total layout as the day widget is
     * filled from it.
     */
    public static RemoteViews buildWeekViews(Context context, int widgetId) {
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.appwidget_week_layout);
        long start = DateRangeUtils.getWeekStart(DateUtil.getCurrentYear(), DateUtil.getCurrentMonth(), DateUtil.getCurrentDay());
        long end = DateRangeUtils.getWeekEnd(DateUtil.getCurrentYear(), DateUtil.getCurrentMonth(), DateUtil.getCurrentDay());
        float weekIn = LitePal.where("isIn = ? and targetTime between ? and ?", "1", start + "", end + "").sum(AccountDetail.class, "money", float.class);
        float weekOut = LitePal.where("isIn = ? and targetTime between ? and ?", "0", start + "", end + "").sum(AccountDetail.class, "money", float.class);
        views.setTextViewText(R.id.tv_in, MoneyFormatter.format(weekIn));
        views.setTextViewText(R.id.tv_out, MoneyFormatter.format(weekOut));
        views.setTextViewText(R.id.tv_total, MoneyFormatter.format(weekIn - weekOut));

        int color = getThemeColor();
        views.setInt(R.id.rl_root, "setBackgroundColor", color);

        int color2 = SpUtil.getInt("sp_key_of_note_custom_widget_text_color", UiUtil.getColor(R.color.colorWhite));
        views.setTextColor(R.id.tv_add_in, color2);
        views.setTextColor(R.id.tv_add_out, color2);
        views.setTextColor(R.id.tv_add_transfer, color2);
        views.setTextColor(R.id.tv_in, color2);
        views.setTextColor(R.id.tv_out, color2);
        views.setTextColor(R.id.tv_total, color2);
        views.setTextColor(R.id.tv_in_title, color2);
        views.setTextColor(R.id.tv_out_title, color2);
        views.setTextColor(R.id.tv_total_title, color2);

        // The click wiring matches the day builder but targets MyWeekAppWidgetProvider, so the
        // week provider receives these taps.
        Intent intentIn = new Intent("me.zhouzhuo810.accountbook.ACTION_CLICK_IN");
        intentIn.setComponent(new ComponentName(context, MyWeekAppWidgetProvider.class));
        intentIn.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
        intentIn.setData(Uri.parse(intentIn.toUri(Intent.URI_INTENT_SCHEME)));
        PendingIntent sIntentIn = PendingIntent.getBroadcast(context, 96, intentIn, 0);
        views.setOnClickPendingIntent(R.id.tv_add_in, sIntentIn);
        Intent intentOut = new Intent("me.zhouzhuo810.accountbook.ACTION_CLICK_OUT");
        intentOut.setComponent(new ComponentName(context, MyWeekAppWidgetProvider.class));
        intentOut.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
        intentOut.setData(Uri.parse(intentOut.toUri(Intent.URI_INTENT_SCHEME)));
        PendingIntent sIntentOut = PendingIntent.getBroadcast(context, 97, intentOut, 0);
        views.setOnClickPendingIntent(R.id.tv_add_out, sIntentOut);
        Intent intentTransfer = new Intent("me.zhouzhuo810.accountbook.ACTION_CLICK_TRANSFER");
        intentTransfer.setComponent(new ComponentName(context, MyWeekAppWidgetProvider.class));
        intentTransfer.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
        intentTransfer.setData(Uri.parse(intentTransfer.toUri(Intent.URI_INTENT_SCHEME)));
        PendingIntent sIntentTransfer = PendingIntent.getBroadcast(context, 98, intentTransfer, 0);
        views.setOnClickPendingIntent(R.id.tv_add_transfer, sIntentTransfer);
        Intent intentRoot = new Intent("me.zhouzhuo810.accountbook.ACTION_CLICK_APP");
        intentRoot.setComponent(new ComponentName(context, MyWeekAppWidgetProvider.class));
        intentRoot.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
        intentRoot.setData(Uri.parse(intentRoot.toUri(Intent.URI_INTENT_SCHEME)));
        PendingIntent sIntentRoot = PendingIntent.getBroadcast(context, 99, intentRoot, 0);
        views.setOnClickPendingIntent(R.id.rl_root, sIntentRoot);
        return views;
    }

    /**
     * Refreshes every placed widget of all three kinds in the order day, week, month. Each widget
     * costs two database sums, and a provider with no placed widgets returns an empty id array, so
     * its loop does nothing.
     */
    public static void updateAllWidgets() {
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(AppUtil.getContext());
        ComponentName dayName = new ComponentName(AppUtil.getContext(), MyDayAppWidgetProvider.class);
        int[] dayIds = appWidgetManager.getAppWidgetIds(dayName);
        for (int id : dayIds) {
            // Each id gets freshly built views because the click intents embed that id.
            RemoteViews views = buildDayViews(AppUtil.getContext(), id);
            appWidgetManager.updateAppWidget(id, views);
        }
        ComponentName weekName = new ComponentName(AppUtil.getContext(), MyWeekAppWidgetProvider.class);
        int[] weekIds = appWidgetManager.getAppWidgetIds(weekName);
        for (int id : weekIds) {
            RemoteViews views = buildWeekViews(AppUtil.getContext(), id);
            appWidgetManager.updateAppWidget(id, views);
        }
        ComponentName monthName = new ComponentName(AppUtil.getContext(), MyMonthAppWidgetProvider.class);
        int[] monthIds = appWidgetManager.getAppWidgetIds(monthName);
        for (int id : monthIds) {
            RemoteViews views = buildMonthViews(AppUtil.getContext(), id);
            appWidgetManager.updateAppWidget(id, views);
        }

    }

    /**
     * Refreshes only month widgets, which are the only ones that read the budget preferences. Day
     * and week widgets keep their last views.
     */
    public static void updateMonthWidgets() {
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(AppUtil.getContext());
        ComponentName monthName = new ComponentName(AppUtil.getContext(), MyMonthAppWidgetProvider.class);
        int[] monthIds = appWidgetManager.getAppWidgetIds(monthName);
        for (int id : monthIds) {
            RemoteViews views = buildMonthViews(AppUtil.getContext(), id);
            appWidgetManager.updateAppWidget(id, views);
        }
    }

    // Applies the user's widget background alpha (percent, default 70) to the given color.
    private static int withBackgroundAlpha(int color) {
        // The colour channels are split out so the alpha can be rebuilt from the preference, while
        // red, green and blue are kept.
        int red = Color.red(color);
        int blue = Color.blue(color);
        int green = Color.green(color);
        // The percent is scaled to 0 to 255 and truncated by the cast, so the default 70 gives 70
        // * 255 / 100 = 178.5, stored as 178, 100 gives 255 for fully opaque and 0 gives a
        // transparent background.
        int alpha = (int) (SpUtil.getInt("sp_key_of_note_custom_widget_bg_alpha", 70) * 255f / 100f);
        // Color.argb takes red, green, blue in that order, so the channels go back in correctly
        // even though they were read in a different order.
        return Color.argb(alpha, red, green, blue);
    }
}

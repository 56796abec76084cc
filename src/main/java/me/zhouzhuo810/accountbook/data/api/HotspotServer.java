/*
 * Connects MainActivity with the data-transfer service CoreService through a broadcast private to
 * this app. The activity registers this receiver with init and starts or stops the service through
 * it. The service side calls the static onServerStart, onServerError or onServerStop, which
 * broadcast a command code. onReceive turns that code back into a call on the activity. init and
 * release must be paired around the activity's lifetime.
 */
package me.zhouzhuo810.accountbook.data.api;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import me.zhouzhuo810.accountbook.ui.act.MainActivity;

/**
 * 换机服务：启动、关闭 CoreService，并把服务的状态通过广播带回 MainActivity
 */
public class HotspotServer extends BroadcastReceiver {

    private static final String ACTION = "me.zhouzhuo810.accountbook.action.HOTSPOT_SERVER";
    private static final String CMD_KEY = "CMD_KEY";
    private static final String MESSAGE_KEY = "MESSAGE_KEY";

    /**
     * Codes carried under CMD_KEY. An intent without one reads as 0, matches no case, and is
     * ignored by onReceive.
     */
    private static final int CMD_VALUE_START = 1;
    private static final int CMD_VALUE_ERROR = 2;
    private static final int CMD_VALUE_STOP = 4;

    private final MainActivity activity;
    private final Intent serviceIntent;

    public HotspotServer(MainActivity activity) {
        this.activity = activity;
        this.serviceIntent = new Intent(activity, CoreService.class);
    }

    public static void onServerStart(Context context, String hostAddress) {
        sendBroadcast(context, CMD_VALUE_START, hostAddress);
    }

    public static void onServerError(Context context, String error) {
        sendBroadcast(context, CMD_VALUE_ERROR, error);
    }

    public static void onServerStop(Context context) {
        sendBroadcast(context, CMD_VALUE_STOP, null);
    }

    private static void sendBroadcast(Context context, int cmd, String message) {
        Intent broadcast = new Intent(ACTION);
        // Limiting the broadcast to this app's package keeps other apps from receiving the server
        // address or error text.
        broadcast.setPackage(context.getPackageName());
        broadcast.putExtra(CMD_KEY, cmd);
        broadcast.putExtra(MESSAGE_KEY, message);
        context.sendBroadcast(broadcast);
    }

    public void init() {
        IntentFilter filter = new IntentFilter(ACTION);
        // From TIRAMISU on, a receiver for non-system broadcasts must declare whether it is
        // exported. RECEIVER_NOT_EXPORTED limits it to broadcasts from this app.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            activity.registerReceiver(this, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            activity.registerReceiver(this, filter);
        }
    }

    public void release() {
        // unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered, so this needs a matching init first.
        activity.unregisterReceiver(this);
    }

    public void startServer() {
        // Calling again while the service runs does not create a second instance; Android delivers
        // another start command to the running one.
        activity.startService(serviceIntent);
    }

    public void stopServer() {
        activity.stopService(serviceIntent);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!ACTION.equals(intent.getAction())) {
            return;
        }
        // The message is the host address for a start, the error text for an error, and null for a
        // stop.
        int cmd = intent.getIntExtra(CMD_KEY, 0);
        switch (cmd) {
            case CMD_VALUE_START:
                activity.onServerStarted(intent.getStringExtra(MESSAGE_KEY));
                break;
            case CMD_VALUE_ERROR:
                activity.onServerError(intent.getStringExtra(MESSAGE_KEY));
                break;
            case CMD_VALUE_STOP:
                activity.onServerStopped();
                break;
        }
    }
}

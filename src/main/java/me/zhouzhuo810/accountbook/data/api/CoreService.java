/*
 * Android service that hosts the local web server and reports its lifecycle to HotspotServer.
 * onCreate builds the server once. Every onStartCommand either starts it or reports its address
 * again. onDestroy shuts it down.
 */
package me.zhouzhuo810.accountbook.data.api;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import androidx.annotation.Nullable;

import com.yanzhenjie.andserver.AndServer;
import com.yanzhenjie.andserver.Server;

import java.util.concurrent.TimeUnit;

import me.zhouzhuo810.accountbook.util.NetworkUtils;

public class CoreService extends Service {
    private Server server;

    private void startServer() {
        // On a repeated start command the server is already running, so the address is reported
        // here directly instead of through the onStarted callback.
        if (server.isRunning()) {
            String hostAddress = server.getInetAddress().getHostAddress();
            HotspotServer.onServerStart(this, hostAddress);
        } else {
            server.startup();
        }
    }

    private void stopServer() {
        server.shutdown();
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        // The server binds to the device's local IP on port 8080 with a 10-second timeout. The
        // listener forwards start, stop and error events to HotspotServer with this service as the
        // context.
        server = AndServer.webServer(this)
                .inetAddress(NetworkUtils.getLocalIPAddress())
                .port(8080)
                .timeout(10, TimeUnit.SECONDS)
                .listener(new Server.ServerListener() {
                    @Override
                    public void onStarted() {
                        String hostAddress = server.getInetAddress().getHostAddress();
                        HotspotServer.onServerStart(CoreService.this, hostAddress);
                    }

                    @Override
                    public void onStopped() {
                        HotspotServer.onServerStop(CoreService.this);
                    }

                    @Override
                    public void onException(Exception e) {
                        HotspotServer.onServerError(CoreService.this, e.getMessage());
                    }
                })
                .build();
    }

    @Override
    public void onDestroy() {
        stopServer();
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        startServer();
        // START_STICKY asks the system to recreate the service after it is killed. The intent is
        // never read, so a null intent on restart does no harm.
        return Service.START_STICKY;
    }
}

package me.zhouzhuo810.accountbook.net;

import static me.zhouzhuo810.accountbook.net.NetRun.click;
import static me.zhouzhuo810.accountbook.net.NetRun.waitForToast;
import static me.zhouzhuo810.accountbook.net.NetRun.waitUntil;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.client.android.Intents;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.io.File;
import java.net.InetAddress;
import java.nio.file.Files;
import java.util.List;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;
import me.zhouzhuo810.accountbook.AppRun;
import me.zhouzhuo810.accountbook.R;
import me.zhouzhuo810.accountbook.count.DetailsFragment;
import me.zhouzhuo810.accountbook.data.api.CoreService;
import me.zhouzhuo810.accountbook.data.db.model.AccountDetail;
import me.zhouzhuo810.accountbook.data.db.model.AccountPic;
import me.zhouzhuo810.accountbook.ui.act.MainActivity;
import me.zhouzhuo810.accountbook.ui.widget.QrCodeDialog;
import me.zhouzhuo810.magpiex.ui.widget.TabBar;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.LitePal;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowWifiInfo;

/** Phone-to-phone transfer over the local network (J17), from the app's start; 127.0.0.1 plays the Wi-Fi address. */
@RunWith(RobolectricTestRunner.class)
public class LanTransferTest {

    /**
     * Kept so tearDown can destroy the service. The send test sets it to null after destroying it
     * itself, so it is not destroyed twice.
     */
    private ServiceController<CoreService> core;

    @After
    public void tearDown() {
        // Undoes the trampoline io handler set in the send test, even after a failed assertion, so
        // other tests get real io threads.
        RxJavaPlugins.reset();
        if (core != null) {
            core.destroy();
        }
    }

    /**
     * Copies the ImageView bitmap's ARGB pixels into a luminance source and decodes them with
     * ZXing's QR reader. It throws if the drawable is not a BitmapDrawable or no QR code is found.
     */
    private static String decodeQr(ImageView view) throws Exception {
        Bitmap bitmap = ((BitmapDrawable) view.getDrawable()).getBitmap();
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels)))).getText();
    }

    /** Hands the scanner's result (the camera is a device) back to the main screen. */
    private static void scan(MainActivity main, String text) {
        // No scanner runs under Robolectric. The test takes the intent started for result and
        // answers RESULT_OK, with the text in ZXing's scan-result extra.
        click(main.findViewById(R.id.tv_receive_data));
        ShadowActivity.IntentForResult scanner = shadowOf(main).getNextStartedActivityForResult();
        assertNotNull("scanner started", scanner);
        shadowOf(main).receiveResult(scanner.intent, Activity.RESULT_OK, new Intent().putExtra(Intents.Scan.RESULT, text));
    }

    /** The camera refused for good: the app's settings open, and coming back from them starts no server. */
    @Test
    public void scanRefusedForGoodStartsNoServerOnReturn() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        MainActivity main = AppRun.startMain();
        NetRun.meTab(main);
        click(main.findViewById(R.id.tv_receive_data));
        assertEquals(List.of(Manifest.permission.CAMERA), AppRun.answerPermissions(main, false));
        ShadowActivity.IntentForResult settings = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.intent.getAction());
        shadowOf(main).receiveResult(settings.intent, Activity.RESULT_CANCELED, null);
        AppRun.idle();
        for (Intent service : shadowOf(app).getAllStartedServices()) {
            assertNotEquals(CoreService.class.getName(), service.getComponent().getClassName());
        }
    }

    @Test
    public void sendServesQrAndDataThenReceiverImports() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_WIFI_STATE, Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        ShadowEnvironment.addExternalDir("sdcard");
        WifiInfo wifi = ShadowWifiInfo.newInstance();
        shadowOf(wifi).setInetAddress(InetAddress.getByName("127.0.0.1"));
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifi);

        MainActivity main = AppRun.startMain();
        File picture = NetRun.addRecords(3);
        byte[] pictureBytes = Files.readAllBytes(picture.toPath());

        // Sender: "send" starts the server service (the system runs it), the QR dialog shows its address.
        NetRun.meTab(main);
        click(main.findViewById(R.id.tv_send_data));
        Intent service = shadowOf(app).getNextStartedService();
        assertNotNull("server service started", service);
        assertEquals(CoreService.class.getName(), service.getComponent().getClassName());
        // Flags 0 and start id 1, as for a first start of the service.
        core = Robolectric.buildService(CoreService.class, service).create().startCommand(0, 1);
        // The dialog is found under the fragment tag "MainActivity". Its QR drawable only appears
        // once the server address is ready, so the wait polls for it.
        waitUntil("the QR code", () -> {
            QrCodeDialog dialog = (QrCodeDialog) main.getSupportFragmentManager().findFragmentByTag("MainActivity");
            return dialog != null && dialog.getQrImageView() != null && dialog.getQrImageView().getDrawable() != null;
        });
        QrCodeDialog dialog = (QrCodeDialog) main.getSupportFragmentManager().findFragmentByTag("MainActivity");
        String address = decodeQr(dialog.getQrImageView());
        // The final check that port 8080 is closed depends on this port.
        assertEquals("http://127.0.0.1:8080/", address);

        // A direct GET on the changeMac path must return JSON with zipOk set and all three
        // details, showing the server works before the receiver runs.
        try (Response response = new OkHttpClient().newCall(new Request.Builder()
                .url(address + "AccountBook/v1/changeMac").build()).execute()) {
            JSONObject json = new JSONObject(response.body().string());
            assertTrue(json.getBoolean("zipOk"));
            assertEquals(3, json.getJSONArray("details").length());
        }

        // Receiver: a scan of other text is refused.
        scan(main, "hello");
        waitForToast("二维码格式不正确，请扫描《轻记账》生成的二维码");

        // Receiver: one process plays both phones, so the io work runs in place, and once the sender's
        // data has arrived (and before it is imported) the receiving phone's records and picture are cleared.
        RxJavaPlugins.setIoSchedulerHandler(scheduler -> Schedulers.trampoline());
        scan(main, address);
        // The scan has already fetched the data here, so wiping the rows and the file means the 3
        // records and identical picture bytes seen after the toast can only come from the import.
        LitePal.deleteAll(AccountPic.class);
        LitePal.deleteAll(AccountDetail.class);
        assertTrue(picture.delete());
        waitForToast("获取成功！");
        assertEquals(3, LitePal.count(AccountDetail.class));
        assertArrayEquals(pictureBytes, Files.readAllBytes(picture.toPath()));
        ((TabBar) main.findViewById(R.id.tab_bar)).setSelection(0);
        RecyclerView details = main.getSupportFragmentManager().findFragmentByTag(DetailsFragment.class.getName())
                .getView().findViewById(R.id.rv);
        waitUntil("the imported records on the Details tab", () -> details.getAdapter().getItemCount() == 3);

        // Closing the dialog stops the server.
        dialog.dismissDialog();
        AppRun.idle();
        // Dismissing the dialog only records a stop request, so the test destroys the controller
        // itself. The closed toast and the closed port are checked after that.
        Intent stopped = shadowOf(app).getNextStoppedService();
        assertNotNull("server service stopped", stopped);
        core.destroy();
        core = null;
        waitForToast("换机服务已关闭");
        assertFalse(NetRun.accepts(8080));
    }
}

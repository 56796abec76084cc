/*
 * Robolectric tests of the Me tab's backup paths. A local backup queues job 123 for BackupService.
 * backupFromMeTab checks that job, runs the service's onHandleWork itself with byHand set, waits
 * for the toast and returns the new .json file. The cloud tests type a server address, plus an
 * account and password for the rclone server, into CloudBackupSetting. They then list, download
 * and delete backups in CloudBackupManage, using waitUntil and waitForToast for results that come
 * later. The servers are kept in the two fields so the @After method stops them whether a test
 * passes or fails, and the @Before method clears JobIntentService's static map before every test.
 */
package me.zhouzhuo810.accountbook.ui.service;

import static me.zhouzhuo810.accountbook.net.NetRun.click;
import static me.zhouzhuo810.accountbook.AppRun.confirm;
import static me.zhouzhuo810.accountbook.AppRun.enterText;
import static me.zhouzhuo810.accountbook.AppRun.pickItem;
import static me.zhouzhuo810.accountbook.net.NetRun.waitForToast;
import static me.zhouzhuo810.accountbook.net.NetRun.waitUntil;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import androidx.core.app.JobIntentService;
import androidx.recyclerview.widget.RecyclerView;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import me.zhouzhuo810.accountbook.AppRun;
import me.zhouzhuo810.accountbook.R;
import me.zhouzhuo810.accountbook.common.constant.AppDirs;
import me.zhouzhuo810.accountbook.net.NetRun;
import me.zhouzhuo810.accountbook.ui.act.CloudBackupManage;
import me.zhouzhuo810.accountbook.ui.act.CloudBackupSetting;
import me.zhouzhuo810.accountbook.ui.act.MainActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Local backup (J15) and WebDAV cloud backup (J16), from the app's start, against rclone's WebDAV server. */
@RunWith(RobolectricTestRunner.class)
public class BackupCloudTest {

    /**
     * The rclone process, set only by cloudAccountUploadsListsDownloadsAndDeletes; in the other
     * tests it is still null when passed to NetRun.stop.
     */
    private Process webDav;
    /**
     * Set only by brokenDownloadLeavesNoPartForTheRetry, hence the null check in stopWebDav.
     * Closing it also ends the server thread, whose loop runs only while the socket is open.
     */
    private ServerSocket flakyDav;

    /** JobIntentService keeps the first test's job scheduler in a static map; each test starts a fresh app. */
    @Before
    public void forgetOldScheduler() throws Exception {
        // The field is private and static, so it is opened with setAccessible, read with
        // get(null), and its map is cleared in place.
        Field enqueuers = JobIntentService.class.getDeclaredField("sClassWorkEnqueuer");
        enqueuers.setAccessible(true);
        ((Map<?, ?>) enqueuers.get(null)).clear();
    }

    @After
    public void stopWebDav() throws IOException {
        NetRun.stop(webDav);
        if (flakyDav != null) {
            flakyDav.close();
        }
    }

    /**
     * A WebDAV server holding /AccountBook/b.json, whose first download breaks off after 10 of its
     * bytes; every answer closes its connection.
     */
    private static ServerSocket flakyDav(byte[] file) throws IOException {
        // Port 0 lets the system choose a free port, which the test reads back with getLocalPort.
        // The socket listens on loopback only, with a backlog of 50.
        ServerSocket server = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
        // Every request that is not a GET, such as the listing request, gets this fixed 207 body
        // naming one file, b.json, under /AccountBook.
        byte[] listing = ("<?xml version=\"1.0\"?><D:multistatus xmlns:D=\"DAV:\"><D:response>"
                + "<D:href>/AccountBook/b.json</D:href><D:propstat><D:prop><D:displayname>b.json</D:displayname>"
                + "<D:getlastmodified>Mon, 14 Dec 2026 10:00:00 GMT</D:getlastmodified></D:prop></D:propstat>"
                + "</D:response></D:multistatus>").getBytes(StandardCharsets.UTF_8);
        // Counts GET requests across all connections, so only the very first download is cut
        // short.
        AtomicInteger gets = new AtomicInteger();
        Thread thread = new Thread(() -> {
            while (!server.isClosed()) {
                try (Socket socket = server.accept()) {
                    BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
                    // The request line decides the answer: a line starting with "GET " gets the
                    // file, and anything else gets the listing.
                    boolean get = in.readLine().startsWith("GET ");
                    int length = 0;
                    // Headers are read up to the blank line. "content-length:" is 15 characters
                    // long, so a header "Content-Length: 42" leaves " 42", which is trimmed to 42.
                    for (String line = in.readLine(); line != null && !line.isEmpty(); line = in.readLine()) {
                        if (line.toLowerCase().startsWith("content-length:")) {
                            length = Integer.parseInt(line.substring(15).trim());
                        }
                    }
                    // The request body is passed over unread.
                    in.skip(length);
                    byte[] body = get ? file : listing;
                    OutputStream out = socket.getOutputStream();
                    // The header always announces the full length, 100 bytes for this file, along
                    // with Connection: close, so a shorter body ends with the connection closing
                    // early.
                    out.write(("HTTP/1.1 " + (get ? "200 OK" : "207 Multi-Status") + "\r\nContent-Length: " + body.length
                            + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.UTF_8));
                    // The first GET sends 10 of the 100 bytes; every later GET sends them all.
                    out.write(body, 0, get && gets.getAndIncrement() == 0 ? 10 : body.length);
                    out.flush();
                } catch (IOException e) {
                    // closed at the test's end
                }
            }
        });
        // A daemon thread, so a server left running does not keep the JVM alive.
        thread.setDaemon(true);
        thread.start();
        return server;
    }

    /** Me tab "backup": the job is queued, and its work writes the backup file. */
    private File backupFromMeTab(MainActivity main, String toast) {
        // Files already in the folder are noted so the backup just written can be told apart from
        // them.
        File[] before = new File(AppDirs.dir).listFiles();
        NetRun.meTab(main);
        click(main.findViewById(R.id.tv_backup));
        JobScheduler scheduler = (JobScheduler) main.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        // The Me tab's backup must leave job 123 pending, with BackupService as its service.
        JobInfo job = shadowOf(scheduler).getPendingJob(123);
        assertNotNull("backup job queued", job);
        assertEquals(BackupService.class.getName(), job.getService().getClassName());
        // The job scheduler runs the queued work.
        Robolectric.buildService(BackupService.class).create().get().onHandleWork(new Intent().putExtra("byHand", true));
        waitForToast(toast);
        // Returns the first .json file that was not there before; if none is new, the last one in
        // listFiles order is returned.
        File[] files = new File(AppDirs.dir).listFiles((dir, name) -> name.endsWith(".json"));
        assertNotNull(files);
        for (File file : files) {
            if (before == null || !java.util.Arrays.asList(before).contains(file)) {
                return file;
            }
        }
        return files[files.length - 1];
    }

    @Test
    public void backupWritesBothRecordsAsJson() throws Exception {
        MainActivity main = AppRun.startMain();
        // Two records are added. The toast below says the text backup worked and the picture
        // backup failed.
        NetRun.addRecords(2);

        File backup = backupFromMeTab(main, "本地文本备份成功，本地图片备份失败");

        JSONObject json = new JSONObject(new String(Files.readAllBytes(backup.toPath()), "UTF-8"));
        assertEquals(2, json.getJSONArray("details").length());
        // The first detail carries one picture.
        assertEquals(1, json.getJSONArray("details").getJSONObject(0).getJSONArray("pics").length());
        assertTrue(json.getJSONArray("types").length() > 0);

        // a backup that cannot be written is reported as failed
        for (File file : backup.getParentFile().listFiles()) {
            assertTrue(file.delete());
        }
        assertTrue(backup.getParentFile().delete() && backup.getParentFile().createNewFile());
        Robolectric.buildService(BackupService.class).create().get().onHandleWork(new Intent().putExtra("byHand", true));
        waitForToast("备份出错了,请重试~");
        // AppDirs keeps this folder for the class's later tests
        assertTrue(backup.getParentFile().delete() && backup.getParentFile().mkdirs());
    }

    /** A download that breaks off says so and leaves no part behind, so the next try gets the file. */
    @Test
    public void brokenDownloadLeavesNoPartForTheRetry() throws Exception {
        // A 100-byte file of '7', so the first download gets 10 bytes and the retry gets all 100.
        byte[] file = new byte[100];
        Arrays.fill(file, (byte) '7');
        flakyDav = flakyDav(file);
        MainActivity main = AppRun.startMain();
        NetRun.meTab(main);
        click(main.findViewById(R.id.tv_cloud_backup));
        CloudBackupSetting setting = AppRun.next(main, CloudBackupSetting.class);
        click(setting.findViewById(R.id.ll_server_url));
        enterText("http://127.0.0.1:" + flakyDav.getLocalPort() + "/");
        click(setting.findViewById(R.id.ll_file_manage));
        CloudBackupManage manage = AppRun.next(setting, CloudBackupManage.class);
        RecyclerView rv = manage.findViewById(R.id.rv);
        // The list is filled from the fixed listing and must hold one entry, b.json.
        waitUntil("the backup list", () -> rv.getAdapter().getItemCount() == 1);
        File target = new File(AppDirs.BACKUP_DIR + "b.json");

        click(AppRun.row(rv, 0));
        // In the row's menu, item 0 downloads and item 1 deletes, as the cloud account test shows;
        // confirm accepts the dialog.
        pickItem(0);
        confirm();
        waitForToast(manage.getString(R.string.connect_fail_check_net));
        // After the cut-off download, no b.json is left, not even a partial one.
        assertFalse(target.exists());
        click(AppRun.row(rv, 0));
        pickItem(0);
        confirm();
        // The second try gets the whole file, byte for byte.
        waitForToast(manage.getString(R.string.backup_file_download_to) + "\n" + AppDirs.BACKUP_DIR + "b.json");
        assertArrayEquals(file, Files.readAllBytes(target.toPath()));
    }

    @Test
    public void cloudAccountUploadsListsDownloadsAndDeletes() throws Exception {
        File root = Files.createTempDirectory("webdav").toFile();
        File davRoot = new File(root, "dav");
        assertTrue(davRoot.mkdirs());
        int port = NetRun.freePort();
        // rclone serves davRoot on a free port, with the account book and the password secret.
        webDav = NetRun.startWebDav(davRoot, port, "book", "secret");

        MainActivity main = AppRun.startMain();
        File picture = NetRun.addRecords(2);
        NetRun.meTab(main);
        click(main.findViewById(R.id.tv_cloud_backup));
        CloudBackupSetting setting = AppRun.next(main, CloudBackupSetting.class);
        click(setting.findViewById(R.id.ll_server_url));
        enterText("http://127.0.0.1:" + port + "/");
        click(setting.findViewById(R.id.ll_server_account));
        enterText("book");
        click(setting.findViewById(R.id.ll_server_pwd));
        enterText("secret");
        click(setting.findViewById(R.id.ll_connect_test));
        // A good connection shows both the connect_ok toast and the connect_ok_text result.
        waitForToast(setting.getString(R.string.connect_ok));
        assertEquals(setting.getString(R.string.connect_ok_text),
                ((TextView) setting.findViewById(R.id.tv_connect_result)).getText().toString());

        // With a server set, the Me tab's backup also uploads. The JSON lands unchanged under
        // AccountBook/, and the picture returned by addRecords lands under AccountBookPicture/.
        File backup = backupFromMeTab(main, "本地和云端文本备份成功，本地和云端图片备份成功");
        File uploaded = new File(davRoot, "AccountBook/" + backup.getName());
        assertArrayEquals(Files.readAllBytes(backup.toPath()), Files.readAllBytes(uploaded.toPath()));
        assertTrue(new File(davRoot, "AccountBookPicture/" + picture.getName()).exists());

        click(setting.findViewById(R.id.ll_file_manage));
        CloudBackupManage manage = AppRun.next(setting, CloudBackupManage.class);
        RecyclerView rv = manage.findViewById(R.id.rv);
        waitUntil("the backup list", () -> rv.getAdapter().getItemCount() == 1);
        // RecyclerView creates view holders only when it is laid out, so without this measure and
        // layout, findViewHolderForAdapterPosition below would return null.
        rv.measure(0, 0);
        rv.layout(0, 0, 1000, 2000);

        // Download: refused while the file is in the backup folder, done once it is gone.
        click(rv.findViewHolderForAdapterPosition(0).itemView);
        pickItem(0);
        confirm();
        waitForToast(manage.getString(R.string.backup_file_exist));
        assertTrue(backup.delete());
        click(rv.findViewHolderForAdapterPosition(0).itemView);
        pickItem(0);
        confirm();
        waitForToast(manage.getString(R.string.backup_file_download_to) + "\n" + AppDirs.BACKUP_DIR + backup.getName());
        // The downloaded copy matches the uploaded file byte for byte.
        assertArrayEquals(Files.readAllBytes(uploaded.toPath()), Files.readAllBytes(new File(AppDirs.BACKUP_DIR + backup.getName()).toPath()));

        click(rv.findViewHolderForAdapterPosition(0).itemView);
        pickItem(1);
        confirm();
        // Deleting removes the file from the server, and the list must then drop to no entries.
        waitForToast(manage.getString(R.string.backup_has_delete));
        assertFalse(uploaded.exists());
        waitUntil("the emptied list", () -> rv.getAdapter().getItemCount() == 0);

        // A wrong password makes the connection test fail.
        click(setting.findViewById(R.id.ll_server_pwd));
        // Only the password changes; the address and account stay as entered above.
        enterText("wrong");
        click(setting.findViewById(R.id.ll_connect_test));
        waitForToast(setting.getString(R.string.connect_fail_text));
    }
}

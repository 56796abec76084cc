/*
 * Shared helpers for the network tests. They wait on the main looper for conditions or toasts,
 * switch tabs and click with idling afterwards, seed records with a picture, probe or pick local
 * ports, and run a WebDAV server process. waitUntil is the core: it alternates advancing the
 * paused main looper with real sleeps. That gives work on real background threads time to post its
 * results back.
 */
package me.zhouzhuo810.accountbook.net;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import com.zxy.tiny.core.FileKit;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

import me.zhouzhuo810.accountbook.AppRun;
import me.zhouzhuo810.accountbook.R;
import me.zhouzhuo810.accountbook.data.db.model.AccountDetail;
import me.zhouzhuo810.accountbook.data.db.model.AccountPic;
import me.zhouzhuo810.accountbook.data.db.model.AccountType;
import me.zhouzhuo810.accountbook.ui.act.MainActivity;
import me.zhouzhuo810.magpiex.ui.widget.TabBar;

import org.litepal.LitePal;
import org.robolectric.shadows.ShadowToast;

/** Helpers for the network jobs' tests (backup, cloud, LAN transfer, donate). */
public final class NetRun {

    /**
     * Not instantiable; all members are static.
     */
    private NetRun() {
    }

    /**
     * Lets time pass on the main looper until the condition holds (work on io threads posts back to it,
     * animations run); 15 s at most.
     */
    public static void waitUntil(String what, BooleanSupplier condition) {
        // The deadline is wall-clock time, because the looper time that idleFor advances is
        // simulated. Each turn advances the looper 20 ms, tests the condition, then sleeps 20 ms
        // for real, so about 375 turns fit in 15 s. Past the deadline, fail names what was
        // awaited.
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // Restores the interrupt flag and keeps polling until the deadline.
                Thread.currentThread().interrupt();
            }
        }
        fail("timed out waiting for " + what);
    }

    public static void waitForToast(String text) {
        // Only the latest toast is compared; a matching toast already replaced by a newer one does
        // not count.
        waitUntil("toast \"" + text + "\"", () -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Shows the Me tab of the main screen. */
    public static void meTab(MainActivity main) {
        ((TabBar) main.findViewById(R.id.tab_bar)).setSelection(3);
        AppRun.idle();
    }

    /**
     * A missing view fails as an assertion rather than a NullPointerException. Idling afterwards
     * runs the work the click posted.
     */
    public static void click(View view) {
        assertNotNull(view);
        view.performClick();
        AppRun.idle();
    }

    /**
     * Saves {@code count} expense records of today under the first seeded expense type, the first
     * one with a picture in the app's compressed-picture folder; returns that picture.
     */
    public static File addRecords(int count) throws IOException {
        // Expense types are those with isIn "0". No order is given, so the first one in query
        // order is used.
        List<AccountType> types = LitePal.where("isIn = ?", "0").find(AccountType.class);
        assertTrue("seeded expense types", !types.isEmpty());
        AccountType type = types.get(0);
        // nanoTime in the name keeps files from repeated calls apart.
        File picture = new File(FileKit.getDefaultFileCompressDirectory(), "bill_" + System.nanoTime() + ".jpg");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            // A few fixed bytes are enough, since the transfer test compares the file byte for
            // byte after import.
            out.write(new byte[]{(byte) 0xFF, (byte) 0xD8, 1, 2, 3, 4, (byte) 0xFF, (byte) 0xD9});
        }
        long now = System.currentTimeMillis();
        for (int i = 0; i < count; i++) {
            AccountDetail detail = new AccountDetail();
            detail.setTypeId(type.getId());
            detail.setTypeName(type.getTypeName());
            detail.setTypeColor(type.getTypeColor());
            detail.setIn(false);
            detail.setMoney(10 + i);
            detail.setNote("record " + i);
            detail.setCreateTime(now);
            detail.setModifyTime(now);
            // Target times step back one second per record, so record 0 is the newest. Amounts are
            // 10, 11 and 12 for a count of 3.
            detail.setTargetTime(now - i * 1000L);
            assertTrue(detail.save());
            // Only record 0 gets a picture row. relativeId takes the id that save() just assigned
            // to it.
            if (i == 0) {
                AccountPic pic = new AccountPic();
                pic.setRelativeId(detail.getId());
                pic.setFilePath(picture.getAbsolutePath());
                pic.setCreateTime(now);
                pic.setModifyTime(now);
                assertTrue(pic.save());
            }
        }
        return picture;
    }

    public static int freePort() throws IOException {
        // Port 0 lets the system choose a free port. The socket is closed before the number is
        // returned.
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        }
    }

    public static boolean accepts(int port) {
        // Any IOException counts as not accepting. A connection that succeeds is closed at once.
        try (Socket socket = new Socket("127.0.0.1", port)) {
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /** Starts Debian's rclone as a WebDAV server on 127.0.0.1 serving {@code root}; stop it with {@link #stop}. */
    public static Process startWebDav(File root, int port, String user, String password) throws IOException {
        // stderr is merged into stdout and written to rclone.log in root's parent, so the served
        // root gets no log file.
        Process process = new ProcessBuilder("rclone", "serve", "webdav", root.getAbsolutePath(),
                "--addr", "127.0.0.1:" + port, "--user", user, "--pass", password)
                .redirectErrorStream(true)
                .redirectOutput(new File(root.getParentFile(), "rclone.log"))
                .start();
        // Polls every 50 ms. If 15 s pass or the process exits first, it is stopped and the test
        // fails.
        long end = System.currentTimeMillis() + 15000;
        while (!accepts(port)) {
            if (System.currentTimeMillis() > end || !process.isAlive()) {
                stop(process);
                fail("rclone serve webdav did not start (is rclone installed?)");
            }
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        return process;
    }

    /**
     * A null process is ignored, so cleanup code can call this unconditionally. destroy is tried
     * first with up to 5 s to exit; after that the process is killed forcibly, with another 5 s
     * wait.
     */
    public static void stop(Process process) {
        if (process == null) {
            return;
        }
        process.destroy();
        try {
            if (!process.waitFor(5, java.util.concurrent.TimeUnit.SECONDS)) {
                process.destroyForcibly().waitFor(5, java.util.concurrent.TimeUnit.SECONDS);
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}

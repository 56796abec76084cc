/*
 * Starts the app through AppRun and requires the privacy dialog to be showing. It then paints the
 * splash window, a dim layer and the dialog card into one bitmap saved as PNG. The dialog lives in
 * its own window, so it is drawn by hand on top of the screen, centred.
 */
package me.zhouzhuo810.accountbook;

import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * The host's part of a start: launches the app from its launcher activity and saves what shows
 * (the splash with the privacy dialog) to target/screenshots/launch.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class LaunchScreenshotTest {

    @Test
    public void launchShowsPrivacyDialog() throws Exception {
        View screen = AppRun.startSplash().getWindow().getDecorView();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue("privacy dialog shown", dialog != null && dialog.isShowing());
        View card = dialog.getWindow().getDecorView();

        // NATIVE graphics mode draws real pixels. The qualifiers fix the screen at 360x640 dp at
        // xhdpi, which is 720x1280 px.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        screen.draw(canvas);
        // Black at alpha 0x99 dims the screen by about 60 percent, standing in for a dialog's
        // scrim.
        canvas.drawColor(0x99000000);
        // Centres the card. With a 720 px screen and a 600 px card, the x shift is (720 - 600) / 2
        // = 60.
        canvas.translate((screen.getWidth() - card.getWidth()) / 2f, (screen.getHeight() - card.getHeight()) / 2f);
        card.draw(canvas);

        // The path is relative to the test's working directory, and mkdirs creates
        // target/screenshots if it is missing.
        File out = new File("target/screenshots/launch.png");
        out.getParentFile().mkdirs();
        try (FileOutputStream stream = new FileOutputStream(out)) {
            assertTrue(bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream));
        }
        System.out.println("Launch screen: " + out.getAbsolutePath());
    }
}

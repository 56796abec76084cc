/*
 * Robolectric test of a record's pictures in the ZzImageBox on the add and edit screens. choose
 * opens the box's add cell and picks 拍照 or 相册 from the dialog that follows. answerAlbum checks
 * that the app asked for ACTION_PICK and answers with a PNG that draw makes in the cache folder.
 * The test adds two album pictures after granting storage, saves, and checks the AccountPic rows
 * and their files. It then reopens the record to preview, delete one picture after a confirm, and
 * add a camera shot after granting the camera. A picture deleted in the box keeps its file until
 * the record is saved.
 */
package me.zhouzhuo810.accountbook.record;

import static me.zhouzhuo810.accountbook.AppRun.returnTo;
import static me.zhouzhuo810.accountbook.AppRun.row;
import static me.zhouzhuo810.accountbook.AppRun.tap;
import static me.zhouzhuo810.accountbook.record.RecordAddEditTest.openAdd;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import androidx.viewpager.widget.ViewPager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.List;

import me.zhouzhuo.zzimagebox.ZzImageBox;
import me.zhouzhuo810.accountbook.AppRun;
import me.zhouzhuo810.accountbook.R;
import me.zhouzhuo810.accountbook.data.db.model.AccountPic;
import me.zhouzhuo810.accountbook.ui.act.AddInOrOutActivity;
import me.zhouzhuo810.accountbook.ui.act.EditInOrOutActivity;
import me.zhouzhuo810.accountbook.ui.act.MainActivity;
import me.zhouzhuo810.accountbook.ui.act.MultiImagePreviewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.LitePal;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

/** Record pictures (J6): picked from the album, compressed, saved, shown again, deleted, previewed. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1400dp")
public class RecordPicturesTest {

    /** Opens the box's add cell and chooses 拍照 (0) or 相册 (1). */
    private static void choose(Activity screen, int index) {
        // The box's first child holds one cell per picture with the add cell last, so the last
        // child is clicked.
        ViewGroup cells = (ViewGroup) ((ViewGroup) screen.findViewById(R.id.zib_pic)).getChildAt(0);
        cells.getChildAt(cells.getChildCount() - 1).performClick();
        AppRun.idle();
        // The choice comes up as a list AlertDialog. performItemClick needs a row view, taken from
        // the list's adapter, plus a position and id, both set to index.
        ListView items = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        items.performItemClick(items.getAdapter().getView(index, null, items), index, index);
        AppRun.idle();
    }

    /** Writes a small picture of one colour. */
    private static void draw(int color, OutputStream out) throws Exception {
        // A 40 × 30 bitmap filled with one colour. PNG is lossless, so the quality of 100 has no
        // effect.
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        // try-with-resources closes the stream passed in, so callers hand it over and must not use
        // it afterwards.
        try (OutputStream o = out) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, o);
        }
    }

    /** Answers the album the app opened with a picture the test made. */
    private static void answerAlbum(Activity screen, int color) throws Exception {
        ShadowActivity.IntentForResult pick = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        // The file name carries the colour as an int, so Color.RED gives picked-65536.png and
        // pictures of different colours never share a file.
        File picture = new File(screen.getCacheDir(), "picked" + color + ".png");
        draw(color, new FileOutputStream(picture));
        // The pick comes back as RESULT_OK with the file's Uri as data, the way an album app
        // answers.
        shadowOf(screen).receiveResult(pick.intent, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(picture)));
        AppRun.idle();
    }

    @Test
    public void picturesAreSavedShownDeletedAndPreviewed() throws Exception {
        // An external storage folder is registered before the app starts.
        ShadowEnvironment.addExternalDir("sdcard");
        MainActivity main = AppRun.startMain();
        AddInOrOutActivity add = openAdd(main, false);
        tap(add, R.id.tv_nine);
        // a fresh install: 相册 asks for storage first, and once allowed the album opens
        choose(add, 1);
        // Only the first album choice asks for permissions; the second one below goes straight to
        // the album.
        assertTrue(AppRun.answerPermissions(add, true).contains(Manifest.permission.WRITE_EXTERNAL_STORAGE));
        answerAlbum(add, Color.RED);
        choose(add, 1);
        answerAlbum(add, Color.BLUE);
        ZzImageBox box = add.findViewById(R.id.zib_pic);
        assertEquals(2, box.getAllImages().size());
        tap(add, R.id.rl_finish);
        returnTo(main, add);

        List<AccountPic> pics = LitePal.findAll(AccountPic.class);
        assertEquals(2, pics.size());
        for (AccountPic pic : pics) {
            File file = new File(pic.getFilePath());
            assertTrue(file.exists());
            // Saved pictures are the compressed copies kept in a folder named tiny, not the picked
            // files.
            assertEquals("tiny", file.getParentFile().getName());
        }

        row(main.findViewById(R.id.rv), 0).performClick();
        AppRun.idle();
        EditInOrOutActivity edit = AppRun.next(main, EditInOrOutActivity.class);
        box = edit.findViewById(R.id.zib_pic);
        // Reopening the record restores both pictures from the database.
        assertEquals(2, box.getAllImages().size());
        // tapping the second picture opens the preview on it; a tap there closes it
        ViewGroup cells = (ViewGroup) box.getChildAt(0);
        ((ViewGroup) cells.getChildAt(1)).getChildAt(0).performClick();
        AppRun.idle();
        // The preview's pager holds both pictures and starts on index 1, the second picture, which
        // was the one tapped.
        MultiImagePreviewActivity preview = AppRun.next(edit, MultiImagePreviewActivity.class);
        ViewPager pager = preview.findViewById(R.id.view_pager);
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals(1, pager.getCurrentItem());
        // A click on the pager's page closes the preview.
        pager.getChildAt(0).performClick();
        AppRun.idle();
        assertTrue(preview.isFinishing());

        // delete the first picture: confirm, then it leaves the box, and the disk once saved
        String deleted = box.getAllImages().get(0);
        ((ViewGroup) cells.getChildAt(0)).getChildAt(1).performClick();
        AppRun.idle();
        // The first cell's child 1, next to the picture at child 0, was clicked. It opens a
        // confirm dialog whose positive button reads 确定.
        Button ok = ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE);
        assertEquals("确定", ok.getText().toString());
        ok.performClick();
        AppRun.idle();
        assertEquals(1, box.getAllImages().size());
        String kept = box.getAllImages().get(0);
        assertTrue(new File(kept).exists());
        // After the confirm, the deleted picture's file is still on disk; only saving the record
        // below removes it.
        assertTrue(new File(deleted).exists());
        // 拍照 asks for the camera, and once allowed the camera's shot joins the box
        choose(edit, 0);
        assertTrue(AppRun.answerPermissions(edit, true).contains(Manifest.permission.CAMERA));
        ShadowActivity.IntentForResult shot = shadowOf(edit).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shot.intent.getAction());
        // The camera is asked to write to the Uri in EXTRA_OUTPUT, so the shot is drawn there
        // through the content resolver and the result carries no data.
        draw(Color.GREEN, edit.getContentResolver().openOutputStream(shot.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)));
        shadowOf(edit).receiveResult(shot.intent, Activity.RESULT_OK, null);
        AppRun.idle();
        assertEquals(2, box.getAllImages().size());

        tap(edit, R.id.rl_finish);
        returnTo(main, edit);
        assertFalse(new File(deleted).exists());
        pics = LitePal.findAll(AccountPic.class);
        assertEquals(2, pics.size());
        // The kept picture is listed first, and its relativeId is set rather than left at 0.
        assertEquals(kept, pics.get(0).getFilePath());
        assertNotEquals(0, pics.get(0).getRelativeId());
    }
}

/*
 * Drives EraserActivity under Robolectric with native graphics, checking pixels of the drawing
 * view's final bitmap after clicks and touch drags on the main layout. Each test first calls
 * start, which stores the tutorial flag and opens the activity on a 100 by 100 fixture picture;
 * the other tests read its centre as red and its edges as blue. The fields are filled by start, so
 * it must run before click, drag or pixel. Work that completes later, such as undo, redo and
 * saving, is awaited with waitFor or by idling the main looper.
 */
package com.quarovia.app.eraser;

import static com.quarovia.app.Fixtures.touch;
import static com.quarovia.app.Fixtures.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Environment;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import com.quarovia.app.Fixtures;
import com.quarovia.app.MainActivity;
import com.quarovia.app.PhotoEditor;
import com.quarovia.app.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EraserActivityTest {

    EraserActivity activity;
    ViewGroup mainRel;
    DrawingView dv;
    /**
     * Width and height of the final bitmap, read in start; drag and pixel scale their fractions by
     * these rather than by the picture's own 100 pixels.
     */
    int w, h;

    /**
     * The flag is written with commit, which is synchronous, before the activity is built, so it
     * is already stored when setup runs the lifecycle.
     */
    void start(boolean tutorial) throws Exception {
        RuntimeEnvironment.getApplication().getSharedPreferences("MyPrefs", 0).edit().putBoolean("needForTut", tutorial).commit();
        Bitmap picture = Fixtures.picture(100, 100, Color.BLUE, Color.RED, 25, 25, 75, 75);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EraserActivity.class)
                .setData(Fixtures.writePicture(picture, "picture.png"));
        activity = Robolectric.buildActivity(EraserActivity.class, intent).setup().get();
        // Runs work posted during setup before the views are looked up.
        shadowOf(Looper.getMainLooper()).idle();
        mainRel = activity.findViewById(R.id.main_rel);
        // Child 1 of main_rel is taken as the DrawingView; child 0 is the view the restore step
        // expects to become visible.
        dv = (DrawingView) mainRel.getChildAt(1);
        w = dv.getFinalBitmap().getWidth();
        h = dv.getFinalBitmap().getHeight();
    }

    void click(int id) {
        // performClick returns false when no click listener ran, so a button without one fails the
        // test here.
        assertTrue(activity.findViewById(id).performClick());
    }

    // A drag through image points given as fractions of the image's size, with the finger the
    // tool's offset below them.
    void drag(float... xy) {
        for (int i = 0; i < xy.length; i += 2) {
            // The first pair is DOWN, the last UP and any between MOVE; a single pair would send
            // only DOWN, which is why taps repeat the same point twice.
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == xy.length - 2 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            // Example: with h = 100 and an offset of 200, the fraction 0.1 is touched at y = 10 +
            // 200 = 210.
            mainRel.dispatchTouchEvent(touch(action, xy[i] * w, xy[i + 1] * h + dv.getOffset()));
        }
    }

    int pixel(float fx, float fy) {
        // Fractions are truncated to whole pixels, so 0.875 on a width of 100 reads column 87.
        return dv.getFinalBitmap().getPixel((int) (fx * w), (int) (fy * h));
    }

    @Test
    public void eachToolChangesItsPixelsAndUndoRedoStepThroughThem() throws Exception {
        start(false);
        click(R.id.erase_btn);
        drag(0.1f, 0.1f, 0.5f, 0.1f, 0.9f, 0.1f);
        assertEquals(Color.TRANSPARENT, pixel(0.5f, 0.1f));
        // The pixel 200 pixels below the erased line keeps full alpha, so only the line itself was
        // erased, not the spot under the finger.
        assertEquals(255, Color.alpha(pixel(0.5f, 0.1f + 200f / h)));
        ((SeekBar) activity.findViewById(R.id.offset_seekbar)).setProgress(300);

        // drag adds the new offset of 300 itself, so the tap still lands on the centre; the auto
        // tool clears (0.3, 0.6) but leaves (0.1, 0.9) blue.
        click(R.id.auto_btn);
        drag(0.5f, 0.5f, 0.5f, 0.5f);
        assertEquals(Color.TRANSPARENT, pixel(0.3f, 0.6f));
        assertEquals(Color.BLUE, pixel(0.1f, 0.9f));

        click(R.id.btn_undo);
        // Undo and redo complete later, so the test polls until the centre is red again, then
        // transparent again after redo.
        waitFor(() -> pixel(0.5f, 0.5f) == Color.RED);
        assertTrue(activity.findViewById(R.id.btn_redo).isEnabled());
        click(R.id.btn_redo);
        waitFor(() -> pixel(0.5f, 0.5f) == Color.TRANSPARENT);

        click(R.id.lasso_btn);
        // The drag traces a square from 0.8 to 0.95 on both axes; inside_cut_lay clears its
        // inside, centre 0.875, and leaves the point at 0.7 above it blue.
        drag(0.8f, 0.8f, 0.95f, 0.8f, 0.95f, 0.95f, 0.8f, 0.95f);
        assertEquals(View.GONE, activity.findViewById(R.id.offset_seekbar_lay).getVisibility());
        click(R.id.inside_cut_lay);
        assertEquals(Color.TRANSPARENT, pixel(0.875f, 0.875f));
        assertEquals(Color.BLUE, pixel(0.875f, 0.7f));

        click(R.id.restore_btn);
        // Restore shows child 0, and dragging from the centre to (0.875, 0.875) brings back both
        // the red and blue pixels that earlier tools cleared.
        assertEquals(View.VISIBLE, mainRel.getChildAt(0).getVisibility());
        drag(0.5f, 0.5f, 0.875f, 0.875f);
        assertEquals(Color.RED, pixel(0.5f, 0.5f));
        assertEquals(Color.BLUE, pixel(0.875f, 0.875f));
    }

    @Test
    public void tutorialWalksEveryToolToItsClosingDialog() throws Exception {
        start(true);
        // With the tutorial on, the corner reads rgb(140, 200, 240) rather than the picture's
        // blue.
        assertEquals(Color.rgb(140, 200, 240), pixel(0.02f, 0.02f));
        click(R.id.rel_up);
        // Advances the looper by one second so delayed tutorial steps run before the tools are
        // used.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        click(R.id.erase_btn);
        drag(0.1f, 0.1f, 0.9f, 0.1f);
        click(R.id.auto_btn);
        drag(0.1f, 0.3f, 0.1f, 0.3f);
        click(R.id.lasso_btn);
        drag(0.3f, 0.3f, 0.7f, 0.3f, 0.7f, 0.45f);
        click(R.id.inside_cut_lay);
        click(R.id.restore_btn);
        drag(0.1f, 0.1f, 0.9f, 0.1f);
        click(R.id.zoom_btn);
        // With zoom selected, a tap at (10, 10) is sent directly, without drag's offset; idling
        // then lets the closing dialog appear, whose ok button clears needForTut and finishes the
        // activity.
        mainRel.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 10, 10));
        mainRel.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 10, 10));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.ok).performClick());
        assertFalse(RuntimeEnvironment.getApplication().getSharedPreferences("MyPrefs", 0).getBoolean("needForTut", true));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void backInTutorialOffersSkip() throws Exception {
        start(true);
        // Back mid-tutorial opens an alert whose positive button reaches the same end as the full
        // walk.
        activity.onBackPressed();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(RuntimeEnvironment.getApplication().getSharedPreferences("MyPrefs", 0).getBoolean("needForTut", true));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void saveWritesPngAndBothDialogChoicesEndInPhotoEditor() throws Exception {
        start(false);
        click(R.id.auto_btn);
        drag(0.1f, 0.1f, 0.1f, 0.1f);
        click(R.id.save_image_btn);
        // Saving completes later; the test waits for the choice dialog with btn_add_bg before
        // listing the Superimpose folder under DCIM.
        waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.btn_add_bg) != null);
        File[] saved = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Superimpose").listFiles();
        assertEquals(1, saved.length);
        assertTrue(ShadowToast.getTextOfLatestToast().endsWith(saved[0].getPath()));
        Bitmap png = BitmapFactory.decodeFile(saved[0].getPath());
        // The PNG keeps transparency: the corner cleared by auto reads transparent while the red
        // centre stays.
        assertEquals(Color.TRANSPARENT, png.getPixel(5, 5));
        assertEquals(Color.RED, png.getPixel(w / 2, h / 2));

        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.btn_add_bg).performClick();
        // The add-background path starts AddBackgroundActivity from the intent the eraser fired,
        // and its alert's positive button leaves PhotoEditor.edBitmap with the cut-out on white.
        Robolectric.buildActivity(AddBackgroundActivity.class, shadowOf(activity).getNextStartedActivity()).setup();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Color.WHITE, PhotoEditor.edBitmap.getPixel(5, 5));
        assertEquals(Color.RED, PhotoEditor.edBitmap.getPixel(w / 2, h / 2));

        dialog.findViewById(R.id.btn_superimpase).performClick();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        Bitmap photo = Fixtures.picture(200, 100, Color.GREEN, Color.GREEN, 0, 0, 0, 0);
        // MainActivity starts a picker; returning a 200 by 100 green photo to it leads to
        // PhotoEditor with the cut-out over green, red at the photo's centre (100, 50).
        shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().setData(Fixtures.writePicture(photo, "photo.png")));
        assertEquals(PhotoEditor.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertEquals(Color.GREEN, PhotoEditor.edBitmap.getPixel(5, 5));
        assertEquals(Color.RED, PhotoEditor.edBitmap.getPixel(100, 50));
    }

    @Test
    public void saveThatCannotWriteClosesItsDialogAndSaysSo() throws Exception {
        start(false);
        File dcim = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        File folder = new File(dcim, "Superimpose");
        // A file where the folder should be: the picture itself can't be written.
        folder.createNewFile();
        click(R.id.save_image_btn);
        // The progress dialog is captured before waiting, since the check is that this dialog
        // closes.
        Dialog progress = ShadowDialog.getLatestDialog();
        waitFor(() -> !progress.isShowing());
        assertEquals("Can't save image.", ShadowToast.getTextOfLatestToast());

        // A folder that can't be made, as its path leads through that file.
        File file = new File(dcim, "file");
        folder.renameTo(file);
        // The folder path becomes a symbolic link to file/Superimpose, a path under a regular
        // file, so no directory can be made there.
        Files.createSymbolicLink(folder.toPath(), new File(file, "Superimpose").toPath());
        click(R.id.save_image_btn);
        Dialog secondProgress = ShadowDialog.getLatestDialog();
        waitFor(() -> !secondProgress.isShowing());
        assertEquals("Can't create directory to save image.", ShadowToast.getTextOfLatestToast());
        assertEquals(2, ShadowToast.shownToastCount());
        // Exactly two toasts, and the second progress dialog is still the latest, so neither
        // failure opened the choice dialog.
        assertEquals(secondProgress, ShadowDialog.getLatestDialog());
    }
}

/*
 * Checks ImageUtils under Robolectric with native graphics: resizeBitmap fits a bitmap inside a
 * box keeping its ratio, getResampleImageBitmap reads a picture from a Uri and reduces a large
 * one, and the same call throws IOException for a file holding no image.
 */
package com.quarovia.app.eraser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;

import com.quarovia.app.Fixtures;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageUtilsTest {

    @Test
    public void resizeFitsInsideKeepingTheAspectRatio() {
        // 200 by 100 into 100 by 100: the width limits, scale 0.5, giving 100 by 50; 10 by 20
        // scales up by 5 to 50 by 100.
        Bitmap wide = ImageUtils.resizeBitmap(Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888), 100, 100);
        assertEquals(100, wide.getWidth());
        assertEquals(50, wide.getHeight());
        Bitmap tall = ImageUtils.resizeBitmap(Bitmap.createBitmap(10, 20, Bitmap.Config.ARGB_8888), 100, 100);
        assertEquals(50, tall.getWidth());
        assertEquals(100, tall.getHeight());
    }

    @Test
    public void resampleHalvesALargePictureUntilItIsNearTheScreenSize() throws Exception {
        // The larger screen side is the reference; a picture three times that wide is expected to
        // be halved exactly once, to 1.5 times the screen.
        int screen = Math.max(RuntimeEnvironment.getApplication().getResources().getDisplayMetrics().widthPixels,
                RuntimeEnvironment.getApplication().getResources().getDisplayMetrics().heightPixels);
        Uri uri = Fixtures.writePicture(Fixtures.picture(screen * 3, 10, Color.RED, Color.RED, 0, 0, 0, 0), "large.png");
        Bitmap sampled = ImageUtils.getResampleImageBitmap(uri, RuntimeEnvironment.getApplication());
        assertEquals(screen * 3 / 2, sampled.getWidth());
    }

    @Test
    public void resampleThrowsForAUriWithNoImage() throws Exception {
        File notes = new File(RuntimeEnvironment.getApplication().getFilesDir(), "notes.txt");
        FileWriter writer = new FileWriter(notes);
        writer.write("no picture here");
        writer.close();
        // A text file decodes to no image, and the call must throw rather than return.
        assertThrows(IOException.class, () -> ImageUtils.getResampleImageBitmap(Uri.fromFile(notes), RuntimeEnvironment.getApplication()));
    }
}

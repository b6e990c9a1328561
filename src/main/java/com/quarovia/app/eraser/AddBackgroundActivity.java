/*
 * Opens a colour dialog as soon as it is created, starting from white, and sets no layout of its
 * own. OK flattens the cut-out onto the chosen colour and hands the result to PhotoEditor; Cancel
 * only closes.
 */
package com.quarovia.app.eraser;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Bundle;

import com.quarovia.app.PhotoEditor;

import yuku.ambilwarna.AmbilWarnaDialog;

/**
 * Puts the cut-out from EraserActivity.bitmap on a background of the colour picked in an
 * AmbilWarnaDialog, and opens PhotoEditor on the result.
 */
public class AddBackgroundActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        new AmbilWarnaDialog(this, Color.WHITE, new BackgroundColorListener()).show();
    }

    class BackgroundColorListener implements AmbilWarnaDialog.OnAmbilWarnaListener {

        @Override
        public void onOk(AmbilWarnaDialog dialog, int color) {
            Bitmap cutOut = EraserActivity.bitmap;
            // Same size as the cut-out, so the background fills exactly its frame.
            Bitmap result = Bitmap.createBitmap(cutOut.getWidth(), cutOut.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(result);
            canvas.drawColor(color);
            // Drawn after the fill, so the cut-out's transparent pixels show the chosen colour.
            canvas.drawBitmap(cutOut, 0, 0, null);
            PhotoEditor.edBitmap = result;
            startActivity(new Intent(AddBackgroundActivity.this, PhotoEditor.class));
            // Finished on OK and on Cancel, so Back from PhotoEditor does not reopen the dialog.
            finish();
        }

        @Override
        public void onCancel(AmbilWarnaDialog dialog) {
            finish();
        }
    }
}

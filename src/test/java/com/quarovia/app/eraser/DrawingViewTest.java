/*
 * Checks DrawingView directly on small bitmaps, without an activity. It covers the auto tool's
 * per-channel threshold, the brush's offset and zoom scaling, and the order of undo and redo
 * notices. Touches go through dispatchTouchEvent in bitmap pixels.
 */
package com.quarovia.app.eraser;

import static com.quarovia.app.Fixtures.touch;
import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.MotionEvent;

import com.quarovia.app.Fixtures;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.List;

/** The rules the eraser's tools rest on. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DrawingViewTest {

    /**
     * Records each undo and redo notice in the order the view sends them.
     */
    final List<String> heard = new ArrayList<String>();

    DrawingView view(Bitmap bitmap, int mode) {
        DrawingView view = new DrawingView(RuntimeEnvironment.getApplication());
        view.setImageBitmap(bitmap);
        view.setMODE(mode);
        // Without this the view ignores every touch.
        view.enableTouchClear(true);
        view.setUndoRedoListener(new DrawingView.UndoRedoListener() {
            @Override
            public void enableUndo(boolean enable) {
                heard.add("undo " + enable);
            }

            @Override
            public void enableRedo(boolean enable) {
                heard.add("redo " + enable);
            }
        });
        return view;
    }

    void stroke(DrawingView view, float y) {
        // A horizontal stroke across most of a 40-pixel row, at finger height y before the offset
        // is applied.
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 2, y));
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 20, y));
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 38, y));
    }

    @Test
    public void autoClearsConnectedColoursWithinTheThresholdOnly() {
        // Columns 0 to 9 are grey (100, 100, 100). Columns 10 to 19 are off by exactly 30 in each
        // channel, and columns 20 to 29 are off by 31 in green only.
        Bitmap stripes = Fixtures.picture(30, 10, Color.rgb(100, 100, 100), Color.rgb(130, 70, 130), 10, 0, 20, 10);
        for (int x = 20; x < 30; x++) {
            for (int y = 0; y < 10; y++) {
                stripes.setPixel(x, y, Color.rgb(100, 131, 100));
            }
        }
        DrawingView view = view(stripes, 2);
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 5, 5));
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 5, 5));
        Bitmap result = view.getFinalBitmap();
        assertEquals(Color.TRANSPARENT, result.getPixel(5, 5));
        assertEquals(Color.TRANSPARENT, result.getPixel(15, 5));
        assertEquals(Color.rgb(100, 131, 100), result.getPixel(25, 5));
    }

    @Test
    public void toolWorksOffsetAboveTheFingerAndKeepsItsSizeUnderZoom() {
        DrawingView view = view(Fixtures.picture(40, 40, Color.RED, Color.RED, 0, 0, 0, 0), 1);
        view.setRadius(4);
        view.setOffset(20);
        view.updateOnScale(2);
        stroke(view, 30);
        Bitmap result = view.getFinalBitmap();
        // A finger at y 30 works at 30 - 20 / 2 = 20. Radius 4 at scale 2 clears 2 pixels on each
        // side, so row 23 and the finger's own row 30 stay red.
        assertEquals(Color.TRANSPARENT, result.getPixel(20, 20));
        assertEquals(Color.RED, result.getPixel(20, 23));
        assertEquals(Color.RED, result.getPixel(20, 30));
    }

    @Test
    public void undoAndRedoAreOfferedOnlyWhenThereIsAStepToTake() {
        DrawingView view = view(Fixtures.picture(40, 40, Color.RED, Color.RED, 0, 0, 0, 0), 1);
        view.setRadius(2);
        stroke(view, 10);
        view.undoChange();
        stroke(view, 30);
        view.redoChange();
        // The first stroke, the undo and the second stroke each report both states. The redo then
        // has nothing to take, because the second stroke emptied the redo list, so it adds
        // nothing.
        assertEquals(List.of("undo true", "redo false", "undo false", "redo true", "undo true", "redo false"), heard);
        view.undoChange();
        assertEquals(Color.RED, view.getFinalBitmap().getPixel(20, 30));
        // This undo goes back to before the second stroke, when the first was already undone, so
        // both rows are red.
        assertEquals(Color.RED, view.getFinalBitmap().getPixel(20, 10));
    }
}

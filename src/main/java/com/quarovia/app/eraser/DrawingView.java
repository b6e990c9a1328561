/*
 * Keeps the untouched original and an editable copy, and every tool draws into the copy through
 * one Canvas. A touch gesture builds a path. Erase strokes that path with CLEAR, and restore
 * strokes it with the original as a shader. Auto flood-fills where the finger lifts, and lasso
 * closes the path and waits for enableInsideCut. Before each change, beginChange pushes a snapshot
 * onto the undo list and empties redo. Afterwards, endChange reports the new undo and redo state
 * and the mode to the listeners.
 */
package com.quarovia.app.eraser;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Shader;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;

/**
 * Shows the image being edited and runs the tool chosen with setMODE on it: 0 zoom (no
 * editing), 1 erase, 2 auto, 3 lasso, 4 restore, 5 display only. Tools work at a point offset
 * pixels above the finger; radius and offset are divided by the zoom so they keep their size on
 * screen.
 */
public class DrawingView extends View {

    public interface ActionListener {
        void onActionCompleted(int mode);
    }

    public interface UndoRedoListener {
        void enableUndo(boolean enable);

        void enableRedo(boolean enable);
    }

    private Bitmap original, edited;
    private Canvas canvas;
    /**
     * threshold is the auto tool's tolerance per colour channel, 30 unless set; offset and radius
     * start at 0.
     */
    private int mode, offset, radius, threshold = 30;
    private float scale = 1;
    /**
     * touchEnabled starts false, so no tool runs until enableTouchClear(true). lassoClosed is true
     * only between a finished lasso and the next touch-down or cut.
     */
    private boolean touchEnabled, fingerDown, lassoClosed;
    private float pointX, pointY;
    /**
     * Shared by brush strokes and the lasso outline; each touch-down resets it.
     */
    private final Path path = new Path();
    /**
     * undoSteps holds snapshots taken before each change. Undo and redo move whole bitmaps between
     * the two lists, one full-size copy per step.
     */
    private final ArrayList<Bitmap> undoSteps = new ArrayList<Bitmap>(), redoSteps = new ArrayList<Bitmap>();
    private final Paint brushPaint = new Paint(Paint.ANTI_ALIAS_FLAG), markerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ActionListener actionListener;
    private UndoRedoListener undoRedoListener;

    public DrawingView(Context context) {
        super(context);
        brushPaint.setStrokeCap(Paint.Cap.ROUND);
        brushPaint.setStrokeJoin(Paint.Join.ROUND);
        markerPaint.setStyle(Paint.Style.STROKE);
        markerPaint.setStrokeWidth(3);
        markerPaint.setColor(Color.RED);
    }

    /**
     * Keeps the bitmap as the original, for restore, and edits a copy of it.
     */
    public void setImageBitmap(Bitmap bitmap) {
        // The caller's bitmap itself is kept, not copied, and restore paints from it. Only the
        // mutable ARGB_8888 copy is drawn on, which gives erasing an alpha channel to work with.
        original = bitmap;
        edited = bitmap.copy(Bitmap.Config.ARGB_8888, true);
        canvas = new Canvas(edited);
        undoSteps.clear();
        redoSteps.clear();
        requestLayout();
        invalidate();
    }

    public void setMODE(int mode) {
        this.mode = mode;
    }

    public void enableTouchClear(boolean enable) {
        touchEnabled = enable;
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }

    public int getOffset() {
        return offset;
    }

    public void setRadius(int radius) {
        this.radius = radius;
    }

    public void setThreshold(int threshold) {
        this.threshold = threshold;
    }

    public void updateOnScale(float scale) {
        this.scale = scale;
    }

    public void setActionListener(ActionListener listener) {
        actionListener = listener;
    }

    public void setUndoRedoListener(UndoRedoListener listener) {
        undoRedoListener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The view is exactly the bitmap's size in pixels, whatever the parent asks for; with no
        // image it takes no space.
        if (edited == null) {
            setMeasuredDimension(0, 0);
        } else {
            setMeasuredDimension(edited.getWidth(), edited.getHeight());
        }
    }

    @Override
    protected void onDraw(Canvas c) {
        if (edited == null) {
            return;
        }
        c.drawBitmap(edited, 0, 0, null);
        if (mode == 3) {
            c.drawPath(path, markerPaint);
        }
        if (fingerDown) {
            // Cursor size in bitmap pixels: the brush radius for erase and restore, 8 otherwise,
            // divided by the zoom. For example, radius 4 at scale 2 draws a 2-pixel circle.
            c.drawCircle(pointX, pointY, (mode == 1 || mode == 4 ? radius : 8) / scale, markerPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false passes the touch on in modes 0 and 5, when touch is disabled, or when
        // there is no image.
        if (!touchEnabled || edited == null || mode < 1 || mode > 4) {
            return false;
        }
        pointX = event.getX();
        // Example: a finger at y 30 with offset 20 and scale 2 works at y 30 - 20 / 2 = 20.
        pointY = event.getY() - offset / scale;
        boolean brush = mode == 1 || mode == 4;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                fingerDown = true;
                lassoClosed = false;
                path.reset();
                path.moveTo(pointX, pointY);
                if (brush) {
                    // The snapshot is taken once at touch-down, so a whole stroke is one undo
                    // step.
                    beginChange();
                    // Erase clears along the path; restore paints the original's pixels back
                    // under it.
                    brushPaint.setStyle(Paint.Style.STROKE);
                    // The stroke width is a diameter in bitmap pixels. Radius 4 at scale 2 gives a
                    // width of 4, clearing 2 pixels on each side of the path.
                    brushPaint.setStrokeWidth(2 * radius / scale);
                    // The shader keeps the identity matrix, so each point takes the original's
                    // pixel at the same spot, and SRC copies that pixel along with its alpha.
                    brushPaint.setShader(mode == 4 ? new BitmapShader(original, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP) : null);
                    brushPaint.setXfermode(new PorterDuffXfermode(mode == 4 ? PorterDuff.Mode.SRC : PorterDuff.Mode.CLEAR));
                }
                break;
            case MotionEvent.ACTION_MOVE:
                path.lineTo(pointX, pointY);
                if (brush) {
                    // The whole path is drawn again from its start on each move. Drawing again
                    // with CLEAR or SRC gives the same pixels, so overlaps do not build up.
                    canvas.drawPath(path, brushPaint);
                }
                break;
            case MotionEvent.ACTION_UP:
                fingerDown = false;
                path.lineTo(pointX, pointY);
                if (brush) {
                    canvas.drawPath(path, brushPaint);
                    path.reset();
                    endChange(mode);
                } else if (mode == 2) {
                    // Lifting outside the image does nothing and takes no undo step.
                    if (pointX >= 0 && pointY >= 0 && pointX < edited.getWidth() && pointY < edited.getHeight()) {
                        beginChange();
                        clearRegion((int) pointX, (int) pointY);
                        endChange(2);
                    }
                } else {
                    // Only mode 3 gets here. The outline is closed and shown in red, but no pixels
                    // change and no undo step is taken until enableInsideCut. The listener is told
                    // 5, not 3.
                    path.close();
                    lassoClosed = true;
                    if (actionListener != null) {
                        actionListener.onActionCompleted(5);
                    }
                }
                break;
        }
        invalidate();
        return true;
    }

    // Clears the pixels connected to (x, y) whose red, green and blue are each within the
    // threshold of its colour.
    private void clearRegion(int x, int y) {
        int w = edited.getWidth(), h = edited.getHeight();
        int[] pixels = new int[w * h];
        edited.getPixels(pixels, 0, w, 0, 0, w, h);
        int target = pixels[y * w + x];
        boolean[] seen = new boolean[w * h];
        // A pixel is marked seen when pushed, so it is pushed at most once and w * h entries
        // always suffice.
        int[] stack = new int[w * h];
        int top = 0;
        stack[top++] = y * w + x;
        seen[y * w + x] = true;
        while (top > 0) {
            int p = stack[--top];
            pixels[p] = Color.TRANSPARENT;
            // Left and right neighbours are dropped at a row's edges so the fill does not wrap
            // onto the next row. Up and down neighbours past the image fall outside 0 to length -
            // 1 and are skipped below.
            int[] neighbours = {p % w > 0 ? p - 1 : -1, p % w < w - 1 ? p + 1 : -1, p - w, p + w};
            for (int n : neighbours) {
                if (n >= 0 && n < pixels.length && !seen[n] && isSimilar(pixels[n], target)) {
                    seen[n] = true;
                    stack[top++] = n;
                }
            }
        }
        edited.setPixels(pixels, 0, w, 0, 0, w, h);
    }

    private boolean isSimilar(int color, int target) {
        // Each channel is compared on its own: with target (100, 100, 100) and threshold 30, (130,
        // 70, 130) matches but (100, 131, 100) does not.
        return Math.abs(Color.red(color) - Color.red(target)) <= threshold
                && Math.abs(Color.green(color) - Color.green(target)) <= threshold
                && Math.abs(Color.blue(color) - Color.blue(target)) <= threshold;
    }

    /**
     * With a closed lasso, clears everything inside it (true) or outside it (false).
     */
    public void enableInsideCut(boolean inside) {
        if (!lassoClosed) {
            return;
        }
        beginChange();
        // INVERSE_WINDING fills everything outside the outline, so an outside cut clears the rest
        // of the image.
        path.setFillType(inside ? Path.FillType.WINDING : Path.FillType.INVERSE_WINDING);
        // The brush tools leave a stroke style, a shader and a transfer mode on this paint, so all
        // three are set again here.
        brushPaint.setStyle(Paint.Style.FILL);
        brushPaint.setShader(null);
        brushPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        canvas.drawPath(path, brushPaint);
        path.reset();
        // reset leaves the fill type as it was, so it is put back to WINDING for the next lasso.
        path.setFillType(Path.FillType.WINDING);
        lassoClosed = false;
        endChange(3);
        invalidate();
    }

    public void undoChange() {
        step(undoSteps, redoSteps);
    }

    public void redoChange() {
        step(redoSteps, undoSteps);
    }

    private void step(ArrayList<Bitmap> from, ArrayList<Bitmap> to) {
        if (from.isEmpty()) {
            return;
        }
        // The current image goes onto the other list and the last stored one becomes current. The
        // canvas is rebuilt because the tools draw through it.
        to.add(edited);
        edited = from.remove(from.size() - 1);
        canvas = new Canvas(edited);
        notifyUndoRedo();
        invalidate();
    }

    private void beginChange() {
        // A new change makes anything on the redo list stale.
        undoSteps.add(edited.copy(Bitmap.Config.ARGB_8888, true));
        redoSteps.clear();
    }

    private void endChange(int mode) {
        notifyUndoRedo();
        if (actionListener != null) {
            actionListener.onActionCompleted(mode);
        }
    }

    private void notifyUndoRedo() {
        if (undoRedoListener != null) {
            undoRedoListener.enableUndo(!undoSteps.isEmpty());
            undoRedoListener.enableRedo(!redoSteps.isEmpty());
        }
    }

    /**
     * A copy of the edited image, transparent where erased.
     */
    public Bitmap getFinalBitmap() {
        return edited.copy(Bitmap.Config.ARGB_8888, true);
    }
}

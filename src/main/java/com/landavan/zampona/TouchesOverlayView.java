/*
 * Draws over the instrument an optional set of rotated text labels and a soft glow sprite under
 * each active touch. Both are placed through mTransform, which callers reach through getTransform
 * and change in place. Labels pass through it at draw time, while touch points pass through it
 * once, when they are added. The view only stores this state; none of its setters request a
 * redraw.
 */
package com.landavan.zampona;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.RadialGradient;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class TouchesOverlayView extends View {

    private Bitmap mBitmap;
    /**
     * Radius in density-independent pixels; initBitmap scales it by the display density.
     */
    private final int spotRadius = 50;
    private final Paint mBitmapPaint = new Paint(Paint.DITHER_FLAG);
    private final Paint mLabelPaint = new Paint();

    /**
     * Keyed by touch id, so glows are drawn in ascending id order and adding an existing id moves
     * that touch.
     */
    private final Map<Integer, Point> touches = new TreeMap<Integer, Point>();
    private final List<LabelInfo> labels = new ArrayList<LabelInfo>();

    private boolean showTouches;
    private boolean showLabels;
    private final Matrix mTransform = new Matrix();
    private final Matrix localTransform = new Matrix();

    public TouchesOverlayView(Context context) {
        super(context);
        initResources(context);
    }

    public TouchesOverlayView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initResources(context);
    }

    public TouchesOverlayView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initResources(context);
    }

    private void initResources(Context context) {
        // setAlpha below replaces the alpha byte of this color, so the labels draw fully opaque.
        mLabelPaint.setColor(0x00ffffff);
        mLabelPaint.setAlpha(255);
        mLabelPaint.setTextSize(16);
        mLabelPaint.setTextAlign(Paint.Align.CENTER);

        initBitmap(context);
    }

    private void initBitmap(Context context) {
        // At a density of 2.0 the radius is 100 px and the bitmap is 200 by 200.
        int actualRadius = (int) (spotRadius * context.getResources().getDisplayMetrics().density);
        mBitmap = Bitmap.createBitmap(actualRadius * 2, actualRadius * 2, Bitmap.Config.ARGB_8888);
        Canvas bitmapCanvas = new Canvas(mBitmap);
        int startColor = 0xff1fa6ff;
        int stopColor = 0x001fb0fb;
        // The gradient runs from the center out to the radius, and CLAMP fills the corners beyond
        // the circle with the end color.
        Shader grad = new RadialGradient(actualRadius, actualRadius, actualRadius, startColor, stopColor, Shader.TileMode.CLAMP);
        Paint p = new Paint();
        p.setStyle(Paint.Style.FILL);
        p.setShader(grad);
        bitmapCanvas.drawRect(0,0, actualRadius *2, actualRadius *2, p);
    }


    @Override
    protected void onDraw(Canvas canvas) {
        if (showLabels) {
            for (LabelInfo labelInfo : labels) {
                // Each label starts from a fresh copy of mTransform, then moves to the label's
                // point and rotates -90 degrees about it so the text runs vertically. save and
                // restore keep this matrix from carrying over to the next label.
                localTransform.set(mTransform);
                localTransform.preTranslate(labelInfo.x, labelInfo.y);
                localTransform.preRotate(-90);
                canvas.save();
                canvas.concat(localTransform);
                // The y offset centers the text on the point: with an ascent of -12 and a descent
                // of 4, the baseline sits 4 px below it and the glyphs span 8 px on either side.
                canvas.drawText(labelInfo.text, 0, -(mLabelPaint.descent() + mLabelPaint.ascent()) / 2, mLabelPaint);
                canvas.restore();
            }
        }

        if (showTouches) {
            for (Point touch : touches.values()) {
                // Subtracting half the bitmap size centers the glow on the stored point.
                canvas.drawBitmap(mBitmap, touch.x - mBitmap.getWidth() / 2, touch.y - mBitmap.getHeight() / 2, mBitmapPaint);
            }
        }
    }

    public boolean isShowTouches() {
        return showTouches;
    }

    public void setShowTouches(boolean showTouches) {
        this.showTouches = showTouches;
    }

    public boolean isShowLabels() {
        return showLabels;
    }

    public void setShowLabels(boolean showLabels) {
        this.showLabels = showLabels;
    }

    static class LabelInfo {

        private final float x;
        private final float y;
        private final String text;

        public LabelInfo(float x, float y, String text) {
            this.x = x;
            this.y = y;
            this.text = text;
        }
    }

    public void addTouch(int id, float x, float y) {
        float[] p = new float[] {x, y};
        // The point is transformed now and stored, so later changes to mTransform do not move
        // touches already added.
        mTransform.mapPoints(p);
        touches.put(id, new Point((int) p[0], (int) p[1]));
    }

    public void removeTouch(int id) {
        touches.remove(id);
    }

    public void setLabels(Collection<LabelInfo> labels) {
        // Copies the items into this view's own list, so later changes to the caller's collection
        // have no effect.
        this.labels.clear();
        this.labels.addAll(labels);
    }

    /**
     * Returns the live matrix rather than a copy; callers set it directly.
     */
    public Matrix getTransform() {
        return mTransform;
    }
}

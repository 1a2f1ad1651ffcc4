/*
 * Draws three concentric arcs of growing radius and spins them at different speeds.
 * initializeObjects sizes the arcs from the view's width, height and center. setUpAnimation starts
 * one endless animator per arc, which writes that arc's angle into rotations and asks the loader
 * to redraw. draw then rotates the canvas by each stored angle before drawing that arc; the angles
 * stay 0 until the animators start.
 */
package e.q.a.e;

import android.animation.ValueAnimator;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import com.tuyenmonkey.mkloader.MKLoader;
import com.tuyenmonkey.mkloader.type.LoaderView;

import com.tuyenmonkey.mkloader.model.Arc;

/**
 * Three stroked arcs, each rotated about the center by rotations[i]. initializeObjects() allocates
 * arcs and rotations, so it must run before draw() or setUpAnimation().
 */
public class Whirlpool extends LoaderView {
    public Arc[] arcs;
    public float[] rotations;

    @Override
    public void draw(Canvas canvas) {
        for (int i = 0; i < 3; i++) {
            // Saving and restoring around each arc keeps one arc's rotation from adding to the
            // next one's.
            canvas.save();
            canvas.rotate(this.rotations[i], this.center.x, this.center.y);
            this.arcs[i].draw(canvas);
            canvas.restore();
        }
    }

    @Override
    public void initializeObjects() {
        // The smaller side bounds the circles so they fit: a 200 by 100 view gives size 100 and
        // maxRadius 50.
        float size = Math.min(this.width, this.height);
        float maxRadius = size / 2.0f;
        this.arcs = new Arc[3];
        this.rotations = new float[3];
        for (int i = 0; i < 3; i++) {
            // The radii are a quarter, a half and three quarters of maxRadius: 12.5, 25 and 37.5
            // when maxRadius is 50.
            float radius = ((i * maxRadius) / 4.0f) + (maxRadius / 4.0f);
            this.arcs[i] = new Arc();
            this.arcs[i].setColor(this.color);
            this.arcs[i].setOval(new RectF(this.center.x - radius, this.center.y - radius, this.center.x + radius, this.center.y + radius));
            // The start angle and the sweep are 0/90, 45/135, 90/180 degrees
            // for i = 0, 1, 2.
            this.arcs[i].setStartAngle((int) (i * 45.0f));
            this.arcs[i].setSweepAngle((int) (i * 45.0f) + 90);
            this.arcs[i].setStyle(Paint.Style.STROKE);
            // The stroke width is a tenth of maxRadius, which is 5 when maxRadius is 50.
            this.arcs[i].setWidth(maxRadius / 10.0f);
        }
    }

    @Override
    public void setUpAnimation() {
        for (int i = 2; i >= 0; i--) {
            // neighbouring arcs turn in opposite directions
            ValueAnimator animator = ValueAnimator.ofFloat(new float[]{this.arcs[i].getStartAngle(), this.arcs[i].getStartAngle() + ((i % 2 == 0 ? -1 : 1) * 360)});
            // -1 is ValueAnimator.INFINITE, so the animators never end on their own.
            animator.setRepeatCount(-1);
            // The durations are 500, 1000 and 1500 ms for arcs 0, 1 and 2, so the innermost arc
            // turns fastest.
            animator.setDuration((i + 1) * 500);
            // The loop variable is copied into a final local so the anonymous listener can capture
            // it.
            final int index = i;
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator valueAnimator) {
                    Whirlpool.this.rotations[index] = ((Float) valueAnimator.getAnimatedValue()).floatValue();
                    // The redraw is skipped while no invalidate listener is attached; the new
                    // angle is still stored for the next draw.
                    if (Whirlpool.this.invalidateListener != null) {
                        ((MKLoader) Whirlpool.this.invalidateListener).invalidate();
                    }
                }
            });
            animator.start();
        }
    }
}

/*
 * Draws a loading spinner of two five-circle trails, one starting at the top and one at the bottom
 * on the vertical through the center, each circle orbiting the center as its own animator sweeps
 * an angle from 0 to 360 degrees. setUpAnimation writes the rotations array and asks the host view
 * to redraw; draw reads that array.
 */
package e.q.a.e;

import android.animation.ValueAnimator;
import android.graphics.Canvas;

import com.tuyenmonkey.mkloader.MKLoader;
import com.tuyenmonkey.mkloader.type.LoaderView;

import com.tuyenmonkey.mkloader.model.Circle;

/**
 * Ten circles, each turned about the center by its own angle in rotations. initializeObjects()
 * fills circles, so it must run before draw().
 */
public class TwinFishesSpinner extends LoaderView {
    public Circle[] circles;
    public float[] rotations = new float[10];

    @Override
    public void draw(Canvas canvas) {
        for (int i = 0; i < 10; i++) {
            canvas.save();
            // Rotation pivots on the center, and save/restore keeps each circle's angle from
            // adding to the next one's.
            canvas.rotate(this.rotations[i], this.center.x, this.center.y);
            this.circles[i].draw(canvas);
            canvas.restore();
        }
    }

    @Override
    public void initializeObjects() {
        float size = Math.min(this.width, this.height);
        // The radius is a tenth of the smaller side; with size 100 the radius is 10, so the top
        // circles sit at y = 10 and the bottom ones at y = 90.
        float radius = size / 10.0f;
        this.circles = new Circle[10];
        int i = 5;
        // first five circles start at the top, shrinking one after another
        for (int j = 0; j < i; j++) {
            this.circles[j] = new Circle();
            this.circles[j].setCenter(this.center.x, radius);
            this.circles[j].setColor(this.color);
            // Each later circle is radius/6 smaller, so with radius 10 the sizes run 10, 8.33,
            // 6.67, 5, 3.33, forming a tapering tail.
            this.circles[j].setRadius(radius - ((j * radius) / 6.0f));
        }
        // the other five start at the bottom
        while (i < 10) {
            this.circles[i] = new Circle();
            this.circles[i].setCenter(this.center.x, size - radius);
            this.circles[i].setColor(this.color);
            this.circles[i].setRadius(radius - (((i - 5) * radius) / 6.0f));
            i++;
        }
    }

    @Override
    public void setUpAnimation() {
        for (int i = 0; i < 10; i++) {
            ValueAnimator animator = ValueAnimator.ofFloat(new float[]{0.0f, 360.0f});
            // -1 makes the animator repeat forever.
            animator.setRepeatCount(-1);
            animator.setDuration(1700);
            // Delays run 0 to 400 ms in 100 ms steps in both groups, so circles i and i + 5 move
            // together, half a turn apart.
            animator.setStartDelay((i >= 5 ? i - 5 : i) * 100);
            final int index = i;
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator valueAnimator) {
                    // Stores the current angle for draw() and invalidates the host; the cast
                    // expects the invalidate listener to be an MKLoader.
                    TwinFishesSpinner.this.rotations[index] = ((Float) valueAnimator.getAnimatedValue()).floatValue();
                    if (TwinFishesSpinner.this.invalidateListener != null) {
                        ((MKLoader) TwinFishesSpinner.this.invalidateListener).invalidate();
                    }
                }
            });
            animator.start();
        }
    }
}

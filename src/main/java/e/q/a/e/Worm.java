package e.q.a.e;

import android.animation.ValueAnimator;
import android.graphics.Canvas;
import android.graphics.PointF;

import com.tuyenmonkey.mkloader.MKLoader;
import com.tuyenmonkey.mkloader.type.LoaderView;

import com.tuyenmonkey.mkloader.model.Circle;

/**
 * Five circles share one center point. draw() spreads them sideways and setUpAnimation() moves
 * them up and down.
 */
public class Worm extends LoaderView {
    public Circle[] circles;
    /**
     * These are multiples of one diameter, applied in draw(); the middle circle stays at the
     * shared center.
     */
    public int[] offsets = new int[]{-2, -1, 0, 1, 2};
    public float radius;

    @Override
    public void draw(Canvas canvas) {
        // The loop bound of 5 matches offsets and circles; initializeObjects() must run first to
        // fill circles.
        for (int i = 0; i < 5; i++) {
            canvas.save();
            // Offsets run from -4 to 4 radii in steps of 2 radii, one diameter, so neighbours just
            // touch: radius 9 gives -36, -18, 0, 18, 36.
            canvas.translate((this.radius * 2.0f) * this.offsets[i], 0.0f);
            this.circles[i].draw(canvas);
            canvas.restore();
        }
    }

    @Override
    public void initializeObjects() {
        this.circles = new Circle[5];
        // 9% of the width, used as both the circles' radius and their spacing; width 100 gives 9.
        this.radius = (this.width / 10.0f) - (this.width / 100.0f);
        for (int i = 0; i < 5; i++) {
            this.circles[i] = new Circle();
            this.circles[i].setColor(this.color);
            this.circles[i].setRadius(this.radius);
            this.circles[i].setCenter(this.center.x, this.center.y);
        }
    }

    @Override
    public void setUpAnimation() {
        for (int i = 0; i < 5; i++) {
            // center -> upper quarter -> lower quarter -> center
            ValueAnimator animator = ValueAnimator.ofFloat(new float[]{this.center.y, this.height / 4.0f, (this.height * 3) / 4.0f, this.center.y});
            animator.setDuration(1000);
            // Delays of 0 to 480 ms make the wave travel from the leftmost circle to the right.
            animator.setStartDelay(120 * i);
            animator.setRepeatCount(-1);
            final int index = i;
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator valueAnimator) {
                    // Only y changes here; x stays center.x, and the sideways spread comes from
                    // draw().
                    Worm.this.circles[index].setCenter(Worm.this.center.x, ((Float) valueAnimator.getAnimatedValue()).floatValue());
                    if (Worm.this.invalidateListener != null) {
                        ((MKLoader) Worm.this.invalidateListener).invalidate();
                    }
                }
            });
            animator.start();
        }
    }
}

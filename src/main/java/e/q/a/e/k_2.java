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
public class k_2 extends LoaderView {
    public Circle[] f;
    public int[] h = new int[]{-2, -1, 0, 1, 2};
    public float g;

    @Override
    public void draw(Canvas canvas) {
        for (int i = 0; i < 5; i++) {
            canvas.save();
            // Offsets run from -4g to 4g in steps of 2g, one diameter, so neighbours just touch: g
            // = 9 gives -36, -18, 0, 18, 36.
            canvas.translate((this.g * 2.0f) * ((float) this.h[i]), 0.0f);
            Circle circle = this.f[i];
            circle.draw(canvas);
            canvas.restore();
        }
    }

    @Override
    public void initializeObjects() {
        this.f = new Circle[5];
        // g is 9% of the width and serves as both radius and spacing; width 100 gives 9.
        this.g = (((float) this.width) / 10.0f) - (((float) this.width) / 100.0f);
        for (int i = 0; i < 5; i++) {
            this.f[i] = new Circle();
            this.f[i].setColor(this.color);
            this.f[i].setRadius(this.g);
            this.f[i].setCenter(this.center.x, this.center.y);
        }
    }

    @Override
    public void setUpAnimation() {
        for (int i = 0; i < 5; i++) {
            // center -> upper quarter -> lower quarter -> center
            ValueAnimator animator = ValueAnimator.ofFloat(new float[]{this.center.y, ((float) this.height) / 4.0f, ((float) (this.height * 3)) / 4.0f, this.center.y});
            animator.setDuration(1000);
            // Delays of 0 to 480 ms make the wave travel from the leftmost circle to the right.
            animator.setStartDelay(120 * i);
            animator.setRepeatCount(-1);
            final int index = i;
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator valueAnimator) {
                    k_2.this.f[index].setCenter(k_2.this.center.x, ((Float) valueAnimator.getAnimatedValue()).floatValue());
                    if (k_2.this.invalidateListener != null) {
                        ((MKLoader) k_2.this.invalidateListener).invalidate();
                    }
                }
            });
            animator.start();
        }
    }
}

package e.q.a.e;

import android.animation.ValueAnimator;
import android.graphics.Canvas;
import android.graphics.PointF;

import com.tuyenmonkey.mkloader.MKLoader;

import e.q.a.d.b_2;

/**
 * Five circles share one center point. a() spreads them sideways and c() moves them up and down.
 */
public class k_2 extends d_2 {
    public b_2[] f;
    public int[] h = new int[]{-2, -1, 0, 1, 2};
    public float g;

    @Override
    public void a(Canvas canvas) {
        for (int i = 0; i < 5; i++) {
            canvas.save();
            // Offsets run from -4g to 4g in steps of 2g, one diameter, so neighbours just touch: g
            // = 9 gives -36, -18, 0, 18, 36.
            canvas.translate((this.g * 2.0f) * ((float) this.h[i]), 0.0f);
            b_2 circle = this.f[i];
            PointF position = circle.b;
            canvas.drawCircle(position.x, position.y, circle.c, circle.a);
            canvas.restore();
        }
    }

    @Override
    public void b() {
        this.f = new b_2[5];
        // g is 9% of b and serves as both radius and spacing; b = 100 gives 9.
        this.g = (((float) this.b) / 10.0f) - (((float) this.b) / 100.0f);
        for (int i = 0; i < 5; i++) {
            this.f[i] = new b_2();
            this.f[i].a.setColor(this.a);
            this.f[i].c = this.g;
            this.f[i].b.set(this.d.x, this.d.y);
        }
    }

    @Override
    public void c() {
        for (int i = 0; i < 5; i++) {
            // center -> upper quarter -> lower quarter -> center
            ValueAnimator animator = ValueAnimator.ofFloat(new float[]{this.d.y, ((float) this.c) / 4.0f, ((float) (this.c * 3)) / 4.0f, this.d.y});
            animator.setDuration(1000);
            // Delays of 0 to 480 ms make the wave travel from the leftmost circle to the right.
            animator.setStartDelay(120 * i);
            animator.setRepeatCount(-1);
            final int index = i;
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator valueAnimator) {
                    k_2.this.f[index].b.set(k_2.this.d.x, ((Float) valueAnimator.getAnimatedValue()).floatValue());
                    if (k_2.this.e != null) {
                        ((MKLoader) k_2.this.e).invalidate();
                    }
                }
            });
            animator.start();
        }
    }
}

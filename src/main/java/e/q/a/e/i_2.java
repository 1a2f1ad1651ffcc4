package e.q.a.e;

import android.animation.ValueAnimator;
import android.graphics.Canvas;
import android.graphics.PointF;

import com.tuyenmonkey.mkloader.MKLoader;

import e.q.a.d.b_2;

/**
 * Ten circles, each turned about d by its own angle in g. b() fills f, so it must run before a().
 */
public class i_2 extends d_2 {
    public b_2[] f;
    public float[] g = new float[10];

    @Override
    public void a(Canvas canvas) {
        for (int i = 0; i < 10; i++) {
            // save/restore keeps one circle's rotation from adding to the next one's.
            canvas.save();
            float rotation = this.g[i];
            PointF center = this.d;
            canvas.rotate(rotation, center.x, center.y);
            b_2 circle = this.f[i];
            PointF position = circle.b;
            float x = position.x;
            float y = position.y;
            canvas.drawCircle(x, y, circle.c, circle.a);
            canvas.restore();
        }
    }

    @Override
    public void b() {
        float size = Math.min(this.b, this.c);
        float radius = size / 10.0f;
        this.f = new b_2[10];
        int i = 5;
        // first five circles start at the top, shrinking one after another
        for (int j = 0; j < i; j++) {
            this.f[j] = new b_2();
            this.f[j].b.set(this.d.x, radius);
            this.f[j].a.setColor(this.a);
            // With size 100, radius is 10 and the radii run 10, 8.33, 6.67, 5, 3.33.
            this.f[j].c = radius - ((((float) j) * radius) / 6.0f);
        }
        // the other five start at the bottom
        while (i < 10) {
            this.f[i] = new b_2();
            this.f[i].b.set(this.d.x, size - radius);
            this.f[i].a.setColor(this.a);
            this.f[i].c = radius - ((((float) (i - 5)) * radius) / 6.0f);
            i++;
        }
    }

    @Override
    public void c() {
        for (int i = 0; i < 10; i++) {
            ValueAnimator animator = ValueAnimator.ofFloat(new float[]{0.0f, 360.0f});
            // -1 repeats forever; each circle makes a full turn every 1700 ms.
            animator.setRepeatCount(-1);
            animator.setDuration(1700);
            // Delays run 0 to 400 ms by index within each group, so circles j and j + 5 turn in
            // step.
            animator.setStartDelay((long) ((i >= 5 ? i - 5 : i) * 100));
            final int index = i;
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator valueAnimator) {
                    i_2.this.g[index] = ((Float) valueAnimator.getAnimatedValue()).floatValue();
                    if (i_2.this.e != null) {
                        ((MKLoader) i_2.this.e).invalidate();
                    }
                }
            });
            animator.start();
        }
    }
}

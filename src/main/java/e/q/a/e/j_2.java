package e.q.a.e;

import android.animation.ValueAnimator;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;

import com.tuyenmonkey.mkloader.MKLoader;

import e.q.a.d.a;

/**
 * Three stroked arcs, each rotated about d by g[i]. b() allocates f and g, so it must run before
 * a() or c().
 */
public class j_2 extends d_2 {
    public a[] f;
    public float[] g;

    @Override
    public void a(Canvas canvas) {
        for (int i = 0; i < 3; i++) {
            canvas.save();
            float angle = this.g[i];
            PointF center = this.d;
            canvas.rotate(angle, center.x, center.y);
            a arc = this.f[i];
            canvas.drawArc(arc.b, (float) arc.c, (float) arc.d, false, arc.a);
            canvas.restore();
        }
    }

    @Override
    public void b() {
        float size = Math.min(this.b, this.c);
        float maxRadius = size / 2.0f;
        this.f = new a[3];
        this.g = new float[3];
        for (int i = 0; i < 3; i++) {
            // Radii step by a quarter of maxRadius: size 200 gives 25, 50, 75, with stroke width
            // 10.
            float radius = ((((float) i) * maxRadius) / 4.0f) + (maxRadius / 4.0f);
            this.f[i] = new a();
            this.f[i].a.setColor(this.a);
            a[] arcs = this.f;
            arcs[i].b = new RectF(this.d.x - radius, this.d.y - radius, this.d.x + radius, this.d.y + radius);
            arcs = this.f;
            // drawArc takes c as the start angle and d as the sweep: 0/90, 45/135, 90/180 degrees
            // for i = 0, 1, 2.
            arcs[i].c = (int) (((float) i) * 45.0f);
            arcs[i].d = (int) (((float) i) * 45.0f);
            arcs[i].d += 90;
            arcs[i].a.setStyle(Paint.Style.STROKE);
            this.f[i].a.setStrokeWidth(maxRadius / 10.0f);
        }
    }

    @Override
    public void c() {
        for (int i = 2; i >= 0; i--) {
            // neighbouring arcs turn in opposite directions
            ValueAnimator animator = ValueAnimator.ofFloat(new float[]{(float) this.f[i].c, this.f[i].c + ((i % 2 == 0 ? -1 : 1) * 360)});
            animator.setRepeatCount(-1);
            // One full turn takes 500, 1000 and 1500 ms for i = 0, 1, 2.
            animator.setDuration((long) ((i + 1) * 500));
            final int index = i;
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator valueAnimator) {
                    j_2.this.g[index] = ((Float) valueAnimator.getAnimatedValue()).floatValue();
                    if (j_2.this.e != null) {
                        ((MKLoader) j_2.this.e).invalidate();
                    }
                }
            });
            animator.start();
        }
    }
}

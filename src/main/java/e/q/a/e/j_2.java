package e.q.a.e;

import android.animation.ValueAnimator;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;

import com.tuyenmonkey.mkloader.MKLoader;
import com.tuyenmonkey.mkloader.type.LoaderView;

import com.tuyenmonkey.mkloader.model.Arc;

/**
 * Three stroked arcs, each rotated about the center by g[i]. initializeObjects() allocates f and
 * g, so it must run before draw() or setUpAnimation().
 */
public class j_2 extends LoaderView {
    public Arc[] f;
    public float[] g;

    @Override
    public void draw(Canvas canvas) {
        for (int i = 0; i < 3; i++) {
            canvas.save();
            float angle = this.g[i];
            PointF center = this.center;
            canvas.rotate(angle, center.x, center.y);
            Arc arc = this.f[i];
            arc.draw(canvas);
            canvas.restore();
        }
    }

    @Override
    public void initializeObjects() {
        float size = Math.min(this.width, this.height);
        float maxRadius = size / 2.0f;
        this.f = new Arc[3];
        this.g = new float[3];
        for (int i = 0; i < 3; i++) {
            // Radii step by a quarter of maxRadius: size 200 gives 25, 50, 75, with stroke width
            // 10.
            float radius = ((((float) i) * maxRadius) / 4.0f) + (maxRadius / 4.0f);
            this.f[i] = new Arc();
            this.f[i].setColor(this.color);
            Arc[] arcs = this.f;
            arcs[i].setOval(new RectF(this.center.x - radius, this.center.y - radius, this.center.x + radius, this.center.y + radius));
            arcs = this.f;
            // The start angle and the sweep are 0/90, 45/135, 90/180 degrees
            // for i = 0, 1, 2.
            arcs[i].setStartAngle((int) (((float) i) * 45.0f));
            arcs[i].setSweepAngle((int) (((float) i) * 45.0f) + 90);
            arcs[i].setStyle(Paint.Style.STROKE);
            this.f[i].setWidth(maxRadius / 10.0f);
        }
    }

    @Override
    public void setUpAnimation() {
        for (int i = 2; i >= 0; i--) {
            // neighbouring arcs turn in opposite directions
            ValueAnimator animator = ValueAnimator.ofFloat(new float[]{this.f[i].getStartAngle(), this.f[i].getStartAngle() + ((i % 2 == 0 ? -1 : 1) * 360)});
            animator.setRepeatCount(-1);
            // One full turn takes 500, 1000 and 1500 ms for i = 0, 1, 2.
            animator.setDuration((long) ((i + 1) * 500));
            final int index = i;
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator valueAnimator) {
                    j_2.this.g[index] = ((Float) valueAnimator.getAnimatedValue()).floatValue();
                    if (j_2.this.invalidateListener != null) {
                        ((MKLoader) j_2.this.invalidateListener).invalidate();
                    }
                }
            });
            animator.start();
        }
    }
}

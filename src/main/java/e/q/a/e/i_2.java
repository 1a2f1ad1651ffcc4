package e.q.a.e;

import android.animation.ValueAnimator;
import android.graphics.Canvas;
import android.graphics.PointF;

import com.tuyenmonkey.mkloader.MKLoader;
import com.tuyenmonkey.mkloader.type.LoaderView;

import com.tuyenmonkey.mkloader.model.Circle;

/**
 * Ten circles, each turned about the center by its own angle in g. initializeObjects() fills f, so
 * it must run before draw().
 */
public class i_2 extends LoaderView {
    public Circle[] f;
    public float[] g = new float[10];

    @Override
    public void draw(Canvas canvas) {
        for (int i = 0; i < 10; i++) {
            // save/restore keeps one circle's rotation from adding to the next one's.
            canvas.save();
            float rotation = this.g[i];
            PointF center = this.center;
            canvas.rotate(rotation, center.x, center.y);
            Circle circle = this.f[i];
            circle.draw(canvas);
            canvas.restore();
        }
    }

    @Override
    public void initializeObjects() {
        float size = Math.min(this.width, this.height);
        float radius = size / 10.0f;
        this.f = new Circle[10];
        int i = 5;
        // first five circles start at the top, shrinking one after another
        for (int j = 0; j < i; j++) {
            this.f[j] = new Circle();
            this.f[j].setCenter(this.center.x, radius);
            this.f[j].setColor(this.color);
            // With size 100, radius is 10 and the radii run 10, 8.33, 6.67, 5, 3.33.
            this.f[j].setRadius(radius - ((((float) j) * radius) / 6.0f));
        }
        // the other five start at the bottom
        while (i < 10) {
            this.f[i] = new Circle();
            this.f[i].setCenter(this.center.x, size - radius);
            this.f[i].setColor(this.color);
            this.f[i].setRadius(radius - ((((float) (i - 5)) * radius) / 6.0f));
            i++;
        }
    }

    @Override
    public void setUpAnimation() {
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
                    if (i_2.this.invalidateListener != null) {
                        ((MKLoader) i_2.this.invalidateListener).invalidate();
                    }
                }
            });
            animator.start();
        }
    }
}

// Stand-in for AdvanceDrawerLayout (com.infideap.drawerbehavior), which is not served to this
// build: a DrawerLayout that, for an edge given to useCustomBehavior, slides the main content
// along with the opening drawer.
package com.infideap.drawerbehavior;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import java.util.HashSet;
import java.util.Set;

public class AdvanceDrawerLayout extends DrawerLayout {
    private final Set<Integer> customBehaviorGravities = new HashSet<>();
    private float contrastThreshold = 3f;

    public AdvanceDrawerLayout(Context context) {
        this(context, null);
    }

    public AdvanceDrawerLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AdvanceDrawerLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        addDrawerListener(new SimpleDrawerListener() {
            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {
                int gravity = GravityCompat.getAbsoluteGravity(
                        ((LayoutParams) drawerView.getLayoutParams()).gravity, getLayoutDirection());
                boolean fromLeft = (gravity & Gravity.LEFT) == Gravity.LEFT;
                int edge = (fromLeft == (getLayoutDirection() == LAYOUT_DIRECTION_LTR)) ? Gravity.START : Gravity.END;
                if (!customBehaviorGravities.contains(edge)) return;
                float shift = drawerView.getWidth() * slideOffset * (fromLeft ? 1 : -1);
                for (int i = 0; i < getChildCount(); i++) {
                    View child = getChildAt(i);
                    if (((LayoutParams) child.getLayoutParams()).gravity == Gravity.NO_GRAVITY) {
                        child.setTranslationX(shift);
                    }
                }
            }
        });
    }

    /** Makes the content follow the drawer that opens from this edge (Gravity.START or END). */
    public void useCustomBehavior(int gravity) {
        customBehaviorGravities.add(gravity);
    }

    /** Kept for the caller; the stand-in draws no status bar, so the value is only stored. */
    public void setContrastThreshold(float contrastThreshold) {
        this.contrastThreshold = contrastThreshold;
    }
}

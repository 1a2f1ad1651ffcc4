package badge.animation

import android.view.View
import android.view.animation.Animation
import com.nex3z.notificationbadge.NotificationBadge

class BadgeAnimationListener(private val owner: NotificationBadge) : Animation.AnimationListener {
    override fun onAnimationStart(animation: Animation) {}

    /**
     * When the animation ends, the badge's container is hidden (INVISIBLE), as NotificationBadge
     * does at the end of its hide animation.
     */
    override fun onAnimationEnd(animation: Animation) {
        owner.findViewById<View>(com.nex3z.notificationbadge.R.id.fl_container).visibility = View.INVISIBLE
    }

    override fun onAnimationRepeat(animation: Animation) {}
}

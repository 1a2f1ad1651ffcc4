package badge.animation

import android.view.animation.Animation
import com.nex3z.notificationbadge.NotificationBadge

class BadgeAnimationListener(private val owner: BadgeHolder) : Animation.AnimationListener {
    override fun onAnimationStart(animation: Animation) {}

    /**
     * When the animation ends, the owner's badge is passed to NotificationBadge.b with false.
     */
    override fun onAnimationEnd(animation: Animation) {
        NotificationBadge.b(owner.badge, false)
    }

    override fun onAnimationRepeat(animation: Animation) {}
}

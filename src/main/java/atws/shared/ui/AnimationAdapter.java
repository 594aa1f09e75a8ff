package atws.shared.ui;

import android.view.animation.Animation;

/**
 * An animation listener that does nothing; a subclass overrides the steps it wants.
 */
public class AnimationAdapter implements Animation.AnimationListener {
    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}

/*
 * Gives empty bodies to all three animation callbacks, so an instance can stand wherever a
 * listener is needed but nothing should happen.
 */
package org.galmerix.lib.sysvideoselector;

import android.view.animation.Animation;

class EmptyAnimationListener implements Animation.AnimationListener {

    @Override
    public void onAnimationEnd(Animation animation) {

    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }

    @Override
    public void onAnimationStart(Animation animation) {

    }

}

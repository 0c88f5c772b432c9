/*
 * Runs pop-in and pop-out animations on views, scaling and spinning them together from a single
 * animated value, and staggers a group of views 100 ms apart. One shared instance holds an
 * animating flag that drops new animateViews requests until the last-started animator of the
 * current group finishes.
 */
package com.joe.zatuji.helper;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.view.View;

public class AnimationHelper {

    private static AnimationHelper instance;
    /**
     * Shared by every caller of the singleton, so one running group blocks all others.
     */
    private boolean animating = false;

    public static synchronized AnimationHelper getInstance() {
        if (instance == null) {
            instance = new AnimationHelper();
        }
        return instance;
    }

    public ObjectAnimator bounceIn(View view, long startDelay) {
        // Grows from 0 past full size to 1.3, settles through 1.1, 1.0 and 0.9, and ends at 1.0;
        // at the end the rotation is 720 degrees, two full turns, so the view rests upright.
        return animateScale(view, startDelay, 0.0f, 1.3f, 1.1f, 1.0f, 0.9f, 1.0f);
    }

    public ObjectAnimator bounceOut(View view, long startDelay) {
        // Ends at scale 0, which makes the view invisible without changing its visibility flag.
        return animateScale(view, startDelay, 1.0f, 1.1f, 1.3f, 0.0f);
    }

    public ObjectAnimator animateScale(View view, long startDelay, float... values) {
        // The values drive the update listener below, which sets scale and rotation itself, so
        // nothing depends on the property name.
        ObjectAnimator scale = ObjectAnimator.ofFloat(view, "dis", values);
        scale.setDuration(500).setStartDelay(startDelay);

        scale.start();
        scale.addUpdateListener(animation -> {
            float n = (float) animation.getAnimatedValue();
            view.setScaleX(n);
            view.setScaleY(n);
            // Rotation follows scale, so 1.3 gives 936 degrees and 0 gives 0.
            view.setRotation(720f * n);

            // A view hidden before the animation is made visible on the first update, so callers
            // can start from GONE or INVISIBLE.
            if (!view.isShown()) {
                view.setVisibility(View.VISIBLE);
            }
        });
        return scale;
    }

    public void animateViews(boolean hide, Animator.AnimatorListener listener, View... views) {
        if (animating) return;
        animating = true;
        long startDelay = 0;
        ObjectAnimator animator = null;
        if (hide) {
            for (View view : views) {
                animator = bounceOut(view, startDelay);
                view.setClickable(false);
                startDelay += 100;
            }
        } else {
            // Showing runs in reverse order, so the last view pops in first and the first view
            // last.
            for (int i = views.length - 1; i >= 0; i--) {
                animator = bounceIn(views[i], startDelay);
                views[i].setClickable(true);
                startDelay += 100;
            }
        }

        if (animator == null) return;

        // Only the last-started animator is watched; all share the 500 ms duration and it has the
        // largest delay, so it ends last, e.g. three views at delays 0, 100 and 200 finish at 700
        // ms. Only onAnimationEnd is forwarded to the listener.
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                animating = false;
                if (listener != null) {
                    listener.onAnimationEnd(animation);
                }
            }
        });
    }
}

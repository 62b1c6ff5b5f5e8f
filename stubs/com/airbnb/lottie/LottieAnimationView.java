// Stand-in for Lottie's LottieAnimationView, a renderer: it shows its image (the layout's placeholder)
// and plays a one-second animation once when attached to a window, telling its Animator listeners.
// An animation given as JSON that does not parse is reported to the failure listener.
package com.airbnb.lottie;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import org.json.JSONException;
import org.json.JSONObject;

public class LottieAnimationView extends ImageView {
    private final ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f).setDuration(1000);
    private LottieListener<Throwable> failureListener;
    private boolean played;

    public LottieAnimationView(Context context) {
        super(context);
    }

    public LottieAnimationView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LottieAnimationView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void addAnimatorListener(Animator.AnimatorListener listener) {
        animator.addListener(listener);
    }

    public void setFailureListener(LottieListener<Throwable> listener) {
        failureListener = listener;
    }

    public void setAnimationFromJson(String json) {
        try {
            new JSONObject(json);
        } catch (JSONException e) {
            if (failureListener != null) failureListener.onResult(e);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Plays once on first attach whatever the attributes; Lottie autoplays only when
        // lottie_autoPlay is set.
        if (!played) {
            played = true;
            animator.start();
        }
    }
}

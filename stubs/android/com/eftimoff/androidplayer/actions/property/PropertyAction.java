// Stand-in for the AndroidPlayer library: animates one view's properties to the given values.
package com.eftimoff.androidplayer.actions.property;

import android.view.View;
import android.view.ViewPropertyAnimator;
import android.view.animation.Interpolator;

public class PropertyAction {

    private final Builder builder;

    private PropertyAction(Builder builder) {
        this.builder = builder;
    }

    public static Builder newPropertyAction(View view) {
        return new Builder(view);
    }

    // Starts the animation and returns the time (ms) until it ends.
    public long play() {
        ViewPropertyAnimator animator = builder.view.animate()
                .setDuration(builder.duration).setStartDelay(builder.delay);
        if (builder.interpolator != null) animator.setInterpolator(builder.interpolator);
        if (builder.alpha != null) animator.alpha(builder.alpha);
        if (builder.translationX != null) animator.translationX(builder.translationX);
        if (builder.translationY != null) animator.translationY(builder.translationY);
        if (builder.scaleX != null) animator.scaleX(builder.scaleX);
        if (builder.scaleY != null) animator.scaleY(builder.scaleY);
        if (builder.rotation != null) animator.rotation(builder.rotation);
        animator.start();
        return builder.delay + builder.duration;
    }

    public static class Builder {
        private final View view;
        private long duration = 300, delay;
        private Interpolator interpolator;
        private Float alpha, translationX, translationY, scaleX, scaleY, rotation;

        private Builder(View view) {
            this.view = view;
        }

        public Builder duration(long duration) {
            this.duration = duration;
            return this;
        }

        public Builder delay(long delay) {
            this.delay = delay;
            return this;
        }

        public Builder interpolator(Interpolator interpolator) {
            this.interpolator = interpolator;
            return this;
        }

        public Builder alpha(float alpha) {
            this.alpha = alpha;
            return this;
        }

        public Builder translationX(float translationX) {
            this.translationX = translationX;
            return this;
        }

        public Builder translationY(float translationY) {
            this.translationY = translationY;
            return this;
        }

        public Builder scaleX(float scaleX) {
            this.scaleX = scaleX;
            return this;
        }

        public Builder scaleY(float scaleY) {
            this.scaleY = scaleY;
            return this;
        }

        public Builder rotation(float rotation) {
            this.rotation = rotation;
            return this;
        }

        public PropertyAction build() {
            return new PropertyAction(this);
        }
    }
}

// Stand-in for net.frakbot.jumpingbeans.JumpingBeans (JumpingBeans library), which cannot be
// fetched. Only what the app calls: appends "..." to a TextView's text and shows the dots one
// after another in a loop until stopJumping. Hidden dots are drawn transparent, so the text keeps
// its width while they cycle.
package net.frakbot.jumpingbeans;

import android.graphics.Color;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.widget.TextView;

public final class JumpingBeans {

    private static final String DOTS = "...";
    /**
     * Time each step is shown: no dot, one, two, then all three, then again.
     */
    private static final long STEP_MS = 300;

    private final TextView textView;
    private final CharSequence text;
    private int shownDots;
    private boolean jumping;

    private final Runnable step = new Runnable() {
        @Override
        public void run() {
            if (!jumping) {
                return;
            }
            shownDots = (shownDots + 1) % (DOTS.length() + 1);
            render();
            textView.postDelayed(this, STEP_MS);
        }
    };

    private JumpingBeans(TextView textView) {
        this.textView = textView;
        this.text = textView.getText();
    }

    public static Builder with(TextView textView) {
        return new Builder(textView);
    }

    /**
     * Stops the cycle and puts back the text the TextView had before build. Must be called on the
     * main thread, like build.
     */
    public void stopJumping() {
        jumping = false;
        textView.removeCallbacks(step);
        textView.setText(text);
    }

    private void start() {
        jumping = true;
        shownDots = 0;
        render();
        textView.postDelayed(step, STEP_MS);
    }

    private void render() {
        SpannableStringBuilder builder = new SpannableStringBuilder(text);
        int dotsStart = builder.length();
        builder.append(DOTS);
        if (shownDots < DOTS.length()) {
            builder.setSpan(new ForegroundColorSpan(Color.TRANSPARENT), dotsStart + shownDots, builder.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        textView.setText(builder);
    }

    public static final class Builder {

        private final TextView textView;
        private boolean appendDots;

        private Builder(TextView textView) {
            this.textView = textView;
        }

        public Builder appendJumpingDots() {
            appendDots = true;
            return this;
        }

        /**
         * Takes the TextView's current text and, when dots were asked for, starts cycling them
         * after it. Must be called on the main thread.
         */
        public JumpingBeans build() {
            JumpingBeans jumpingBeans = new JumpingBeans(textView);
            if (appendDots) {
                jumpingBeans.start();
            }
            return jumpingBeans;
        }
    }
}

// Stand-in for the Tooltip library (it.sephiroth.android.library.tooltip), which no registry
// serves: shows a small TextView with the text just below the anchor in the activity's content
// view, closed by a touch inside it or after the timeout. Style, arrow, overlay, delays and
// animation are accepted and ignored.
package it.sephiroth.android.library.tooltip;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.TextView;

public class Tooltip {

    public static TooltipView make(Context context, Builder builder) {
        return new TooltipView(context, builder);
    }

    /**
     * Only BOTTOM exists here, and anchor() ignores the gravity, so the tooltip always goes below
     * the anchor; the library also offers TOP, LEFT, RIGHT and CENTER and places the tooltip on
     * that side.
     */
    public enum Gravity {
        BOTTOM
    }

    public interface Callback {
        void onTooltipClose(TooltipView tooltip, boolean fromUser, boolean containsTouch);

        void onTooltipFailed(TooltipView tooltip);

        void onTooltipShown(TooltipView tooltip);

        void onTooltipHidden(TooltipView tooltip);
    }

    public static class ClosePolicy {
        private boolean insideClose;
        private boolean insideConsume;

        public ClosePolicy insidePolicy(boolean close, boolean consume) {
            insideClose = close;
            insideConsume = consume;
            return this;
        }

        // Touches outside the tooltip are not watched.
        public ClosePolicy outsidePolicy(boolean close, boolean consume) {
            return this;
        }
    }

    public static class AnimationBuilder {
        public static final AnimationBuilder DEFAULT = new AnimationBuilder();
    }

    public static class Builder {
        private View anchor;
        private ClosePolicy closePolicy = new ClosePolicy();
        private long closeTimeout;
        private CharSequence text;
        private Callback callback;

        /**
         * The id is ignored in this stub, whereas the library keeps it to identify the tooltip.
         */
        public Builder(int id) {
        }

        public Builder withStyleId(int styleId) {
            return this;
        }

        public Builder anchor(View anchor, Gravity gravity) {
            this.anchor = anchor;
            return this;
        }

        public Builder closePolicy(ClosePolicy closePolicy, long timeoutMs) {
            this.closePolicy = closePolicy;
            closeTimeout = timeoutMs;
            return this;
        }

        public Builder activateDelay(long ms) {
            return this;
        }

        public Builder showDelay(long ms) {
            return this;
        }

        public Builder text(CharSequence text) {
            this.text = text;
            return this;
        }

        public Builder withArrow(boolean arrow) {
            return this;
        }

        public Builder withOverlay(boolean overlay) {
            return this;
        }

        public Builder floatingAnimation(AnimationBuilder animation) {
            return this;
        }

        public Builder withCallback(Callback callback) {
            this.callback = callback;
            return this;
        }

        public Builder build() {
            return this;
        }
    }

    public static class TooltipView {
        private final Activity activity;
        private final Builder builder;
        private final TextView view;
        private final Handler handler = new Handler(Looper.getMainLooper());
        private final Runnable timeout = () -> close(false, false);
        private final ViewTreeObserver.OnGlobalLayoutListener placer = this::place;

        TooltipView(Context context, Builder builder) {
            activity = (Activity) context;
            this.builder = builder;
            view = new TextView(context);
            int padding = (int) (8 * context.getResources().getDisplayMetrics().density);
            view.setPadding(padding, padding, padding, padding);
            view.setText(builder.text);
            view.setTextColor(Color.WHITE);
            view.setBackgroundColor(0xE0333333);
            view.setOnTouchListener((v, event) -> {
                if (event.getAction() == MotionEvent.ACTION_DOWN && builder.closePolicy.insideClose) {
                    close(true, true);
                }
                return builder.closePolicy.insideConsume;
            });
        }

        public boolean isShown() {
            return view.getParent() != null;
        }

        public void show() {
            ViewGroup content = activity.findViewById(android.R.id.content);
            content.addView(view, new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            content.getViewTreeObserver().addOnGlobalLayoutListener(placer);
            place();
            if (builder.closeTimeout > 0) {
                handler.postDelayed(timeout, builder.closeTimeout);
            }
            // A builder with no callback set throws here, and again in hide() and close(), because
            // this stub calls the callback without checking it; the library skips the callback
            // when none was given.
            builder.callback.onTooltipShown(this);
        }

        public void hide() {
            handler.removeCallbacks(timeout);
            ViewGroup content = (ViewGroup) view.getParent();
            content.getViewTreeObserver().removeOnGlobalLayoutListener(placer);
            content.removeView(view);
            builder.callback.onTooltipHidden(this);
        }

        private void close(boolean fromUser, boolean containsTouch) {
            builder.callback.onTooltipClose(this, fromUser, containsTouch);
            // The callback may already have hidden it.
            if (isShown()) {
                hide();
            }
        }

        // Centres the tooltip under the anchor, kept inside the content view; run again on
        // every layout since the anchor may only just have been made visible.
        private void place() {
            ViewGroup content = (ViewGroup) view.getParent();
            int[] anchorAt = new int[2];
            int[] contentAt = new int[2];
            builder.anchor.getLocationInWindow(anchorAt);
            content.getLocationInWindow(contentAt);
            int x = anchorAt[0] - contentAt[0] + (builder.anchor.getWidth() - view.getWidth()) / 2;
            view.setTranslationX(Math.max(0, Math.min(x, content.getWidth() - view.getWidth())));
            view.setTranslationY(anchorAt[1] - contentAt[1] + builder.anchor.getHeight());
        }
    }
}

/*
 * Expand and collapse each flip the state, capture the current height, then call the listener so
 * it can change the text. Finally they animate the layout height from the captured value to the
 * height the new text needs. When the animation ends, the height goes back to wrap_content so
 * later text changes resize the view normally. A call that matches the current state does nothing.
 */
package com.jalvara.bhaskar.widgets;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.TimeInterpolator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.TextView;

/**
 * A TextView that expands and collapses. The listener is told first (it swaps the long and the
 * short text), then the height is animated to fit the new text.
 */
public class ExpandableTextView extends TextView {

    public interface OnExpandListener {
        void onExpand(ExpandableTextView view);

        void onCollapse(ExpandableTextView view);
    }

    /**
     * In milliseconds; the same duration serves both directions.
     */
    private long animationDuration = 750;
    private TimeInterpolator expandInterpolator = new AccelerateDecelerateInterpolator();
    private TimeInterpolator collapseInterpolator = new AccelerateDecelerateInterpolator();
    private OnExpandListener onExpandListener;
    private boolean expanded;
    private ValueAnimator animator;

    public ExpandableTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAnimationDuration(long animationDuration) {
        this.animationDuration = animationDuration;
    }

    public void setInterpolator(TimeInterpolator interpolator) {
        expandInterpolator = interpolator;
        collapseInterpolator = interpolator;
    }

    public void setExpandInterpolator(TimeInterpolator expandInterpolator) {
        this.expandInterpolator = expandInterpolator;
    }

    public void setCollapseInterpolator(TimeInterpolator collapseInterpolator) {
        this.collapseInterpolator = collapseInterpolator;
    }

    public void setOnExpandListener(OnExpandListener onExpandListener) {
        this.onExpandListener = onExpandListener;
    }

    public boolean isExpanded() {
        return expanded;
    }

    public void expand() {
        if (expanded) return;
        expanded = true;
        // Read before the listener runs, because the listener's text swap is what changes the
        // height to be measured.
        int from = getHeight();
        if (onExpandListener != null) onExpandListener.onExpand(this);
        animateHeight(from, expandInterpolator);
    }

    public void collapse() {
        if (!expanded) return;
        expanded = false;
        int from = getHeight();
        if (onExpandListener != null) onExpandListener.onCollapse(this);
        animateHeight(from, collapseInterpolator);
    }

    private void animateHeight(int from, TimeInterpolator interpolator) {
        // Cancelling a running animator also fires its end listener, which resets the height
        // before the new animation starts.
        if (animator != null) animator.cancel();
        // The state flip and listener call have already happened, so the text still changes, just
        // without animation.
        if (getWidth() == 0) return; // not laid out yet: nothing to animate
        // Measures at the current width with unbounded height, so getMeasuredHeight gives the full
        // height of the new text. Example: collapsed at 120 px with the long text measuring 300
        // px, the height steps from 120 to 300 over 750 ms.
        measure(MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        animator = ValueAnimator.ofInt(from, getMeasuredHeight());
        animator.setDuration(animationDuration);
        animator.setInterpolator(interpolator);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // Each frame writes the value into the layout params, and requestLayout makes the
                // view be laid out again at that height.
                getLayoutParams().height = (Integer) animation.getAnimatedValue();
                requestLayout();
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
                requestLayout();
            }
        });
        animator.start();
    }
}

package ru.solriza.balda;

import android.app.Activity;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * Grows a view from nothing to its wrap-content height (type 0), or shrinks it to nothing and
 * hides it (type 1).
 */
public class ExpandCollapseAnimation extends Animation {
    private View mAnimatedView;
    private ViewGroup.LayoutParams mLayoutParams;
    private int mEndHeight;
    private int mType;

    public ExpandCollapseAnimation(View view, int duration, int type) {
        setDuration(duration);
        mAnimatedView = view;
        mEndHeight = view.getMeasuredHeight();
        mLayoutParams = view.getLayoutParams();
        mType = type;
        // A gone view is never drawn, so it is shown at zero height for the animation to run.
        if (mType == 0) {
            mLayoutParams.height = 0;
            mAnimatedView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        super.applyTransformation(interpolatedTime, t);
        if (interpolatedTime < 1.0f) {
            int grown = (int) (mEndHeight * interpolatedTime);
            mLayoutParams.height = (mType == 0) ? grown : mEndHeight - grown;
        } else {
            mLayoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            if (mType == 1) {
                mAnimatedView.setVisibility(View.GONE);
            }
        }
        mAnimatedView.requestLayout();
    }

    /**
     * Measures the view's wrap-content height at the screen's width, for the animation to use.
     */
    public static void setHeightForWrapContent(Activity activity, View view) {
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int widthSpec = View.MeasureSpec.makeMeasureSpec(metrics.widthPixels, View.MeasureSpec.AT_MOST);
        int heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        view.measure(widthSpec, heightSpec);
    }
}

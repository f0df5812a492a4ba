// Stand-in for com.daasuu.cat.CountAnimationTextView (CountAnimationTextView, not served): a text
// view whose countAnimation(from, to) runs a ValueAnimator and shows each intermediate integer.
package com.daasuu.cat;

import android.animation.ValueAnimator;
import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

public class CountAnimationTextView extends AppCompatTextView {

    private static final long DEFAULT_DURATION = 1000;

    private ValueAnimator countAnimator;

    public CountAnimationTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void countAnimation(int fromValue, int toValue) {
        if (countAnimator != null) {
            countAnimator.cancel();
        }
        countAnimator = ValueAnimator.ofInt(fromValue, toValue);
        countAnimator.setDuration(DEFAULT_DURATION);
        countAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                setText(String.valueOf(animation.getAnimatedValue()));
            }
        });
        countAnimator.start();
    }
}

// Stand-in for the outside adapter library's row animation.
package com.chad.library.adapter.base.animation;

import android.animation.Animator;
import android.view.View;

/**
 * The animators played on a row view when it first shows.
 */
public interface BaseAnimation {
    Animator[] getAnimators(View view);
}

/*
 * Animates a list view's height to show or hide it when the sticky-header list expands or
 * collapses a section. The first height seen for a view is cached and used as the full height for
 * every later animation, and the end listener puts that height back once the animation finishes.
 */
package com.privavo.cloud.ui.sport;

import android.view.View;
import android.view.ViewGroup;

import java.util.WeakHashMap;

import se.emilsjolander.stickylistheaders.ExpandableStickyListHeadersListView;

public class ExpandAnimator implements ExpandableStickyListHeadersListView.IAnimationExecutor {

  private WeakHashMap<View, Integer> heights = new WeakHashMap<View, Integer>();

  @Override
  public void executeAnim(final View view, int state) {
    // Nothing to do when the view is already in the requested state: visible for expand, not
    // visible for collapse.
    if ((state == ExpandableStickyListHeadersListView.ANIMATION_EXPAND && view.getVisibility() == View.VISIBLE) ||
            (ExpandableStickyListHeadersListView.ANIMATION_COLLAPSE == state && view.getVisibility() != View.VISIBLE)) {
      return;
    }

    if (heights.get(view) == null) {
      // The weak map keys views, so cached heights go away with collected views.
      heights.put(view, view.getHeight());
    }

    final int fullHeight = heights.get(view);
    float start = state == ExpandableStickyListHeadersListView.ANIMATION_EXPAND ? 0 : fullHeight;
    float end = state == ExpandableStickyListHeadersListView.ANIMATION_EXPAND ? fullHeight : 0;

    final ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
    com.nineoldandroids.animation.ValueAnimator animator = com.nineoldandroids.animation.ValueAnimator.ofFloat(start, end);
    animator.setDuration(200L);
    // The view must be visible while a collapse runs, or the shrinking height could not be seen;
    // an expand starts from height 0.
    view.setVisibility(View.VISIBLE);
    final int finalState = state;
    animator.addListener(new com.nineoldandroids.animation.Animator.AnimatorListener() {

      @Override
      public void onAnimationRepeat(com.nineoldandroids.animation.Animator animation) {
      }

      @Override
      public void onAnimationCancel(com.nineoldandroids.animation.Animator animation) {
      }

      @Override
      public void onAnimationEnd(com.nineoldandroids.animation.Animator animation) {
        if (finalState == ExpandableStickyListHeadersListView.ANIMATION_EXPAND) {
          view.setVisibility(View.VISIBLE);
        } else {
          view.setVisibility(View.GONE);
        }
        // Restoring the full layout height after a collapse means the hidden view is back at
        // normal size when it is next shown.
        view.getLayoutParams().height = fullHeight;
      }

      @Override
      public void onAnimationStart(com.nineoldandroids.animation.Animator animtion) {

      }
    });
    animator.addUpdateListener(new com.nineoldandroids.animation.ValueAnimator.AnimatorUpdateListener() {

      @Override
      public void onAnimationUpdate(com.nineoldandroids.animation.ValueAnimator animation) {
        layoutParams.height = ((Float) animation.getAnimatedValue()).intValue();
        view.setLayoutParams(layoutParams);
        view.requestLayout();
      }
    });
    animator.start();
  }
}

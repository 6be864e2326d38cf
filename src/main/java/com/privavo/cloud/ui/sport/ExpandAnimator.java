package com.privavo.cloud.ui.sport;

import android.view.View;
import android.view.ViewGroup;

import java.util.WeakHashMap;

import se.emilsjolander.stickylistheaders.ExpandableStickyListHeadersListView;

/**
 * Animates a view's height between 0 and its full height.
 */
public class ExpandAnimator implements ExpandableStickyListHeadersListView.IAnimationExecutor {

  private WeakHashMap<View, Integer> heights = new WeakHashMap<View, Integer>();

  @Override
  public void executeAnim(final View view, int state) {
    // Expanding a visible view or collapsing a hidden one does nothing.
    if ((state == ExpandableStickyListHeadersListView.ANIMATION_EXPAND && view.getVisibility() == View.VISIBLE) ||
            (ExpandableStickyListHeadersListView.ANIMATION_COLLAPSE == state && view.getVisibility() != View.VISIBLE)) {
      return;
    }

    // Full height is taken on the first call and reused; weak keys let entries go once the view is
    // collected.
    if (heights.get(view) == null) {
      heights.put(view, view.getHeight());
    }

    final int fullHeight = heights.get(view);
    // Expand runs 0 to full, collapse full to 0, e.g. 120 down to 0.
    float start = state == ExpandableStickyListHeadersListView.ANIMATION_EXPAND ? 0 : fullHeight;
    float end = state == ExpandableStickyListHeadersListView.ANIMATION_EXPAND ? fullHeight : 0;

    final ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
    com.b.a.q animator = com.b.a.q.b(start, end);
    animator.b(200L);
    // Shown first so a GONE view is visible while it grows from 0.
    view.setVisibility(View.VISIBLE);
    final int finalState = state;
    animator.a(new com.b.a.b_2() {

      @Override
      public void d(com.b.a.a_2 animation) {
      }

      @Override
      public void c(com.b.a.a_2 animation) {
      }

      @Override
      public void b(com.b.a.a_2 animation) {
        if (finalState == ExpandableStickyListHeadersListView.ANIMATION_EXPAND) {
          view.setVisibility(View.VISIBLE);
        } else {
          view.setVisibility(View.GONE);
        }
        // Writes fullHeight back so the params do not stay at 0 after a collapse.
        view.getLayoutParams().height = fullHeight;
      }

      @Override
      public void a(com.b.a.a_2 animtion) {

      }
    });
    animator.a(new com.b.a.s() {

      @Override
      public void onAnimationUpdate(com.b.a.q animation) {
        // The Float is truncated, e.g. 59.8 becomes 59.
        layoutParams.height = ((Float) animation.g()).intValue();
        view.setLayoutParams(layoutParams);
        view.requestLayout();
      }
    });
    animator.a();
  }
}

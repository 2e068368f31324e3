/*
 * Sizes a root view to the window's visible height while the soft keyboard is open and back to
 * full height once it closes. attach registers a global layout listener that stays on the root's
 * view tree; each layout pass recomputes the visible height and changes the layout params only
 * when it differs from the last recorded value.
 */
package com.prirara.video.editor.effect.utils;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

public class SoftKeyboardResizer {

  private View rootView;
  private int visibleHeight;
  private boolean fullScreen;
  private FrameLayout.LayoutParams layoutParams;

  private SoftKeyboardResizer(View root, boolean fullScreen) {
    this.rootView = root;
    this.fullScreen = fullScreen;
    this.visibleHeight = computeVisibleHeight();
    rootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
      @Override
      public void onGlobalLayout() {
        onLayoutChanged();
      }
    });
    // The root must have FrameLayout.LayoutParams, otherwise this cast throws ClassCastException.
    this.layoutParams = (FrameLayout.LayoutParams) root.getLayoutParams();
  }

  public static void attach(View root, boolean fullScreen) {
    new SoftKeyboardResizer(root, fullScreen);
  }

  /**
   * compute current visible height
   */
  private int computeVisibleHeight() {
    Rect r = new Rect();
    rootView.getWindowVisibleDisplayFrame(r);
    // in full screen the top offset is not subtracted
    return r.bottom - (fullScreen ? 0 : r.top);
  }

  private void onLayoutChanged() {
    int visibleHeight = computeVisibleHeight();
    int diff;
    if (visibleHeight == this.visibleHeight) return;
    // keyboard shown or hidden
    int rootHeight = rootView.getRootView().getHeight();
    diff = rootHeight - visibleHeight;
    // Example: root 2000 and visible 1200 give diff 800, above 500, so height becomes 1200;
    // visible 1900 gives diff 100, so height returns to 2000.
    if (diff > rootHeight / 4) {
      // keyboard shown
      layoutParams.height = rootHeight - diff;
    } else {
      // keyboard hidden
      layoutParams.height = rootHeight;
    }
    rootView.requestLayout();
    this.visibleHeight = visibleHeight;
  }
}

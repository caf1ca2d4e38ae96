package com.pribenor.star.setting.setting;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.pribenor.star.R;

/**
 * Binds the feedback screen's two views and the button's click handler. unbind() reverses both.
 */
public class Activity_Feedback_ViewBinding implements Unbinder {
  private Activity_Feedback target;

  private View feedbackBtnView;

  @UiThread
  public Activity_Feedback_ViewBinding(Activity_Feedback target) {
    // Searches from the window's decor view, so the bound ids must be inside this activity's
    // content.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public Activity_Feedback_ViewBinding(final Activity_Feedback target, View source) {
    this.target = target;

    View view;
    target.feedbackContentEt = Utils.findRequiredViewAsType(source, R.id.feedback_content_et, "field 'feedbackContentEt'", EditText.class);
    // Fails when the id is absent, and the description names the field and method in the error.
    view = Utils.findRequiredView(source, R.id.feedback_btn, "field 'feedbackBtn' and method 'onViewClicked'");
    target.feedbackBtn = Utils.castView(view, R.id.feedback_btn, "field 'feedbackBtn'", Button.class);
    feedbackBtnView = view;
    // The debouncing listener drops repeat taps until it re-enables itself on the main thread, so
    // one burst sends one request.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    Activity_Feedback target = this.target;
    // A second unbind throws instead of passing silently.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.feedbackContentEt = null;
    target.feedbackBtn = null;

    // Clearing the listener stops the button from holding a reference to the activity.
    feedbackBtnView.setOnClickListener(null);
    feedbackBtnView = null;
  }
}

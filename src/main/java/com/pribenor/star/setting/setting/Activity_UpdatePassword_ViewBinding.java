package com.pribenor.star.setting.setting;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.pribenor.star.R;
import com.pribenor.star.utils.systemUtils.edittext.PassWordEditText;

/**
 * Binds the three password fields and the submit button of the password screen. unbind() reverses
 * this.
 */
public class Activity_UpdatePassword_ViewBinding implements Unbinder {
  private Activity_UpdatePassword target;

  private View changeBtnView;

  @UiThread
  public Activity_UpdatePassword_ViewBinding(Activity_UpdatePassword target) {
    // Searches from the decor view, so every bound id must be in this activity's layout.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public Activity_UpdatePassword_ViewBinding(final Activity_UpdatePassword target, View source) {
    this.target = target;

    View view;
    // Each field must be a PassWordEditText, or the typed lookup fails when binding.
    target.changeOldPwd = Utils.findRequiredViewAsType(source, R.id.change_old_pwd, "field 'changeOldPwd'", PassWordEditText.class);
    target.changeNewPwd1 = Utils.findRequiredViewAsType(source, R.id.change_new_pwd1, "field 'changeNewPwd1'", PassWordEditText.class);
    target.changeNewPwd2 = Utils.findRequiredViewAsType(source, R.id.change_new_pwd2, "field 'changeNewPwd2'", PassWordEditText.class);
    // The button view is kept so unbind can detach its listener later.
    view = Utils.findRequiredView(source, R.id.change_btn, "field 'changeBtn' and method 'onViewClicked'");
    target.changeBtn = Utils.castView(view, R.id.change_btn, "field 'changeBtn'", Button.class);
    changeBtnView = view;
    // Debouncing stops fast double taps from sending two change requests.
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
    Activity_UpdatePassword target = this.target;
    // Unbinding twice throws. The guard runs before anything is cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.changeOldPwd = null;
    target.changeNewPwd1 = null;
    target.changeNewPwd2 = null;
    target.changeBtn = null;

    // Detaching the listener drops the reference from the button back to the activity.
    changeBtnView.setOnClickListener(null);
    changeBtnView = null;
  }
}

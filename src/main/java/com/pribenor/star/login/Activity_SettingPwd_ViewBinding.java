package com.pribenor.star.login;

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
 * 设置密码
 */
public class Activity_SettingPwd_ViewBinding implements Unbinder {
  /**
   * Cleared in unbind. A second unbind throws.
   */
  private Activity_SettingPwd target;

  /**
   * Kept only so unbind can detach the click listener.
   */
  private View view2131296342;

  @UiThread
  public Activity_SettingPwd_ViewBinding(Activity_SettingPwd target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public Activity_SettingPwd_ViewBinding(final Activity_SettingPwd target, View source) {
    this.target = target;

    View view;
    target.changeNewPwd1 = Utils.findRequiredViewAsType(source, R.id.change_new_pwd1, "field 'changeNewPwd1'", PassWordEditText.class);
    target.changeNewPwd2 = Utils.findRequiredViewAsType(source, R.id.change_new_pwd2, "field 'changeNewPwd2'", PassWordEditText.class);
    view = Utils.findRequiredView(source, R.id.change_btn, "field 'changeBtn' and method 'onViewClicked'");
    target.changeBtn = Utils.castView(view, R.id.change_btn, "field 'changeBtn'", Button.class);
    view2131296342 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        // Calls the no-argument onViewClicked, so the clicked view is not passed on.
        target.onViewClicked();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    Activity_SettingPwd target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.changeNewPwd1 = null;
    target.changeNewPwd2 = null;
    target.changeBtn = null;

    // Detaches the listener so the button no longer reaches the activity.
    view2131296342.setOnClickListener(null);
    view2131296342 = null;
  }
}

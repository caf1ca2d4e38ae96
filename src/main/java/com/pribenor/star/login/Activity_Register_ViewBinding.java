package com.pribenor.star.login;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.pribenor.star.R;

/**
 * 注册和忘记密码
 */
public class Activity_Register_ViewBinding implements Unbinder {
  /**
   * Set until unbind. Null means the bindings were already cleared.
   */
  private Activity_Register target;

  /**
   * The two clickable views are kept so unbind can detach their listeners.
   */
  private View view2131296749;

  private View view2131296746;

  @UiThread
  public Activity_Register_ViewBinding(Activity_Register target) {
    // Binds against the window's decor view, so the content view must already be set.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public Activity_Register_ViewBinding(final Activity_Register target, View source) {
    this.target = target;

    View view;
    // Each lookup throws if the id is missing or the view has another type.
    target.registPhone = Utils.findRequiredViewAsType(source, R.id.regist_phone, "field 'registPhone'", EditText.class);
    target.registCodeEt = Utils.findRequiredViewAsType(source, R.id.regist_code_et, "field 'registCodeEt'", EditText.class);
    view = Utils.findRequiredView(source, R.id.regist_code_btn, "field 'registCodeBtn' and method 'onViewClicked'");
    target.registCodeBtn = Utils.castView(view, R.id.regist_code_btn, "field 'registCodeBtn'", Button.class);
    view2131296749 = view;
    // Both buttons route to onViewClicked with the clicked view, which switches on its id. The
    // debouncing listener ignores repeat clicks until the main thread runs again.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onViewClicked(clickedView);
      }
    });
    target.textView = Utils.findRequiredViewAsType(source, R.id.textView, "field 'textView'", TextView.class);
    target.registPwd1Et = Utils.findRequiredViewAsType(source, R.id.regist_pwd1_et, "field 'registPwd1Et'", EditText.class);
    target.registPwd2Et = Utils.findRequiredViewAsType(source, R.id.regist_pwd2_et, "field 'registPwd2Et'", EditText.class);
    view = Utils.findRequiredView(source, R.id.regist_btn, "field 'registBtn' and method 'onViewClicked'");
    target.registBtn = Utils.castView(view, R.id.regist_btn, "field 'registBtn'", Button.class);
    view2131296746 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onViewClicked(clickedView);
      }
    });
    target.registCb = Utils.findRequiredViewAsType(source, R.id.regist_cb, "field 'registCb'", CheckBox.class);
    target.registXy = Utils.findRequiredViewAsType(source, R.id.regist_xy, "field 'registXy'", TextView.class);
    target.registCheckCb = Utils.findRequiredViewAsType(source, R.id.regist_check_cb, "field 'registCheckCb'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    Activity_Register target = this.target;
    // A second unbind throws instead of silently passing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.registPhone = null;
    target.registCodeEt = null;
    target.registCodeBtn = null;
    target.textView = null;
    target.registPwd1Et = null;
    target.registPwd2Et = null;
    target.registBtn = null;
    target.registCb = null;
    target.registXy = null;
    target.registCheckCb = null;

    // Listeners are removed so the views no longer reach onViewClicked.
    view2131296749.setOnClickListener(null);
    view2131296749 = null;
    view2131296746.setOnClickListener(null);
    view2131296746 = null;
  }
}

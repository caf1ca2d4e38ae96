package com.pribenor.star.setting.notices;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pribenor.star.R;

/**
 * Binds recyclerViewNotices on Activity_Notices; unbind clears it again.
 */
public class Activity_Notices_ViewBinding implements Unbinder {
  private Activity_Notices target;

  @UiThread
  public Activity_Notices_ViewBinding(Activity_Notices target) {
    // With no source given, views are looked up from the window's decor view.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public Activity_Notices_ViewBinding(Activity_Notices target, View source) {
    this.target = target;

    target.recyclerViewNotices = Utils.findRequiredViewAsType(source, R.id.recyclerViewNotices, "field 'recyclerViewNotices'", RecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    Activity_Notices target = this.target;
    // A second unbind throws instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.recyclerViewNotices = null;
  }
}

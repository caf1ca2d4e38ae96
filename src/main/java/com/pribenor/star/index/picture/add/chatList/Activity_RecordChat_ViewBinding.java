package com.pribenor.star.index.picture.add.chatList;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pribenor.star.R;

/**
 * Butter Knife binding. It fills recyclerViewChatList from the layout, and unbind clears it.
 */
public class Activity_RecordChat_ViewBinding implements Unbinder {
    private Activity_RecordChat target;

    @UiThread
    public Activity_RecordChat_ViewBinding(Activity_RecordChat target) {
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public Activity_RecordChat_ViewBinding(Activity_RecordChat target, View source) {
        this.target = target;

        // This throws if the layout has no view with this id, or if the view is not a
        // RecyclerView.
        target.recyclerViewChatList = Utils.findRequiredViewAsType(source, R.id.recyclerViewChatList, "field 'recyclerViewChatList'", RecyclerView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        Activity_RecordChat target = this.target;
        // A second unbind finds target already null and throws.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.recyclerViewChatList = null;
    }
}

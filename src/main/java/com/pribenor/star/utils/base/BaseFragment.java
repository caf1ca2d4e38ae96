/*
 * Mirrors BaseActivity for fragments. onCreateView inflates the layout without attaching it, binds
 * the views to this fragment, sets up the shared helpers, runs the subclass hooks, and returns the
 * view last. Permission requests go through the fragment itself and reuse BaseActivity's static
 * missing and answer, so screens and tabs check and judge permissions the same way.
 */
package com.pribenor.star.utils.base;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import butterknife.ButterKnife;

import com.pribenor.star.utils.sql.SharepreferencesUtils;
import com.pribenor.star.utils.view.loadingDialog.LoadingDialog;

import java.util.List;

/**
 * Base of the tab fragments. onCreateView inflates getContentLayoutId(), binds the views, then
 * calls init(savedInstanceState, view) and doWork(context) in that order. The bound views stay
 * set until the fragment is gone, since subclasses still use them in onDestroy.
 */
public abstract class BaseFragment extends Fragment {

    protected SharepreferencesUtils sharepreferences;

    private LoadingDialog loadingDialog;
    private PermissonListener permissonListener;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the FragmentManager adds the returned view to the
        // container itself.
        View view = inflater.inflate(getContentLayoutId(), container, false);
        ButterKnife.bind(this, view);
        sharepreferences = SharepreferencesUtils.getInstance();
        loadingDialog = new LoadingDialog(getContext());
        init(savedInstanceState, view);
        // doWork runs before the view is returned, so it cannot rely on the view being attached
        // yet.
        doWork(getContext());
        return view;
    }

    public abstract int getContentLayoutId();

    public abstract void init(Bundle savedInstanceState, View view);

    public abstract void doWork(Context context);

    public void toast(String msg) {
        Toast.makeText(getContext(), msg, Toast.LENGTH_SHORT).show();
    }

    public void showLoadingDialog() {
        loadingDialog.show();
    }

    public void cancelLoadingDialog() {
        loadingDialog.dismiss();
    }

    /**
     * Calls listener.onGranted() at once when every permission is already held. Otherwise asks for
     * the missing ones through this fragment, so the answer comes back to its
     * onRequestPermissionsResult.
     */
    public void requestPermission(String[] permissions, PermissonListener listener) {
        // Only the latest listener is kept, as in BaseActivity.
        permissonListener = listener;
        List<String> missing = BaseActivity.missing(getContext(), permissions);
        if (missing.isEmpty()) {
            listener.onGranted();
        } else {
            // The support library marks fragment requests in the code it hands to the activity, so
            // BaseActivity's own check on PERMISSION does not take this answer.
            requestPermissions(missing.toArray(new String[0]), PermissonListener.PERMISSION);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == PermissonListener.PERMISSION) {
            BaseActivity.answer(permissonListener, permissions, grantResults);
        }
    }
}

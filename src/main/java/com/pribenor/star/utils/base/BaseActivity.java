/*
 * Gives every screen one lifecycle path and shared helpers. onCreate builds and binds the view and
 * prepares the preference store and the loading dialog before handing over to the subclass. A
 * runtime permission request takes two steps, requestPermission to ask and
 * onRequestPermissionsResult to answer, linked by the stored listener and a fixed request code.
 * The static helpers missing and answer hold the check and the verdict so that BaseFragment can
 * reuse them.
 */
package com.pribenor.star.utils.base;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.widget.Toast;

import butterknife.ButterKnife;

import com.pribenor.star.utils.sql.SharepreferencesUtils;
import com.pribenor.star.utils.view.loadingDialog.LoadingDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of every screen. onCreate sets the layout from getContentLayoutId(), binds the views, then
 * calls init(savedInstanceState) and doWork(this) in that order.
 */
public abstract class BaseActivity extends AppCompatActivity {

    protected SharepreferencesUtils sharepreferences;

    private LoadingDialog loadingDialog;
    /**
     * Holds the listener of the latest requestPermission call. A second call before the answer
     * arrives replaces it, so only the last caller is told the result.
     */
    private PermissonListener permissonListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getContentLayoutId());
        // Binding must come after setContentView, because ButterKnife looks up views in the layout
        // that call sets.
        ButterKnife.bind(this);
        sharepreferences = SharepreferencesUtils.getInstance();
        // Made before init, because some screens show it from init.
        loadingDialog = new LoadingDialog(this);
        init(savedInstanceState);
        // doWork runs after init, so its loading code can use the views and settings that init
        // prepared.
        doWork(this);
    }

    public abstract int getContentLayoutId();

    public abstract void init(Bundle savedInstanceState);

    public abstract void doWork(Context context);

    public void toast(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    public void showLoadingDialog() {
        loadingDialog.show();
    }

    public void cancelLoadingDialog() {
        loadingDialog.dismiss();
    }

    /**
     * Calls listener.onGranted() at once when every permission is already held. Otherwise asks for
     * the missing ones, and the answer arrives in onRequestPermissionsResult.
     */
    public void requestPermission(String[] permissions, PermissonListener listener) {
        permissonListener = listener;
        List<String> missing = missing(this, permissions);
        if (missing.isEmpty()) {
            listener.onGranted();
        } else {
            // Only the missing permissions are requested: asking for camera and storage while
            // camera is already held requests storage alone.
            ActivityCompat.requestPermissions(this, missing.toArray(new String[0]), PermissonListener.PERMISSION);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // super passes fragment requests on to their fragments.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Results with other request codes are left to super and never reach the listener.
        if (requestCode == PermissonListener.PERMISSION) {
            answer(permissonListener, permissions, grantResults);
        }
    }

    /**
     * @return the permissions of the list that the app does not hold yet
     */
    static List<String> missing(Context context, String[] permissions) {
        List<String> missing = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        return missing;
    }

    /**
     * Calls listener.onGranted() when every permission was granted, else onFature with the denied
     * ones.
     */
    static void answer(PermissonListener listener, String[] permissions, int[] grantResults) {
        List<String> denied = new ArrayList<>();
        // Each grantResults entry belongs to the permission at the same index, so permissions
        // [camera, storage] with results [GRANTED, DENIED] call onFature with [storage].
        for (int i = 0; i < grantResults.length; i++) {
            if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                denied.add(permissions[i]);
            }
        }
        if (denied.isEmpty()) {
            listener.onGranted();
        } else {
            listener.onFature(denied);
        }
    }
}

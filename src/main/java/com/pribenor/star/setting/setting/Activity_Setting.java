package com.pribenor.star.setting.setting;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.pribenor.star.Activity_WebView;
import com.pribenor.star.R;
import com.pribenor.star.login.Activity_Login;
import com.pribenor.star.utils.Utils;
import com.pribenor.star.utils.base.BaseActivity;

public class Activity_Setting extends BaseActivity {


    @BindView(R.id.setting_change_layout)
    LinearLayout settingChangeLayout;
    @BindView(R.id.setting_fk_layout)
    LinearLayout settingFkLayout;
    @BindView(R.id.setting_sm_layout)
    LinearLayout settingSmLayout;
    @BindView(R.id.setting_about_layout)
    LinearLayout settingAboutLayout;
    @BindView(R.id.setting_out_layout)
    Button settingOutLayout;
    @BindView(R.id.setting_wt_layout)
    LinearLayout settingWtLayout;

    @Override
    public int getContentLayoutId() {
        return R.layout.activity_setting;
    }

    @Override
    public void init(Bundle savedInstanceState) {
        Toolbar toolbar = findViewById(R.id.toolBar);
        toolbar.setNavigationIcon(R.drawable.selector_press);
        toolbar.setTitle("");
        ((TextView) findViewById(R.id.title)).setText("设置");
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener((v) -> finish());
    }

    @Override
    public void doWork(Context context) {
        // The stored reference is how Activity_UpdatePassword reaches this screen through
        // Utils.getActivity_setting to close it once the password has changed.
        Utils.setActivity_setting(this);
    }


    /**
     * One handler serves all six bound views, and the switch on the clicked view's id picks the
     * action; an id outside these cases does nothing.
     */
    @OnClick({R.id.setting_change_layout, R.id.setting_fk_layout, R.id.setting_sm_layout, R.id.setting_about_layout, R.id.setting_out_layout, R.id.setting_wt_layout})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.setting_wt_layout: {
                // The help, statement and about rows share Activity_WebView, passing "2", "3" and
                // "1" respectively as the type extra.
                startActivity(new Intent(this, Activity_WebView.class).putExtra("type", "2"));
                break;
            }
            case R.id.setting_change_layout:
                startActivity(new Intent(this, Activity_UpdatePassword.class));
                break;
            case R.id.setting_fk_layout:
                startActivity(new Intent(this, Activity_Feedback.class));
                break;
            case R.id.setting_sm_layout:
                startActivity(new Intent(this, Activity_WebView.class).putExtra("type", "3"));
                break;
            case R.id.setting_about_layout:
                startActivity(new Intent(this, Activity_WebView.class).putExtra("type", "1"));
                break;
            case R.id.setting_out_layout:
                // The token is cleared in both places it is kept, the persisted preference and the
                // in-memory copy in Utils, before login opens.
                sharepreferences.putString(Utils.TOKEN, null);
                Utils.setToken(null);
                startActivity(new Intent(this, Activity_Login.class));
                // Both this screen and the main activity, when Utils still holds one, are finished
                // so that backing out of login does not return to a logged-in screen.
                finish();
                if (Utils.getMainActivity() != null) {
                    Utils.getMainActivity().finish();
                }
                break;
        }
    }

}

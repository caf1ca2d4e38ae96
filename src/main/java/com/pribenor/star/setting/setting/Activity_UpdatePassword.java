package com.pribenor.star.setting.setting;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.widget.Button;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.pribenor.star.NetWorkController;
import com.pribenor.star.R;
import com.pribenor.star.login.Activity_Login;
import com.pribenor.star.utils.Utils;
import com.pribenor.star.utils.base.BaseActivity;
import com.pribenor.star.utils.systemUtils.edittext.PassWordEditText;

public class Activity_UpdatePassword extends BaseActivity {


    @BindView(R.id.change_old_pwd)
    PassWordEditText changeOldPwd;
    @BindView(R.id.change_new_pwd1)
    PassWordEditText changeNewPwd1;
    @BindView(R.id.change_new_pwd2)
    PassWordEditText changeNewPwd2;
    @BindView(R.id.change_btn)
    Button changeBtn;

    @Override
    public int getContentLayoutId() {
        return R.layout.update_password;
    }

    @Override
    public void init(Bundle savedInstanceState) {
        Toolbar toolbar = findViewById(R.id.toolBar);
        toolbar.setNavigationIcon(R.drawable.selector_press);
        toolbar.setTitle("");
        ((TextView) findViewById(R.id.title)).setText("修改密码");
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener((v) -> finish());
    }

    @Override
    public void doWork(Context context) {

    }


    @OnClick(R.id.change_btn)
    public void onViewClicked() {
        String oldPass = changeOldPwd.getText().toString();
        String newPass1 = changeNewPwd1.getText().toString();
        String newPass2 = changeNewPwd2.getText().toString();
        // Every field must be non-empty before the match check runs, and each failure gets its own
        // toast with no request sent.
        if (!TextUtils.isEmpty(oldPass) && !TextUtils.isEmpty(newPass1) && !TextUtils.isEmpty(newPass2)) {
            // The comparison is exact and case-sensitive: "abc1" against "abc1 " fails and shows
            // the mismatch toast.
            if (newPass1.equals(newPass2)) {
                showLoadingDialog();
                // Both new entries are sent even though they are already known to be equal at this
                // point.
                NetWorkController.changePass(oldPass, newPass1, newPass2, (baseBean) -> {
                    // The dialog is dismissed at the start of the callback, before the result is
                    // examined, so it closes on failure as well as success.
                    cancelLoadingDialog();
                    toast(baseBean.getMsg());
                    if (baseBean.isResult()) {
                        // Login opens first. Then settings and main are finished if still
                        // registered, the token is dropped from preferences and memory, and this
                        // screen closes.
                        startActivity(new Intent(this, Activity_Login.class));
                        if (Utils.getActivity_setting() != null) {
                            Utils.getActivity_setting().finish();
                        }
                        if (Utils.getMainActivity() != null) {
                            Utils.getMainActivity().finish();
                        }
                        sharepreferences.putString(Utils.TOKEN, null);
                        Utils.setToken(null);
                        finish();
                    }
                });
            } else {
                toast("新密码与确定密码不一致");
            }
        } else {
            toast("输入框不能为空");
        }
    }
}

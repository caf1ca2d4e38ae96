/*
 * Binds a phone number to a third-party account after a social sign-in found no linked user. The
 * login screen passes the platform user id, name, icon and platform type as intent extras. The
 * user first requests an SMS code, and only a successful request records the number in tempPhone.
 * Binding sends the number, code and account details to the server. Depending on the server's
 * needPass value, the app then either logs in directly or moves to password setup. Direct login
 * stores both tokens, connects to RongYun, and then opens the main screen.
 */
package com.pribenor.star.login;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.OnClick;

import com.pribenor.star.MainActivity;
import com.pribenor.star.NetWorkController;
import com.pribenor.star.R;
import com.pribenor.star.login.bean.LoginAndRegister;
import com.pribenor.star.setting.Fragment_Setting;
import com.pribenor.star.utils.MapUtils;
import com.pribenor.star.utils.Utils;
import com.pribenor.star.utils.base.BaseActivity;
import com.pribenor.star.utils.rongyun.RongYunUtils;
import com.pribenor.star.utils.sql.SharepreferencesUtils;
import com.pribenor.star.utils.systemUtils.Tools;

public class Activity_BindPhone extends BaseActivity {

    @BindView(R.id.phoneText)
    EditText phoneText;
    @BindView(R.id.textCode)
    EditText textCode;
    @BindView(R.id.buttonCode)
    Button buttonCode;
    @BindView(R.id.buttonBind)
    Button buttonBind;

    /**
     * Platform type string passed in by the login screen; doWork replaces this default with the
     * intent extra.
     */
    private String type="";
    /**
     * The number that last received a code successfully. It stays empty until then, which blocks
     * binding.
     */
    private String tempPhone="";

    @Override
    public int getContentLayoutId() {
        return R.layout.activity_bind_phone;
    }

    @Override
    public void init(Bundle savedInstanceState) {
        Toolbar toolbar = findViewById(R.id.toolBar);
        toolbar.setNavigationIcon(R.drawable.selector_press);
        toolbar.setTitle("");
        ((TextView) findViewById(R.id.title)).setText("绑定手机号");
        setSupportActionBar(toolbar);
        //左上角按钮事件
        toolbar.setNavigationOnClickListener(view -> finish());
    }

    @Override
    public void doWork(Context mContext) {
        type=getIntent().getStringExtra("type");
    }

    @OnClick({R.id.buttonBind, R.id.buttonCode})
    public void onViewClicked(View view) {
        String phone=phoneText.getText().toString();
        switch (view.getId()) {
            case R.id.buttonBind:
                String id=getIntent().getStringExtra("id");
                String name=getIntent().getStringExtra("name");
                String icon=getIntent().getStringExtra("icon");
                String code=textCode.getText().toString();
                // The field must equal the number the code went to. Editing it after requesting a
                // code blocks binding until a new code is requested; an empty field never binds.
                if (!phone.isEmpty() && phone.equals(tempPhone)){
                    showLoadingDialog();
                    // The loading dialog is closed at the start of the callback, before the result
                    // is checked, so it is dismissed on both success and failure replies.
                    NetWorkController.openIdRegister(MapUtils.openIdRegister(phone,id,icon,name,code,type), loginAndRegister -> {
                        cancelLoadingDialog();
                        if (loginAndRegister.isResult()){
                            boolean needPassword=false;
                            try {
                                // Only the text "true", in any case, turns on the password step.
                                // Any other value, or an exception while reading it, leaves
                                // needPassword false and leads to a direct login.
                                needPassword=Boolean.parseBoolean(loginAndRegister.getData().getNeedPass());
                            }catch (Exception e){}
                            if (!needPassword){
                                login(loginAndRegister);
                            }else {
                                // Password setup receives both tokens so it can finish the login
                                // itself; this screen closes without storing them.
                                startActivity(new Intent(this,Activity_SettingPwd.class)
                                        .putExtra("rongyunToken",loginAndRegister.getData().getRongToken())
                                        .putExtra("token",loginAndRegister.getData().getToken()));
                                finish();
                            }
                        }else {
                            toast(loginAndRegister.getMsg());
                        }
                    });
                }else {
                    toast("您的电话号码与获取验证码的电话号码不一致");
                }
                break;
            case R.id.buttonCode:
                // An invalid number does nothing at all: no message, no countdown and no request.
                if(Tools.isMobileNO(phone)){
                    // The button countdown starts before the reply arrives, so it runs even if the
                    // server rejects the request.
                    Tools.animationCode(this, buttonCode);
                    NetWorkController.getPhoneCodeByBind(phone, baseBean -> {
                        if (baseBean.isResult()){
                            // Records the number sent with this request, not whatever is in the
                            // field when the reply comes back.
                            tempPhone = phone;
                        }else {
                            toast(baseBean.getMsg());
                        }
                    });
                }
                break;
        }
    }

    private void login(LoginAndRegister loginAndRegister){
        String token=loginAndRegister.getData().getToken();
        String rongyunToken=loginAndRegister.getData().getRongToken();
        // Both tokens are written and applied before connecting, so they stay stored even if the
        // RongYun connection then fails.
        SharepreferencesUtils.getInstance().putString(Utils.TOKEN, token);
        SharepreferencesUtils.getInstance().putString(Utils.RONGYUN_TOKEN, rongyunToken);
        SharepreferencesUtils.getInstance().apply();

        RongYunUtils.getInstance().connect(rongyunToken, this, new RongYunUtils.RongYunLogin() {
            @Override
            public void rongYunLogin(String userId) {
                // Marks the settings screen for refresh, then closes this screen and, if one is
                // registered, the login screen beneath it, leaving the main screen on top.
                Fragment_Setting.refresh=true;
                startActivity(new Intent(Activity_BindPhone.this, MainActivity.class));
                finish();
                if (Utils.getActivity_login()!=null)
                    Utils.getActivity_login().finish();
            }

            @Override
            public void rongYunLoginFail() {
                Toast.makeText(Activity_BindPhone.this,"登录失败",Toast.LENGTH_SHORT).show();
            }
        });
    }
}

/*
 * Drives a screen that either registers a new account or resets a forgotten password, chosen by
 * the "type" intent extra ("1" or "2"). init sets up the toolbar and creates the presenter, and
 * doWork reads the type and adjusts the labels and the submit button to match. onViewClicked
 * handles both buttons and branches again on the stored type. Registration goes through the
 * presenter, which answers through onSuccess or onFail. A password reset calls
 * NetWorkController.forgetPass with its own callback. A code request passes this activity as the
 * callback, so its reply arrives in getJsonIbject.
 */
package com.pribenor.star.login;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.pribenor.star.MainActivity;
import com.pribenor.star.NetWorkController;
import com.pribenor.star.R;
import com.pribenor.star.login.presenter.LoginAndRegisterPresenter;
import com.pribenor.star.login.view.ILoginAndRegisterView;
import com.pribenor.star.utils.MapUtils;
import com.pribenor.star.utils.Utils;
import com.pribenor.star.utils.base.BaseActivity;
import com.pribenor.star.utils.base.BaseBean;
import com.pribenor.star.utils.retrofit.GetJsonObject;
import com.pribenor.star.utils.systemUtils.Tools;

public class Activity_Register extends BaseActivity implements ILoginAndRegisterView, GetJsonObject<BaseBean> {


    @BindView(R.id.regist_phone)
    EditText registPhone;
    @BindView(R.id.regist_code_et)
    EditText registCodeEt;
    @BindView(R.id.regist_code_btn)
    Button registCodeBtn;
    @BindView(R.id.textView)
    TextView textView;
    @BindView(R.id.regist_pwd1_et)
    EditText registPwd1Et;
    @BindView(R.id.regist_pwd2_et)
    EditText registPwd2Et;
    @BindView(R.id.regist_btn)
    Button registBtn;
    @BindView(R.id.regist_cb)
    CheckBox registCb;
    @BindView(R.id.regist_xy)
    TextView registXy;
    @BindView(R.id.regist_check_cb)
    LinearLayout registCheckCb;
    private TextView title;
    /**
     * Created in init with this activity as its view, so registration results come back through
     * onSuccess and onFail.
     */
    private LoginAndRegisterPresenter presenter;
    /**
     * Set in doWork and read again on every submit click; any value other than "1" or "2" leaves
     * the layout unchanged and makes the submit button do nothing.
     */
    private String type;

    @Override
    public int getContentLayoutId() {
        return R.layout.activity_register;
    }

    @Override
    public void init(Bundle savedInstanceState) {
        Toolbar toolbar = findViewById(R.id.toolBar);
        toolbar.setNavigationIcon(R.drawable.selector_press);
        toolbar.setTitle("");
        title = findViewById(R.id.title);
        title.setText("");
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(v -> finish());
        presenter = new LoginAndRegisterPresenter(this);
    }

    @Override
    public void doWork(Context context) {
        type = getIntent().getStringExtra("type");
        switch (type) {
            case "1":
                //注册
                title.setText("免费注册");
                // In registration mode the button starts unclickable and gray, and the listener
                // below keeps clickability and background in step with the agreement checkbox.
                registBtn.setClickable(false);
                registBtn.setBackground(ContextCompat.getDrawable(this, R.drawable.shape_button_gray));
                registCb.setOnCheckedChangeListener((buttonView, isChecked) -> {
                    if (isChecked) {
                        registBtn.setClickable(true);
                        registBtn.setBackground(ContextCompat.getDrawable(Activity_Register.this, R.drawable.shape_button));
                    } else {
                        registBtn.setClickable(false);
                        registBtn.setBackground(ContextCompat.getDrawable(Activity_Register.this, R.drawable.shape_button_gray));
                    }
                });
                break;
            case "2":
                //忘记密码
                registCheckCb.setVisibility(View.GONE);
                title.setText("忘记密码");
                textView.setText("重设密码");
                registBtn.setText("立即重设");
                break;
            default:
                break;
        }
    }

    @OnClick({R.id.regist_btn, R.id.regist_code_btn})
    public void onViewClicked(View view) {
        // Read once here because both buttons need the phone number.
        String phone = registPhone.getText().toString();
        String code;
        String pwd1;
        String pwd2;
        switch (view.getId()) {
            case R.id.regist_btn:
                //注册按钮
                code = registCodeEt.getText().toString();
                pwd1 = registPwd1Et.getText().toString();
                pwd2 = registPwd2Et.getText().toString();
                switch (type) {
                    case "1":
                        //注册
                        if (pwd1.equals(pwd2)) {
                            showLoadingDialog();
                            // Both onSuccess and onFail close the loading dialog opened on the
                            // line above.
                            presenter.loginAndRegister(this, MapUtils.register(phone, pwd1, pwd2, code));
                        } else {
                            toast("两次密码不一致");
                        }
                        break;
                    case "2":
                        //忘记密码
                        if (pwd1.equals(pwd2)) {
                            showLoadingDialog();
                            // The callback closes the dialog and shows the server message whether
                            // or not the reset worked, and it leaves the screen only when isResult
                            // is true.
                            NetWorkController.forgetPass(phone, pwd1, code, baseBean -> {
                                cancelLoadingDialog();
                                toast(baseBean.getMsg());
                                if (baseBean.isResult()) {
                                    finish();
                                }
                            });
                        } else {
                            toast("两次密码不一致");
                        }
                        break;
                    default:
                        break;
                }
                break;
            case R.id.regist_code_btn:
                // No request is made unless Tools.isMobileNO accepts the number, and the button
                // animation starts only in that case.
                if (Tools.isMobileNO(phone)) {
                    Tools.animationCode(this, registCodeBtn);
                    NetWorkController.getPhoneCode(phone, this);
                } else {
                    toast("请输入正确的手机号码");
                }
                break;
            default:
                break;
        }
    }

    /**
     * The existing MainActivity is closed before a new one starts, and the login screen is closed
     * too, so the new main screen does not sit on top of either.
     */
    @Override
    public void onSuccess() {
        //登录跳转首页
        cancelLoadingDialog();
        if (Utils.getMainActivity() != null) {//MainActivity界面不为空，将其销毁
            Utils.getMainActivity().finish();
        }
        startActivity(new Intent(Activity_Register.this, MainActivity.class));
        if (Utils.getActivity_login() != null) {//登录界面不为空，销毁
            Utils.getActivity_login().finish();
        }
        finish();
    }

    @Override
    public void onFail(String errorMessage) {
        cancelLoadingDialog();
        toast(errorMessage);
    }

    @Override
    public void getJsonIbject(BaseBean baseBean) {
        //请求验证码
        if (!baseBean.isResult()) {
            toast(baseBean.getMsg());
        }
    }
}

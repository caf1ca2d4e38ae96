/*
 * Lets the user change their nickname. The field is prefilled from the "name" extra. The button
 * sends a non-empty value to the server, and this activity receives the reply through
 * getJsonIbject. On success it returns the new name as the "name" extra with RESULT_OK and closes;
 * on failure it shows the server's message and stays open.
 */
package com.pribenor.star.setting;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.pribenor.star.MainActivity;
import com.pribenor.star.NetWorkController;
import com.pribenor.star.R;
import com.pribenor.star.utils.MapUtils;
import com.pribenor.star.utils.base.BaseActivity;
import com.pribenor.star.utils.base.BaseBean;
import com.pribenor.star.utils.retrofit.GetJsonObject;

public class Activity_UserName extends BaseActivity implements GetJsonObject<BaseBean> {

    @BindView(R.id.editText)
    EditText editText;
    @BindView(R.id.change_btn)
    Button changeBtn;

    /**
     * Holds the value that was sent, so the result intent carries the submitted name even if the
     * field changes while the request is pending.
     */
    private String text;

    @Override
    public int getContentLayoutId() {
        return R.layout.activity_username;
    }

    @Override
    public void init(Bundle savedInstanceState) {
        Toolbar toolbar = findViewById(R.id.toolBar);
        toolbar.setNavigationIcon(R.drawable.selector_press);
        toolbar.setTitle("");
        ((TextView) findViewById(R.id.title)).setText("修改昵称");
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(v -> finish());
    }

    @Override
    public void doWork(Context context) {
        String name = getIntent().getStringExtra("name");
        if (!TextUtils.isEmpty(name)) {
            editText.setText(name);
        }
    }

    @OnClick(R.id.change_btn)
    public void onViewClicked() {
        text = editText.getText().toString();
        if (!TextUtils.isEmpty(text)) {
            // Type code 2 goes with the nickname text; Fragment_Setting calls the same builder
            // with code 1 and an uploaded image path.
            NetWorkController.updateUserMessage(MapUtils.updateUserMessage(text, 2), this);
        } else {
            toast("输入框不能为空");
        }
    }

    @Override
    public void getJsonIbject(BaseBean baseBean) {
        if (baseBean.isResult()) {
            // The intent is only a result carrier for setResult; it is never started, so its
            // target class does not matter to the caller.
            Intent intent = new Intent(this, MainActivity.class);
            intent.putExtra("name", text);
            setResult(RESULT_OK, intent);
            finish();
        } else {
            toast(baseBean.getMsg());
        }
    }
}

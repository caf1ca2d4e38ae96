/*
 * Collects free-text feedback and submits it through NetWorkController.addFeedBack when the send
 * button is tapped. The server's message is shown as a toast either way. The screen closes only
 * when the result flag is true, so a failed submission keeps the typed text for another attempt.
 */
package com.pribenor.star.setting.setting;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.pribenor.star.NetWorkController;
import com.pribenor.star.R;
import com.pribenor.star.utils.base.BaseActivity;

public class Activity_Feedback extends BaseActivity {


    @BindView(R.id.feedback_content_et)
    EditText feedbackContentEt;
    @BindView(R.id.feedback_btn)
    Button feedbackBtn;

    @Override
    public int getContentLayoutId() {
        return R.layout.activity_feedback;
    }

    @Override
    public void init(Bundle savedInstanceState) {
        Toolbar toolbar = findViewById(R.id.toolBar);
        toolbar.setNavigationIcon(R.drawable.selector_press);
        // The toolbar's own title is blanked so the screen name appears only in the separate title
        // TextView.
        toolbar.setTitle("");
        ((TextView) findViewById(R.id.title)).setText("意见反馈");
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener((v) -> finish());
    }

    @Override
    public void doWork(Context context) {

    }


    @OnClick(R.id.feedback_btn)
    public void onViewClicked() {
        String s = feedbackContentEt.getText().toString();
        // Only truly empty input is rejected here, and then no request is made; whitespace-only
        // text such as " " is not empty to TextUtils.isEmpty and is sent.
        if (!TextUtils.isEmpty(s)) {
            NetWorkController.addFeedBack(s, (baseBean) -> {
                toast(baseBean.getMsg());
                if (baseBean.isResult()) {
                    finish();
                }
            });
        } else {
            toast("反馈内容不能为空");
        }
    }
}

/*
 * Lets the user type a piece of text and returns it to the screen that opened this one for a
 * result. The text view in the title bar acts as the confirm button, while the toolbar's
 * navigation icon closes the screen without setting a result.
 */
package com.pribenor.star.index.picture.add.text;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;

import com.pribenor.star.R;
import com.pribenor.star.index.picture.add.Activity_AddPicture;
import com.pribenor.star.utils.base.BaseActivity;
import com.pribenor.star.utils.systemUtils.L;

public class Activity_AddText extends BaseActivity {

    @BindView(R.id.editText)
    EditText editText;

    @Override
    public int getContentLayoutId() {
        return R.layout.activity_add_text;
    }

    @Override
    public void init(Bundle savedInstanceState) {
        Toolbar toolbar = findViewById(R.id.toolBar);
        toolbar.setNavigationIcon(R.drawable.selector_press);
        toolbar.setTitle("");
        TextView title = findViewById(R.id.title);
        TextView titleText = findViewById(R.id.titleText);
        titleText.setVisibility(View.VISIBLE);
        title.setText("编辑");
        setSupportActionBar(toolbar);
        //左上角按钮事件
        toolbar.setNavigationOnClickListener(view -> finish());
        // Confirm puts the text into the "text" extra with RESULT_OK. The intent's target class
        // routes nothing; setResult delivers the intent to whichever activity started this one for
        // a result.
        titleText.setOnClickListener(view -> {
            String text = editText.getText().toString();
            L.out("----------->"+text);
            Intent intent = new Intent(Activity_AddText.this, Activity_AddPicture.class);
            intent.putExtra("text",text);
            setResult(RESULT_OK,intent);
            finish();
        });
    }

    /**
     * Nothing to load here; all setup happens in init.
     */
    @Override
    public void doWork(Context mContext) {

    }
}

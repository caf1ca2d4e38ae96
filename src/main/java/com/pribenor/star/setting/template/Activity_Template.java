package com.pribenor.star.setting.template;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.widget.Button;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.pribenor.star.MainActivity;
import com.pribenor.star.NetWorkController;
import com.pribenor.star.R;
import com.pribenor.star.bean.MessageTemplate;
import com.pribenor.star.utils.MapUtils;
import com.pribenor.star.utils.base.BaseActivity;
import com.pribenor.star.utils.retrofit.GetJsonObject;

import java.util.ArrayList;
import java.util.List;

public class Activity_Template extends BaseActivity implements GetJsonObject<MessageTemplate> {


    @BindView(R.id.template_recyclerview)
    RecyclerView templateRecyclerview;
    @BindView(R.id.change_btn)
    Button changeBtn;
    /**
     * The adapter holds this same list instance, so results are added into it rather than
     * replacing it.
     */
    private List<MessageTemplate.DataBean> lists;
    private Adapter_Template adapter;
    /**
     * Holds the index into lists of the highlighted template, or -1 while nothing has been chosen.
     */
    private int position = -1;

    @Override
    public int getContentLayoutId() {
        return R.layout.activity_temlate;
    }

    @Override
    public void init(Bundle savedInstanceState) {
        Toolbar toolbar = findViewById(R.id.toolBar);
        toolbar.setNavigationIcon(R.drawable.selector_press);
        toolbar.setTitle("");
        ((TextView) findViewById(R.id.title)).setText("选择短信模版");
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener((v) -> finish());
    }

    @Override
    public void doWork(Context context) {
        lists = new ArrayList<>();
        templateRecyclerview.setLayoutManager(new LinearLayoutManager(this));
        templateRecyclerview.setAdapter(adapter = new Adapter_Template(this, lists));
        setOnclick();
        NetWorkController.getTemplate(this);
    }

    private void setOnclick() {
        adapter.setOnItemClickListener((v, i) -> {
            // Tapping the already selected row does nothing. Otherwise, for example going from row
            // 0 to row 2, row 0 is reset to white, row 2 turns gray and position becomes 2; the
            // highlight is stored on the beans themselves.
            if (position != i) {
                if (position != -1) {
                    lists.get(position).setBackground(R.color.color_white);
                }
                lists.get(i).setBackground(R.color.bgGray);
                position = i;
                adapter.notifyDataSetChanged();
            }
        });
    }


    @OnClick(R.id.change_btn)
    public void onViewClicked() {
        // Confirming with no row chosen only shows a prompt and sends no request.
        if (position != -1) {
            showLoadingDialog();
            // The selected template's id is passed to MapUtils.updateUserMessage together with the
            // constant 3 to build the request parameters.
            NetWorkController.updateUserMessage(MapUtils.updateUserMessage(lists.get(position).getId(), 3), (baseBean) -> {
                cancelLoadingDialog();
                if (baseBean.isResult()) {
                    Intent intent = new Intent(this, MainActivity.class);
                    // The template contents are read when the callback runs, using the position
                    // held at that moment, and returned in the result intent.
                    intent.putExtra("content", lists.get(position).getContents());
                    setResult(RESULT_OK, intent);
                    finish();
                } else {
                    toast(baseBean.getMsg());
                }
            });
        } else {
            toast("请选择短信模版");
        }

    }

    @Override
    public void getJsonIbject(MessageTemplate messageTemplate) {
        // On a failed response the list is left unchanged and the server's message is shown
        // instead.
        if (messageTemplate.isResult()) {
            lists.addAll(messageTemplate.getData());
            adapter.notifyDataSetChanged();
        } else {
            toast(messageTemplate.getMsg());
        }
    }
}

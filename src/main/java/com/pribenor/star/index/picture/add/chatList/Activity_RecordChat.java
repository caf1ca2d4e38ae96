/*
 * Lets the user pick chat records in two steps inside one RecyclerView. doWork fills it with chat
 * rooms fetched by NetWorkController.getChatRecordList. Tapping a room fetches that room's records
 * with getChatRecord and replaces the adapter with Adapter_RecordChat, whose rows have checkboxes.
 * Tapping the title text turns the checked records into JSON with Gson and hands them back to the
 * calling activity as the "json" extra with RESULT_OK.
 */
package com.pribenor.star.index.picture.add.chatList;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;

import com.google.gson.Gson;
import com.pribenor.star.ChatRecordList;
import com.pribenor.star.NetWorkController;
import com.pribenor.star.R;
import com.pribenor.star.bean.ChatRecordGroup;
import com.pribenor.star.index.picture.add.Activity_AddPicture;
import com.pribenor.star.utils.base.BaseActivity;
import com.pribenor.star.utils.systemUtils.L;

import java.util.ArrayList;
import java.util.List;

public class Activity_RecordChat extends BaseActivity {

    /**
     * Shared by reference with the room adapter, so rows appear once the response is added and
     * notifyDataSetChanged runs.
     */
    private List<ChatRecordGroup.DataBean> listGroup;
    /**
     * Passed by reference to Adapter_RecordChat; records are appended to it and never cleared
     * here.
     */
    private List<ChatRecordList.DataBean> listRecord;
    @BindView(R.id.recyclerViewChatList)
    RecyclerView recyclerViewChatList;
    private Adapter_RecordCharGroup adapterRecordCharGroup;
    private Adapter_RecordChat adapterRecordChat;

    @Override
    public int getContentLayoutId() {
        return R.layout.activity_record_chat;
    }

    @Override
    public void init(Bundle savedInstanceState) {
        Toolbar toolbar = findViewById(R.id.toolBar);
        toolbar.setNavigationIcon(R.drawable.selector_press);
        toolbar.setTitle("");
        TextView title = findViewById(R.id.title);
        TextView titleText = findViewById(R.id.titleText);
        titleText.setVisibility(View.VISIBLE);
        title.setText("编辑聊天记录");
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(v -> finish());
        // The title text acts as the confirm button.
        titleText.setOnClickListener(v -> {
            try {
                // adapterRecordChat is still null until a chat room has been opened
                List<ChatRecordList.DataBean> listTemp = adapterRecordChat.getListTemp();
                Gson gson = new Gson();
                String s = gson.toJson(listTemp);
                L.out("---->" + s);
                Intent intent = new Intent(this, Activity_AddPicture.class);
                intent.putExtra("json", s);
                setResult(Activity.RESULT_OK, intent);
                finish();
            } catch (Exception e) {
                toast("你还未选择聊天记录");
            }
        });
    }

    @Override
    public void doWork(Context context) {
        listGroup = new ArrayList<>();
        listRecord = new ArrayList<>();
        recyclerViewChatList.setLayoutManager(new LinearLayoutManager(this));
        recyclerViewChatList.setAdapter(adapterRecordCharGroup = new Adapter_RecordCharGroup(this, listGroup));
        showLoadingDialog();
        // The loading dialog closes on success and on failure alike.
        NetWorkController.getChatRecordList(chatRecordGroup -> {
            cancelLoadingDialog();
            if (chatRecordGroup.isResult()) {
                listGroup.addAll(chatRecordGroup.getData());
                adapterRecordCharGroup.notifyDataSetChanged();
            } else {
                toast(chatRecordGroup.getMsg());
            }
        });

        // The position is the one the room adapter stored as the row's tag.
        adapterRecordCharGroup.setOnClickListener((v, position) -> {
            showLoadingDialog();
            NetWorkController.getChatRecord(listGroup.get(position).getGroupId(), chatRecordList -> {
                cancelLoadingDialog();
                if (chatRecordList.isResult()) {
                    listRecord.addAll(chatRecordList.getData());
                    // Swapping the adapter replaces the room list on screen, and the new adapter
                    // starts with no checked records.
                    recyclerViewChatList.setAdapter(adapterRecordChat = new Adapter_RecordChat(this, listRecord));
                } else {
                    toast("该聊天室没有聊天记录");
                }
            });
        });
    }
}

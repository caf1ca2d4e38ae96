/*
 * Shows a group chat screen whose toolbar title is read from Utils.getChatTitle on every resume.
 * It registers itself in Utils while alive, and in onDestroy it unregisters and clears the stored
 * random value. The right toolbar icon opens Activity_ChatRoomDetails.
 */
package com.pribenor.star.index.chat;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.pribenor.star.R;
import com.pribenor.star.utils.Utils;
import com.pribenor.star.utils.base.BaseActivity;

public class Activity_ChatRoom extends BaseActivity {

    private TextView title;


    @Override
    public int getContentLayoutId() {
        return R.layout.activity_chat_room;
    }

    @Override
    public void init(Bundle savedInstanceState) {
        Toolbar toolbar = findViewById(R.id.toolBar);
        toolbar.setNavigationIcon(R.drawable.selector_press);
        toolbar.setTitle("");
        title = findViewById(R.id.title);
        ImageView imageViewRight = findViewById(R.id.titleImage);
        imageViewRight.setVisibility(View.VISIBLE);
        imageViewRight.setImageDrawable(ContextCompat.getDrawable(this,R.mipmap.icon_char_more));
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(v -> finish());
        // Opens the details screen for the current chat.
        imageViewRight.setOnClickListener(v -> startActivity(new Intent(this,Activity_ChatRoomDetails.class)));

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Read here rather than in init, so a title changed in Utils while the details screen was
        // open shows on return.
        title.setText(Utils.getChatTitle());
    }

    @Override
    public void doWork(Context context) {
        Utils.setActivity_chatRoom(this);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cleared so Utils keeps no reference to this activity after it is destroyed.
        Utils.setActivity_chatRoom(null);
        Utils.setRandom(null);
    }
}

/*
 * Shows two lists of chat groups, the ones the user created and the ones the user joined, both
 * filled from one group-list request whose answer arrives in getJsonIbject. It also loads every
 * chat user's name and avatar into the RongIM user cache. Tapping a row stores that group's icon,
 * id and title in Utils and opens a group chat. The imageJoin button sends a typed group code as a
 * join request and reloads the lists on success. The public static flags changeChat and
 * changeOrtherChat are read and cleared in onResume, either to patch the tapped own group from
 * Utils or to reload everything.
 */
package com.pribenor.star.index.chat;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.pribenor.star.NetWorkController;
import com.pribenor.star.R;
import com.pribenor.star.bean.ChatGroup;
import com.pribenor.star.utils.MapUtils;
import com.pribenor.star.utils.Utils;
import com.pribenor.star.utils.base.BaseActivity;
import com.pribenor.star.utils.glide.GlideApp;
import com.pribenor.star.utils.retrofit.GetJsonObject;
import com.pribenor.star.utils.retrofit.Reception;
import com.pribenor.star.utils.rongyun.RongYunUtils;

import io.rong.imkit.RongIM;
import io.rong.imlib.model.UserInfo;

import java.util.ArrayList;
import java.util.List;

public class Activity_ChatList extends BaseActivity implements GetJsonObject<ChatGroup> {

    @BindView(R.id.imageJoin)
    ImageView imageJoin;
    private ImageView imageView;
    private TextView textView;
    private RecyclerView recyclerView, recyclerViewMy;
    private Adapter_ChatList adapterJoin;
    private Adapter_MyChatList adapterSelf;
    private List<ChatGroup.DataBean.JoinGroupListBean> listJoin;
    private List<ChatGroup.DataBean.SelfGroupListBean> listSelf;
    /**
     * Index of the last tapped row in the own-group list. It stays -1 until a row is tapped, so
     * onResume skips patching.
     */
    private int listSelfPosition = -1;

    /**
     * Public static so another screen can raise it. onResume then copies the current Utils chat
     * title and icon into the row at listSelfPosition.
     */
    public static boolean changeChat = false;//判断名字是否改变
    /**
     * When raised, onResume reloads the whole group list instead of patching one row.
     */
    public static boolean changeOrtherChat = false;//判断名字是否改变

    @Override
    public int getContentLayoutId() {
        return R.layout.activity_char_list;
    }

    @Override
    public void init(Bundle savedInstanceState) {
        Toolbar toolbar = findViewById(R.id.toolBar);
        toolbar.setNavigationIcon(R.drawable.selector_press);
        toolbar.setTitle("");
        ((TextView) findViewById(R.id.title)).setText("聊天室");
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(v -> finish());
        imageView = findViewById(R.id.imageChatRoom);
        textView = findViewById(R.id.textChatRoom);
        recyclerView = findViewById(R.id.recyclerView);
        recyclerViewMy = findViewById(R.id.recyclerViewMy);

    }

    @Override
    public void doWork(Context context) {

        // Both lists must exist before their adapters are attached, because getItemCount reads
        // them.
        listJoin = new ArrayList<>();
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapterJoin = new Adapter_ChatList());
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setHasFixedSize(true);

        listSelf = new ArrayList<>();
        recyclerViewMy.setLayoutManager(new LinearLayoutManager(this));
        recyclerViewMy.setAdapter(adapterSelf = new Adapter_MyChatList());
        recyclerViewMy.setNestedScrollingEnabled(false);
        recyclerViewMy.setHasFixedSize(true);

        // The answer is delivered to getJsonIbject, since this activity implements
        // GetJsonObject<ChatGroup>.
        NetWorkController.getChatGroupList(this);
        getAllUserMessage();
    }

    private void getAllUserMessage() {
        // For each user returned, builds a RongIM UserInfo from uid and name, plus an avatar URL
        // made by prefixing Reception.ip to the relative headImg path. It then refreshes the cache
        // so chat screens can show these names and avatars.
        NetWorkController.getChatUser(chatUser -> {
            // Leaves the cache untouched when the call reports failure or returns no user list.
            if (chatUser.isResult()&&chatUser.getData()!=null) {
                for (int i = 0; i < chatUser.getData().size(); i++) {
                    RongIM.getInstance().refreshUserInfoCache(new UserInfo(chatUser.getData().get(i).getUid(),
                            chatUser.getData().get(i).getName(), Uri.parse(Reception.ip+chatUser.getData().get(i).getHeadImg())));

                }
            }
        });
    }


    @OnClick({R.id.imageJoin})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.imageJoin:
                // The dialog is created up front so the button's lambda can dismiss it.
                AlertDialog alertDialog = new AlertDialog.Builder(this, R.style.dialog).create();
                View view1 = LayoutInflater.from(this).inflate(R.layout.dialog_edittext, null);
                EditText editText = (EditText) view1.findViewById(R.id.dialogEditText);
                Button button = (Button) view1.findViewById(R.id.dialogButton);
                button.setOnClickListener(v -> {
                    String text = editText.getText().toString();
                    // The typed text goes through MapUtils.joinGroup as the request parameters.
                    // The server's message is toasted either way, and only a successful join
                    // triggers a reload so the new group appears.
                    NetWorkController.chatGroup(MapUtils.joinGroup(text), baseBean -> {
                        toast(baseBean.getMsg());
                        if (baseBean.isResult())
                            NetWorkController.getChatGroupList(this);
                    });
                    // Runs right after the request is sent, so the dialog closes before the answer
                    // arrives.
                    alertDialog.dismiss();
                });
                alertDialog.setView(view1);
                alertDialog.show();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (changeChat) {
            // The flag is cleared first, so each raise patches the row once.
            changeChat = false;
            if (listSelfPosition != -1) {
                // Copies back the values left in Utils, which the row's tap handler first seeded
                // before the chat opened.
                listSelf.get(listSelfPosition).setGroupName(Utils.getChatTitle());
                listSelf.get(listSelfPosition).setImg(Utils.getChatIcon());
                adapterSelf.notifyDataSetChanged();
            }

        }
        if (changeOrtherChat) {
            changeOrtherChat = false;
            NetWorkController.getChatGroupList(this);
        }
    }

    @Override
    public void getJsonIbject(ChatGroup chatGroup) {
        // On success both lists are cleared and refilled, and a null sub-list leaves its section
        // empty rather than keeping old rows. On failure the lists are kept and the server message
        // is toasted.
        if (chatGroup.isResult()) {
            listSelf.clear();
            listJoin.clear();
            if (chatGroup.getData().getSelfGroupList() != null)
                listSelf.addAll(chatGroup.getData().getSelfGroupList());
            if (chatGroup.getData().getJoinGroupList() != null)
                listJoin.addAll(chatGroup.getData().getJoinGroupList());
            // A full refresh is used because every row may have been replaced.
            adapterSelf.notifyDataSetChanged();
            adapterJoin.notifyDataSetChanged();
        } else {
            toast(chatGroup.getMsg());
        }
    }

    /**
     * 加入的聊天室
     */
    class Adapter_ChatList extends RecyclerView.Adapter<Adapter_ChatList.ViewHolder> {

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ViewHolder(LayoutInflater.from(Activity_ChatList.this).inflate(R.layout.item_chat_room, parent, false));
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {

            // The image URL is Reception.ip followed by the item's relative img path, with
            // user_icon shown while it loads.
            holder.textChatRoom.setText(listJoin.get(position).getGroupName());
            GlideApp.with(Activity_ChatList.this)
                    .load(Reception.ip + listJoin.get(position).getImg())
                    .placeholder(R.mipmap.user_icon)
                    .into(holder.imageChatRoom);
            holder.linear.setOnClickListener(v -> {

                // Icon, id and title are stored in Utils before the chat opens so the chat screens
                // can read them. Joined groups open through RongYunUtils, not RongIM directly.
                Utils.setChatIcon(listJoin.get(position).getImg());
                Utils.setChatId(listJoin.get(position).getGroupId());
                Utils.setChatTitle(listJoin.get(position).getGroupName());
                RongYunUtils.getInstance().startGroupChat(Activity_ChatList.this, listJoin.get(position).getGroupId(), listJoin.get(position).getGroupName());
            });
        }

        @Override
        public int getItemCount() {
            return listJoin.size();
        }

        class ViewHolder extends RecyclerView.ViewHolder {

            private TextView textChatRoom;
            private ImageView imageChatRoom;
            private LinearLayout linear;

            public ViewHolder(View itemView) {
                super(itemView);
                textChatRoom = itemView.findViewById(R.id.textChatRoom);
                imageChatRoom = itemView.findViewById(R.id.imageChatRoom);
                linear = itemView.findViewById(R.id.linear);

            }
        }
    }

    /**
     * 我创建的聊天室
     */
    class Adapter_MyChatList extends RecyclerView.Adapter<Adapter_MyChatList.ViewHolder> {

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ViewHolder(LayoutInflater.from(Activity_ChatList.this).inflate(R.layout.item_chat_room, parent, false));
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {

            holder.textChatRoom.setText(listSelf.get(position).getGroupName());
            GlideApp.with(Activity_ChatList.this)
                    .load(Reception.ip + listSelf.get(position).getImg())
                    .placeholder(R.mipmap.user_icon)
                    .into(holder.imageChatRoom);
            holder.linear.setOnClickListener(v -> {
                // Remembers the opened row so onResume can patch it if changeChat is raised.
                listSelfPosition = position;
                Utils.setChatIcon(listSelf.get(position).getImg());
                Utils.setChatTitle(listSelf.get(position).getGroupName());
                Utils.setChatId(listSelf.get(position).getGroupId());
                // The random value is stored only for own groups, and Activity_ChatRoom clears it
                // in onDestroy.
                Utils.setRandom(listSelf.get(position).getRandom());
                RongIM.getInstance().startGroupChat(Activity_ChatList.this, listSelf.get(position).getGroupId(), listSelf.get(position).getGroupName());
            });
        }

        @Override
        public int getItemCount() {
            return listSelf.size();
        }

        class ViewHolder extends RecyclerView.ViewHolder {

            private TextView textChatRoom;
            private ImageView imageChatRoom;
            private LinearLayout linear;

            public ViewHolder(View itemView) {
                super(itemView);
                textChatRoom = itemView.findViewById(R.id.textChatRoom);
                imageChatRoom = itemView.findViewById(R.id.imageChatRoom);
                linear = itemView.findViewById(R.id.linear);

            }
        }
    }


}

package com.pribenor.star.index.chat;

import android.Manifest;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.OnClick;

import com.pribenor.star.NetWorkController;
import com.pribenor.star.R;
import com.pribenor.star.bean.ChatGroupDetails;
import com.pribenor.star.utils.MapUtils;
import com.pribenor.star.utils.Utils;
import com.pribenor.star.utils.base.BaseActivity;
import com.pribenor.star.utils.base.PermissonListener;
import com.pribenor.star.utils.glide.GlideApp;
import com.pribenor.star.utils.retrofit.GetJsonObject;
import com.pribenor.star.utils.retrofit.Reception;
import com.pribenor.star.utils.systemUtils.Tools;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Group details screen for the chat whose id, title, icon and random code are held in Utils. It
 * shows the member grid and lets the user rename the group, change its icon, share the code,
 * remove members or leave. Member data arrives through getJsonIbject.
 */
public class Activity_ChatRoomDetails extends BaseActivity implements GetJsonObject<ChatGroupDetails> {

    @BindView(R.id.chatIcon)
    ImageView chatIcon;
    @BindView(R.id.chatName)
    TextView chatName;
    @BindView(R.id.linear2)
    LinearLayout linear2;
    @BindView(R.id.chatRandom)
    TextView chatRandom;
    @BindView(R.id.linear1)
    LinearLayout linear1;
    @BindView(R.id.recyclerView)
    RecyclerView recyclerView;
    @BindView(R.id.btn)
    Button btn;

    /**
     * Backs the member grid. It is created in doWork, appended to by getJsonIbject and shrunk by
     * member removal.
     */
    private List<ChatGroupDetails.DataBean> lists;
    private Adapter_ChatRoomDetails adapter;

    @Override
    public int getContentLayoutId() {
        return R.layout.activity_chatroom_details;
    }

    @Override
    public void init(Bundle savedInstanceState) {
        Toolbar toolbar = findViewById(R.id.toolBar);
        toolbar.setNavigationIcon(R.drawable.selector_press);
        toolbar.setTitle("");
        TextView title = findViewById(R.id.title);
        title.setText("群详情");

        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener((view) -> finish());

        // The stored icon path is relative, so the server host is prefixed. The placeholder shows
        // until the load finishes, and stays if it fails.
        GlideApp.with(this).load(Reception.ip + Utils.getChatIcon()).placeholder(R.mipmap.user_icon).into(chatIcon);

        chatName.setText(Utils.getChatTitle());

        chatRandom.setText(Utils.getRandom());
    }

    @Override
    public void doWork(Context context) {
        // The list must exist before the adapter is attached, because getItemCount reads it as
        // soon as the RecyclerView lays out.
        lists = new ArrayList<>();
        recyclerView.setLayoutManager(new GridLayoutManager(this, 5));
        recyclerView.setAdapter(adapter = new Adapter_ChatRoomDetails());
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setHasFixedSize(true);

        // The request starts only after the adapter is attached, so the callback can add to lists
        // and notify straight away.
        NetWorkController.getChatGroupDetails(Utils.getChatId(), this);
    }

    @OnClick({R.id.linear1, R.id.linear2, R.id.linear3, R.id.btn})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.linear1:
                // The camera dialog needs both camera and storage permission. If either is
                // refused, nothing happens, because onFature is empty. The chosen or captured
                // image returns through onActivityResult with code 1000 or 1001.
                requestPermission(new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE}, new PermissonListener() {
                    @Override
                    public void onGranted() {
                        Tools.showCameraDialog(Activity_ChatRoomDetails.this);
                    }

                    @Override
                    public void onFature(List<String> permissonList) {

                    }
                });
                break;
            case R.id.linear2:
                View v = LayoutInflater.from(this).inflate(R.layout.dialog_edittext_only, null);
                TextInputLayout textInputLayout = v.findViewById(R.id.textInputLayout);
                EditText editText = v.findViewById(R.id.editText);
                // The current title fills both the hint and the text, so the user edits the
                // existing name.
                textInputLayout.setHint(Utils.getChatTitle());
                editText.setText(Utils.getChatTitle());

                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle("修改群昵称");
                builder.setView(v);
                builder.setNegativeButton("取消", null);
                builder.setPositiveButton("确定", (dialogInterface, i) -> {
                    String name = editText.getText().toString();
                    // Empty input is rejected here and no request is sent.
                    if (!TextUtils.isEmpty(name)) {
                        // Mode "1" sends a name change. uploadIcon uses the same call with "2" for
                        // the icon path.
                        NetWorkController.chatGroup(MapUtils.updateGroup(Utils.getChatId(), name, "1"), baseBean -> {
                            toast(baseBean.getMsg());
                            if (baseBean.isResult()) {
                                // Tells Activity_ChatList this chat changed. The title shown here
                                // and in Utils changes only after the server confirms.
                                Activity_ChatList.changeChat = true;

                                chatName.setText(name);
                                Utils.setChatTitle(name);
                            }
                        });
                    } else {
                        toast("请输入修改之后的群昵称");
                    }
                });
                builder.create().show();

                break;
            case R.id.linear3:
                showShareRandomDialog();
                break;
            case R.id.btn:
                // Leaving uses the current user's id. On success this screen closes, and so does
                // the chat room screen if Utils still holds it.
                NetWorkController.chatGroup(MapUtils.quitGroup(Utils.getUserId(), Utils.getChatId()), baseBean -> {
                    toast(baseBean.getMsg());

                    if (baseBean.isResult()) {
                        Activity_ChatList.changeOrtherChat = true;
                        finish();

                        if (Utils.getActivity_chatRoom() != null) {
                            Utils.getActivity_chatRoom().finish();
                        }
                    }
                });
                break;
        }
    }

    private void showShareRandomDialog() {
        // Nothing is shown when there is no random code.
        if (!TextUtils.isEmpty(Utils.getRandom())) {
            android.support.v7.app.AlertDialog alertDialog = new android.support.v7.app.AlertDialog.Builder(this, R.style.dialog).create();
            View view = LayoutInflater.from(this).inflate(R.layout.dialog_edittext, null);
            EditText editText = view.findViewById(R.id.dialogEditText);
            editText.setText(Utils.getRandom());
            // Disabled so the code cannot be edited, but getText still reads it for share and
            // copy.
            editText.setEnabled(false);
            Button button = view.findViewById(R.id.dialogButton);
            Button copyButton = view.findViewById(R.id.copyButton);
            copyButton.setVisibility(View.VISIBLE);
            button.setText("分享给TA");
            button.setOnClickListener((v) -> {
                String txt = editText.getText().toString();
                Tools.showSystemShare(this, txt);
                alertDialog.dismiss();
            });
            copyButton.setOnClickListener(v -> {
                String txt = editText.getText().toString();
                ClipboardManager cm = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                ClipData mClipData = ClipData.newPlainText("Label", txt);
                // getSystemService can return null, in which case the copy reports failure instead
                // of crashing.
                if (cm != null) {
                    cm.setPrimaryClip(mClipData);
                    Toast.makeText(this, "复制成功，可以发给朋友们了。", Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(this, "复制失败。", Toast.LENGTH_LONG).show();
                }
            });
            alertDialog.setView(view);
            alertDialog.show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only successful results are handled, so a cancelled pick or capture does nothing.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case Tools.REQUEST_ALBUM://获取图片成功
                    Uri uri = data.getData();
                    File file = Tools.getPictureFile(this, uri);
                    uploadIcon(file);
                    break;
                // This branch does not read the intent; the captured file comes from Tools.
                case Tools.REQUEST_CAMERA:
                    uploadIcon(Tools.getCaremaFile());
                    break;
            }
        }
    }

    /**
     * Two steps: upload the file, then save the returned path (bean.getMsg()) as the group icon
     * with mode "2". The loading dialog is cancelled on every outcome. On success the local file
     * is shown, with no reload from the server.
     */
    private void uploadIcon(File file) {
        showLoadingDialog();
        NetWorkController.upload(file, bean -> {
            if (bean.isResult()) {
                NetWorkController.chatGroup(MapUtils.updateGroup(Utils.getChatId(), bean.getMsg(), "2"), baseBean -> {
                    cancelLoadingDialog();
                    if (baseBean.isResult()) {
                        Activity_ChatList.changeChat = true;
                        Utils.setChatIcon(bean.getMsg());
                        GlideApp.with(this).load(file).placeholder(R.mipmap.user_icon).into(chatIcon);
                    } else {
                        toast(baseBean.getMsg());
                    }
                });
            } else {
                cancelLoadingDialog();
                toast(bean.getMsg());
            }
        });
    }

    @Override
    public void getJsonIbject(ChatGroupDetails chatGroupDetails) {
        if (chatGroupDetails.isResult()) {
            lists.addAll(chatGroupDetails.getData());
            adapter.notifyDataSetChanged();
        } else {
            toast(chatGroupDetails.getMsg());
        }
    }

    /**
     * Member grid adapter. A long press on a member who is not the owner offers removal.
     */
    private class Adapter_ChatRoomDetails extends RecyclerView.Adapter<Adapter_ChatRoomDetails.ViewHolder> implements View.OnLongClickListener {

        /**
         * Called when RecyclerView needs a new {@link ViewHolder} of the given type to represent
         * an item.
         * <p>
         * This new ViewHolder should be constructed with a new View that can represent the items
         * of the given type. You can either create a new View manually or inflate it from an XML
         * layout file.
         * <p>
         * The new ViewHolder will be used to display items of the adapter using
         * {@link #onBindViewHolder(ViewHolder, int, List)}. Since it will be re-used to display
         * different items in the data set, it is a good idea to cache references to sub views of
         * the View to avoid unnecessary {@link View#findViewById(int)} calls.
         *
         * @param parent   The ViewGroup into which the new View will be added after it is bound to
         *                 an adapter position.
         * @param viewType The view type of the new View.
         * @return A new ViewHolder that holds a View of the given view type.
         * @see #getItemViewType(int)
         * @see #onBindViewHolder(ViewHolder, int)
         */
        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            ViewHolder viewHolder = new ViewHolder(LayoutInflater.from(Activity_ChatRoomDetails.this).inflate(R.layout.item_chatroom_details, parent, false));
            viewHolder.linear.setOnLongClickListener(this);
            return viewHolder;
        }

        /**
         * Called by RecyclerView to display the data at the specified position. This method should
         * update the contents of the {@link ViewHolder#itemView} to reflect the item at the given
         * position.
         * <p>
         * Note that unlike {@link ListView}, RecyclerView will not call this method
         * again if the position of the item changes in the data set unless the item itself is
         * invalidated or the new position cannot be determined. For this reason, you should only
         * use the <code>position</code> parameter while acquiring the related data item inside
         * this method and should not keep a copy of it. If you need the position of an item later
         * on (e.g. in a click listener), use {@link ViewHolder#getAdapterPosition()} which will
         * have the updated adapter position.
         * <p>
         * Override {@link #onBindViewHolder(ViewHolder, int, List)} instead if Adapter can
         * handle efficient partial bind.
         *
         * @param holder   The ViewHolder which should be updated to represent the contents of the
         *                 item at the given position in the data set.
         * @param position The position of the item within the adapter's data set.
         */
        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            holder.textView.setText(lists.get(position).getUserName());
            GlideApp.with(Activity_ChatRoomDetails.this).load(Reception.ip + lists.get(position).getHeadImg()).placeholder(R.mipmap.user_icon).into(holder.imageView);
            // The position is kept as a tag so onLongClick can find the member.
            holder.linear.setTag(position);
        }

        /**
         * Returns the total number of items in the data set held by the adapter.
         *
         * @return The total number of items in this adapter.
         */
        @Override
        public int getItemCount() {
            return lists.size();
        }

        @Override
        public boolean onLongClick(View v) {
            // If reading or parsing the owner flag throws, the member is treated as not the owner
            // and can be removed.
            int position = (int) v.getTag();
            boolean isOwner = false;

            try {
                isOwner = Boolean.parseBoolean(lists.get(position).getOwner());
            } catch (Exception e) {
            }

            if (!isOwner) {
                showDeleteDialog(position);
            }
            // Always consumes the long press, even for the owner, so no click follows it.
            return true;
        }

        private void showDeleteDialog(int p) {
            AlertDialog.Builder builder = new AlertDialog.Builder(Activity_ChatRoomDetails.this);
            builder.setTitle("提示！");
            builder.setMessage("确定要删除该群成员吗");
            builder.setNegativeButton("取消", null);
            builder.setPositiveButton("确定", (dialogInterface, i) -> {
                // Removal sends quitGroup with the member's uid, the same call used to leave the
                // group. The member itself is removed on success, as other rows may move first.
                ChatGroupDetails.DataBean member = lists.get(p);
                NetWorkController.chatGroup(MapUtils.quitGroup(member.getUid(), Utils.getChatId()), baseBean -> {
                    toast(baseBean.getMsg());

                    if (baseBean.isResult()) {
                        lists.remove(member);
                        notifyDataSetChanged();
                    }
                });
            });
            builder.create().show();
        }

        public class ViewHolder extends RecyclerView.ViewHolder {
            private TextView textView;
            private ImageView imageView;
            private LinearLayout linear;

            public ViewHolder(View itemView) {
                super(itemView);
                textView = itemView.findViewById(R.id.name);
                imageView = itemView.findViewById(R.id.icon);
                linear = itemView.findViewById(R.id.linear);
            }
        }
    }
}

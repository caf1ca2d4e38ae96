/*
 * Shows the user's profile, message template and protector list, and acts on them. init requests
 * the profile, and getJsonIbject fills the avatar, name and template text and stores the user id
 * and phone in Utils. doWork builds the protector list, whose single ArrayList is shared with the
 * adapter and changed in place by the load, toggle and delete callbacks. Clicks open the notices,
 * settings, nickname, template and add-protector screens or the camera dialog, and
 * onActivityResult applies each screen's result by its request code. A sliding hint image invites
 * adding a protector until the list first holds an entry, and that state is kept in the
 * SHOWADDNOTICES preference.
 */
package com.pribenor.star.setting;

import android.Manifest;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.pribenor.star.NetWorkController;
import com.pribenor.star.R;
import com.pribenor.star.bean.Protector;
import com.pribenor.star.bean.UserMessage;
import com.pribenor.star.setting.notices.Activity_Notices;
import com.pribenor.star.setting.protectMan.Activity_AddProtectMan;
import com.pribenor.star.setting.setting.Activity_Setting;
import com.pribenor.star.setting.template.Activity_Template;
import com.pribenor.star.utils.MapUtils;
import com.pribenor.star.utils.Utils;
import com.pribenor.star.utils.base.BaseFragment;
import com.pribenor.star.utils.base.PermissonListener;
import com.pribenor.star.utils.glide.GlideApp;
import com.pribenor.star.utils.retrofit.GetJsonObject;
import com.pribenor.star.utils.retrofit.Reception;
import com.pribenor.star.utils.systemUtils.Tools;
import com.pribenor.star.utils.view.CircleImage;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class Fragment_Setting extends BaseFragment implements GetJsonObject<UserMessage> {

    @BindView(R.id.messageImage)
    ImageView messageImage;
    @BindView(R.id.settingImage)
    ImageView settingImage;
    @BindView(R.id.iconImage)
    CircleImage iconImage;
    @BindView(R.id.nameText)
    TextView nameText;
    @BindView(R.id.textMessage)
    TextView textMessage;


    @BindView(R.id.chooseMessage)
    ImageView chooseMessage;
    @BindView(R.id.addPreotector)
    ImageView addPreotector;

    @BindView(R.id.addPreotectorNotices)
    ImageView addPreotectorNotices;


    @BindView(R.id.recyclervireProtector)
    RecyclerView recyclervireProtector;

    /**
     * These request codes share the switch in onActivityResult with Tools.REQUEST_ALBUM and
     * Tools.REQUEST_CAMERA, so no two of them may be equal.
     */
    private static final int USERNAME = 1;
    private static final int TEMPLATE = 2;
    private static final int PROTEXTOR = 3;

    private List<Protector.DataBean> lists;
    private Adapter_Protector adapter;

    /**
     * Mirrors the SHOWADDNOTICES preference; once true, getProtector no longer touches the hint.
     */
    private boolean addNoticesHidden;
    private ObjectAnimator objectAnimator;

    /**
     * Static, so all instances share it. It starts true, onResume clears it and reloads the
     * profile, and onDestroy sets it back, so a new instance reloads on its first resume; any code
     * can also set it true to force a reload.
     */
    public static boolean refresh = true;

    @Override
    public int getContentLayoutId() {
        return R.layout.fragment_setting;
    }

    @Override
    public void init(Bundle savedInstanceState, View view) {
        // The reply arrives in getJsonIbject, which is this fragment's GetJsonObject callback.
        NetWorkController.getUserMessage(this);
    }

    /**
     * The hint image slides between -20 and 20 px on the X axis. Each 700 ms cycle goes -20 → 20 →
     * -20 and repeats until the view is hidden; a new start replaces the running one.
     */
    private void showAddNotices() {
        addNoticesHidden = sharepreferences.getBoolean(Utils.SHOWADDNOTICES);
        if (!addNoticesHidden) {
            addPreotectorNotices.setVisibility(View.VISIBLE);
            // Cancels the previous animator so repeated calls, such as a reload and then a delete,
            // never leave two animations driving the same view.
            if (objectAnimator != null) {
                objectAnimator.cancel();
            }
            objectAnimator = ObjectAnimator.ofFloat(addPreotectorNotices, "translationX", -20, 20, -20);//提示图标左右来回平移20，一直重复
            objectAnimator.setDuration(700);
            objectAnimator.setRepeatCount(ObjectAnimator.INFINITE);//无限重复
            objectAnimator.start();
        }
    }

    @Override
    public void doWork(Context context) {

        setRecyclervireProtector();
    }


    @Override
    public void onResume() {
        super.onResume();

        // Clearing the flag before the request means only the first resume after it is set
        // triggers a reload.
        if (refresh) {
            refresh = false;
            NetWorkController.getUserMessage(this);
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Resets the shared flag so the next instance of this fragment reloads the profile on
        // resume.
        refresh = true;
        if (objectAnimator != null) {
            objectAnimator.cancel();
        }

    }

    private void setRecyclervireProtector() {
        // The list is created once and handed to the adapter; later code only clears, fills or
        // removes from it, and assigning a new list would leave the adapter showing the old one.
        lists = new ArrayList<>();
        recyclervireProtector.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclervireProtector.setAdapter(adapter = new Adapter_Protector(getContext(), lists));
        recyclervireProtector.setHasFixedSize(true);
        recyclervireProtector.setNestedScrollingEnabled(false);
        // Both listeners must be set on the adapter before any rows can be clicked, so they are
        // installed ahead of the first load.
        setImageLongClick();
        setImageClick();
        getProtector();
    }

    @OnClick({R.id.addPreotector, R.id.chooseMessage, R.id.messageImage, R.id.settingImage, R.id.iconImage, R.id.nameText})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.messageImage:
                startActivity(new Intent(getContext(), Activity_Notices.class));
                break;
            case R.id.settingImage:
                startActivity(new Intent(getContext(), Activity_Setting.class));
                break;
            case R.id.iconImage:
                requestPermission(new String[]{
                        Manifest.permission.CAMERA,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE
                }, new PermissonListener() {
                    @Override
                    public void onGranted() {
                        Tools.showCameraDialog(getActivity());
                    }

                    @Override
                    public void onFature(List<String> permissonList) {

                    }
                });
                break;
            case R.id.nameText:
                startActivityForResult(new Intent(getContext(), Activity_UserName.class)
                        .putExtra("name", nameText.getText().toString()), USERNAME);
                break;
            case R.id.chooseMessage:
                startActivityForResult(new Intent(getContext(), Activity_Template.class), TEMPLATE);
                break;
            case R.id.addPreotector:
                // The limit of ten matches the adapter's row cap, so no protector is added that
                // could not be shown.
                if (lists != null && lists.size() >= 10) {
                    toast("保护人超过限制人数。");
                } else {
                    requestPermission(new String[]{
                            Manifest.permission.READ_CONTACTS
                    }, new PermissonListener() {
                        @Override
                        public void onGranted() {
                            startActivityForResult(new Intent(getContext(), Activity_AddProtectMan.class), PROTEXTOR);
                        }

                        @Override
                        public void onFature(List<String> permissonList) {

                        }
                    });
                }
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only successful results are handled, and each branch reads from data, which those
        // screens supply with RESULT_OK.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case USERNAME:
                    nameText.setText(data.getStringExtra("name"));
                    break;
                case TEMPLATE:
                    //显示模版信息
                    textMessage.setText(data.getStringExtra("content"));
                    break;
                case PROTEXTOR:
                    getProtector();
                    break;
                // The album returns a content Uri that Tools turns into a File; the camera branch
                // instead uploads the file Tools prepared for the capture.
                case Tools.REQUEST_ALBUM:
                    Uri uri = data.getData();
                    File file = Tools.getPictureFile(getActivity(), uri);
                    uploadIcon(file);
                    break;
                case Tools.REQUEST_CAMERA:

                    uploadIcon(Tools.getCaremaFile());
                    return;
            }
        }


    }

    /**
     * Uploads in two steps: the file goes up first, the server's message is used as the stored
     * image path in a profile update with type code 1, and only then is the avatar reloaded. The
     * loading dialog is cancelled on every path, and on success Glide shows the local file rather
     * than fetching the new one.
     */
    private void uploadIcon(File file) {
        showLoadingDialog();
        NetWorkController.upload(file, iconBaseBean -> {
            if (iconBaseBean.isResult()) {
                NetWorkController.updateUserMessage(MapUtils.updateUserMessage(iconBaseBean.getMsg(), 1), baseBean -> {
                    cancelLoadingDialog();
                    if (baseBean.isResult()) {
                        GlideApp.with(Fragment_Setting.this).load(file).
                                placeholder(R.mipmap.user_icon).into(iconImage);
                    } else {
                        toast(baseBean.getMsg());
                    }
                });
            } else {
                cancelLoadingDialog();
                toast(iconBaseBean.getMsg());
            }
        });
    }

    @Override
    public void getJsonIbject(UserMessage userMessage) {
        if (userMessage.isResult()) {
            Utils.setUserId(userMessage.getData().getUid());
            Utils.setPhone(userMessage.getData().getUserPhone());
            // The head image field holds a path that is appended to Reception.ip to form the
            // address Glide loads.
            GlideApp.with(this).load(Reception.ip + userMessage.getData().getHeadImg()).
                    placeholder(R.mipmap.user_icon).into(iconImage);

            if (!TextUtils.isEmpty(userMessage.getData().getName())) {
                nameText.setText(userMessage.getData().getName());
            }else{
                nameText.setText("暂无昵称");
            }

            if (!TextUtils.isEmpty(userMessage.getData().getSmsMessage())) {
                textMessage.setText(userMessage.getData().getSmsMessage());
            }
        } else {
            // Failures whose message equals the literal compared here produce no toast; every
            // other failure message is shown.
            if (!userMessage.getMsg().equals("登录失败")) {
                toast(userMessage.getMsg());
            }

        }
    }

    /**
     * Replaces the list contents with the server's protectors and refreshes the adapter. While the
     * hint is still active, a non-empty result hides it for good and stores that, and an empty
     * result stores false and starts the hint. For example, 0 protectors shows the sliding hint,
     * and after one is added this reload hides it permanently.
     */
    private void getProtector() {
        NetWorkController.getProtector(protector -> {
            lists.clear();
            if (protector.getData() != null && protector.getData().size() > 0) {
                lists.addAll(protector.getData());
            }
            adapter.notifyDataSetChanged();
            if (!addNoticesHidden) {
                if (lists.size() > 0) {
                    addNoticesHidden = true;
                    addPreotectorNotices.setVisibility(View.GONE);
                    if (objectAnimator != null) {
                        objectAnimator.cancel();
                    }
                    sharepreferences.putBoolean(Utils.SHOWADDNOTICES, true);
                    sharepreferences.apply();
                } else {
                    sharepreferences.putBoolean(Utils.SHOWADDNOTICES, false);
                    sharepreferences.apply();
                    showAddNotices();
                }
            }
        });
    }

    private void setImageClick() {
        adapter.setOnImageClickListener((view, position) -> {
            showLoadingDialog();
            // The position was captured at click time; on success the state flips between "1" and
            // "0" locally, and the reload that follows replaces the list with the server's data.
            NetWorkController.openProtector(lists.get(position).getId(), baseBean -> {
                cancelLoadingDialog();
                if (baseBean.isResult()) {
                    if (lists.get(position).getState().equals("1")) {
                        lists.get(position).setState("0");
                    } else {
                        lists.get(position).setState("1");
                    }

                    getProtector();
                } else {
                    toast(baseBean.getMsg());
                }
            });
        });
    }

    private void setImageLongClick() {
        // Deleting needs a confirmation dialog; the success callback removes the row by index
        // locally instead of reloading the list.
        adapter.setOnImageLongClickListener((view, position) -> {
            AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
            builder.setTitle("提示！");
            builder.setMessage("确定要删除" + lists.get(position).getName() + "这位保护人吗？");
            builder.setNegativeButton("取消", null);
            builder.setPositiveButton("确定", (dialog, which) -> {
                showLoadingDialog();
                NetWorkController.deleteProtector(lists.get(position).getId(), baseBean -> {
                    cancelLoadingDialog();
                    if (baseBean.isResult()) {
                        lists.remove(position);
                        adapter.notifyDataSetChanged();
                        // Removing the last protector resets the hint flag, so the sliding hint
                        // appears again when the list is empty.
                        if (lists.size() == 0) {
                            sharepreferences.putBoolean(Utils.SHOWADDNOTICES, false);
                            sharepreferences.apply();
                            showAddNotices();
                        }
                    } else {
                        toast(baseBean.getMsg());
                    }
                });


            });
            builder.create().show();
        });
    }
}

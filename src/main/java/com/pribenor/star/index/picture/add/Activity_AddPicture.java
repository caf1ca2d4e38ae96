/*
 * Builds or edits a souvenir book made of a title, a cover image, optional music and an ordered
 * list of content blocks that Adapter_AddPicture displays. Blocks are text (category "1"),
 * uploaded images ("2") or chat records ("3"). Each block is produced by another screen or by the
 * album picker, then inserted at the index held in position. When the activity is started with
 * type "update", init requests the saved book and getJsonIbject fills the fields and the list from
 * the reply. Tapping titleText serializes everything into a JsonAddPicture with Gson and sends it
 * as a create or an update, then sets Activity_Picture's refresh flag and closes.
 */
package com.pribenor.star.index.picture.add;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.google.gson.Gson;
import com.pribenor.star.NetWorkController;
import com.pribenor.star.R;
import com.pribenor.star.bean.JsonAddPicture;
import com.pribenor.star.bean.SouvenirBookAll;
import com.pribenor.star.index.picture.Activity_Picture;
import com.pribenor.star.index.picture.add.chatList.Activity_RecordChat;
import com.pribenor.star.index.picture.add.music.Activity_AddMusic;
import com.pribenor.star.index.picture.add.text.Activity_AddText;
import com.pribenor.star.utils.MapUtils;
import com.pribenor.star.utils.Utils;
import com.pribenor.star.utils.base.BaseActivity;
import com.pribenor.star.utils.base.PermissonListener;
import com.pribenor.star.utils.glide.GlideApp;
import com.pribenor.star.utils.retrofit.GetJsonObject;
import com.pribenor.star.utils.retrofit.Reception;
import com.pribenor.star.utils.systemUtils.L;
import com.pribenor.star.utils.systemUtils.Tools;
import com.yanzhenjie.album.Album;
import com.yanzhenjie.album.AlbumFile;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class Activity_AddPicture extends BaseActivity implements GetJsonObject<SouvenirBookAll> {

    /**
     * Request codes for the child screens. onActivityResult matches them in the same switch as
     * Tools.REQUEST_ALBUM and Tools.REQUEST_CAMERA, so all of these values must be distinct case
     * labels.
     */
    private static final int REQUEST_TEXT = 0;
    private static final int REQUEST_IMAGES = 1;
    private static final int REQUEST_CHATS = 2;
    private static final int REQUEST_MUSIC = 3;
    /**
     * The adapter receives this same list instance, so every add or remove on lists appears in the
     * RecyclerView once notifyDataSetChanged is called.
     */
    private Adapter_AddPicture adapter;
    private List<JsonAddPicture.DetailBean> lists;

    @BindView(R.id.titleText)
    TextView titleText;
    @BindView(R.id.scrollView)
    ScrollView scrollView;
    @BindView(R.id.addPictureImage)
    ImageView addPictureImage;
    @BindView(R.id.addPictureTitle)
    TextView addPictureTitle;
    @BindView(R.id.addText)
    ImageView addText;
    @BindView(R.id.addImage)
    ImageView addImage;
    @BindView(R.id.addChat)
    ImageView addChat;
    @BindView(R.id.textMusic)
    TextView textMusic;
    @BindView(R.id.buttonAddMusic)
    Button buttonAddMusic;
    @BindView(R.id.recyclerView)
    RecyclerView recyclerView;
    @BindView(R.id.buttonEditPhoto)
    Button buttonEditPhoto;
    private ArrayList<AlbumFile> mAlbumFiles;
    private File[] files;
    /**
     * "update" selects edit mode. Any other value, including a missing extra turned into "", means
     * create.
     */
    private String type = "";
    /**
     * Replaced with the string form of the loaded book's id, and sent only by updatePicture.
     */
    private String id = "0";
    /**
     * Path returned by the cover upload or by the loaded book; it is sent as the cover and
     * prefixed with Reception.ip only for display.
     */
    private String img = "";
    private String music = "";
    private String musicName = "";
    /**
     * Must be non-empty before saving; it is set by the title dialog or by the loaded book.
     */
    private String titils = "";
    private String address="";
    /**
     * Ids of removed saved blocks, each followed by a comma; for example, removing blocks 7 and 9
     * gives "7,9,".
     */
    private String deleteId="";

    @Override
    public int getContentLayoutId() {
        return R.layout.activity_picture_add;
    }

    @Override
    public void init(Bundle savedInstanceState) {
        Toolbar toolbar = findViewById(R.id.toolBar);
        toolbar.setNavigationIcon(R.drawable.selector_press);
        toolbar.setTitle("");
        TextView title = findViewById(R.id.title);
        titleText.setVisibility(View.VISIBLE);
        title.setText("编辑");
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(v -> finish());

        // getStringExtra returns null when the extra is absent, and defaulting to "" keeps the
        // equals calls below from throwing.
        type = getIntent().getStringExtra("type") == null ? "" : getIntent().getStringExtra("type");
        id = getIntent().getStringExtra("id");
        if (type.equals("update")) {
            showLoadingDialog();
            // The loading dialog shown here is closed in getJsonIbject, which receives the reply
            // because this activity is the GetJsonObject callback.
            NetWorkController.getSouvenirBookAll(id, this);
        }

    }

    @Override
    public void doWork(Context context) {
        lists = new ArrayList<>();
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter = new Adapter_AddPicture(this, lists));
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setHasFixedSize(true);

        // Must run after the adapter is created, because it registers the row listeners on that
        // adapter.
        setRecyclerView();

    }

    /**
     * Index where the next new block is inserted, where -1 means no insertion is pending. Header
     * buttons set it to lists.size() to append, row buttons set it to that row's index, and each
     * successful insertion resets it.
     */
    private int position = -1;

    @OnClick({R.id.addText, R.id.addImage, R.id.addChat, R.id.titleText, R.id.addPictureTitle, R.id.buttonAddMusic,R.id.buttonEditPhoto})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.titleText:
                // Saving is refused until a title exists, but the content list may be empty.
                if (TextUtils.isEmpty(titils)) {
                    toast("请给您的纪念册添加标题");
                } else {
                    if (type.equals("update")) {
                        updatePicture();
                    } else {
                        addPicture();
                    }
                }
                break;
            case R.id.addText:
                // With 3 blocks this is 3, so the new block is appended after the last one.
                position = lists.size();
                startActivityForResult(new Intent(Activity_AddPicture.this, Activity_AddText.class), REQUEST_TEXT);
                break;
            case R.id.addImage:
                position = lists.size();
                choosePicture();
                break;
            case R.id.addChat:
                position = lists.size();
                startActivityForResult(new Intent(Activity_AddPicture.this, Activity_RecordChat.class), REQUEST_CHATS);
                break;
            case R.id.addPictureTitle:
                showEditTitleDialog();
                break;
            case R.id.buttonAddMusic:
                startActivityForResult(new Intent(Activity_AddPicture.this, Activity_AddMusic.class), REQUEST_MUSIC);
                break;
            case R.id.buttonEditPhoto:
                // The cover picker needs camera and storage access. Tools.showCameraDialog later
                // returns its result through Tools.REQUEST_ALBUM or Tools.REQUEST_CAMERA in
                // onActivityResult, and a denial does nothing.
                requestPermission(new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE}, new PermissonListener() {
                    @Override
                    public void onGranted() {
                        Tools.showCameraDialog(Activity_AddPicture.this);
                    }

                    @Override
                    public void onFature(List<String> permissonList) {

                    }
                });
                break;
        }
    }

    /**
     * Sends id and deleteId with the current fields so the server changes the existing book and
     * drops removed blocks. The address is read from Utils.getAddress when the user confirms, and
     * nothing is sent without confirmation.
     */
    private void updatePicture() {
        AlertDialog.Builder builder = new AlertDialog.Builder(Activity_AddPicture.this);
        builder.setTitle("提示！");
        builder.setMessage("确认修改纪念册");
        builder.setNegativeButton("取消", null);
        builder.setPositiveButton("确定", (dialog, which) -> {
            JsonAddPicture jsonAddPicture = new JsonAddPicture();
            jsonAddPicture.setImg(img);
            jsonAddPicture.setId(id);
            jsonAddPicture.setMusic(music);
            jsonAddPicture.setMusicName(musicName);
            jsonAddPicture.setTitle(titils);
            jsonAddPicture.setDetail(lists);
            jsonAddPicture.setDeleteId(deleteId);
            jsonAddPicture.setAddress(Utils.getAddress());

            String json = new Gson().toJson(jsonAddPicture);
            NetWorkController.souvenir(MapUtils.updateSouvenir(json), baseBean -> {
                if (baseBean.isResult()){
                    // On success the static flag on Activity_Picture is set before finishing. On
                    // failure the screen stays open and shows the server message.
                    Activity_Picture.isRefresh=true;
                    finish();
                }else{
                    toast(baseBean.getMsg());
                }
            });
        });
        builder.create().show();
    }

    /**
     * Same payload as updatePicture without id and deleteId, sent through MapUtils.addSouvenir.
     */
    private void addPicture() {
        AlertDialog.Builder builder = new AlertDialog.Builder(Activity_AddPicture.this);
        builder.setTitle("提示！");
        builder.setMessage("确认创建纪念册");
        builder.setNegativeButton("取消", null);
        builder.setPositiveButton("确定", (dialog, which) -> {
            JsonAddPicture jsonAddPicture = new JsonAddPicture();
            jsonAddPicture.setImg(img);
            jsonAddPicture.setMusic(music);
            jsonAddPicture.setMusicName(musicName);
            jsonAddPicture.setTitle(titils);
            jsonAddPicture.setDetail(lists);
            jsonAddPicture.setAddress(Utils.getAddress());


            String json = new Gson().toJson(jsonAddPicture);
            NetWorkController.souvenir(MapUtils.addSouvenir(json), baseBean -> {
                if (baseBean.isResult()){
                    Activity_Picture.isRefresh=true;
                    finish();
                }else{
                    toast(baseBean.getMsg());
                }
            });
        });
        builder.create().show();
    }

    private void showEditTitleDialog() {
        View view = LayoutInflater.from(Activity_AddPicture.this).inflate(R.layout.dialog_edittext_only, null);
        EditText editText = view.findViewById(R.id.editText);

        AlertDialog.Builder builder = new AlertDialog.Builder(Activity_AddPicture.this);
        builder.setTitle("请输入标题");
        builder.setView(view);
        builder.setNegativeButton("取消", null);
        // Blank input leaves both the previous title and the label unchanged.
        builder.setPositiveButton("确定", (dialogInteface, which) -> {
            String text = editText.getText().toString();
            if (!TextUtils.isEmpty(text)) {
                addPictureTitle.setText(text);
                titils = text;
            }
        });
        builder.create().show();
    }

    /**
     * Row buttons store the tapped row's index in position, so the new block lands above that row;
     * for example, adding text on row 1 of [A, B] yields [A, new, B].
     */
    private void setRecyclerView() {
        adapter.setOnAddTextClickListener((view, index) -> {
            position = index;
            startActivityForResult(new Intent(Activity_AddPicture.this, Activity_AddText.class), REQUEST_TEXT);
        });

        adapter.setOnAddImageClickListener((view, index) -> {
            position = index;
            choosePicture();
        });

        adapter.setOnAddChatClickListener((view, index) -> {
            position = index;
            startActivityForResult(new Intent(Activity_AddPicture.this, Activity_RecordChat.class), REQUEST_CHATS);
        });

        // Record a saved block's id before removing it so the update can report it; a block added
        // since the load has no id yet. This lambda's position parameter shadows the field.
        adapter.setOnCloseClickListener((view, position) -> {
            if (lists.get(position).getId() != null) {
                deleteId+=lists.get(position).getId()+",";
            }
            lists.remove(position);
            adapter.notifyDataSetChanged();
        });
    }

    private void choosePicture() {
        Album.image(Activity_AddPicture.this)
                .multipleChoice()
                .camera(false)
                .columnCount(3)
                .selectCount(9)
                .checkedList(mAlbumFiles)
                .onResult(result -> {
                    // Every selected image becomes one file, and the whole batch is uploaded in a
                    // single call that yields only one block.
                    files = new File[result.size()];
                    for (int i = 0; i < result.size(); i++) {
                        files[i] = new File(result.get(i).getPath());
                    }

                    showLoadingDialog();
                    // position is read when the upload returns, not when the picker closes, so it
                    // must still hold the index set before choosePicture was called.
                    NetWorkController.upload(files, baseBean -> {
                        cancelLoadingDialog();
                        if (baseBean.isResult()) {
                            L.d("--------->" + baseBean.getMsg());
                            JsonAddPicture.DetailBean detailBean = new JsonAddPicture.DetailBean();
                            // The server's message string is stored as the block's content, and
                            // Adapter_AddPicture passes that string to its image grid.
                            detailBean.setCategoryId("2");
                            detailBean.setContent(baseBean.getMsg());
                            lists.add(position, detailBean);
                            adapter.notifyDataSetChanged();
                            recyclerView.scrollToPosition(position);
                            position = -1;
                        } else {
                            toast(baseBean.getMsg());
                        }
                    });

                })
                .start();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled child screens change nothing.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case REQUEST_TEXT:
                    // -1 means no insertion was requested or it has already been filled, so a
                    // stray result adds no block.
                    if (position != -1) {
                        L.out(data.getStringExtra("text"));
                        String content = data.getStringExtra("text");

                        JsonAddPicture.DetailBean detailBean = new JsonAddPicture.DetailBean();
                        detailBean.setCategoryId("1");
                        detailBean.setContent(content);
                        lists.add(position, detailBean);
                        adapter.notifyDataSetChanged();
                        recyclerView.scrollToPosition(position);
                        position = -1;
                    }
                    break;
                case REQUEST_CHATS:
                    if (position != -1) {
                        // The chat block's content is the JSON string returned by the chat screen,
                        // which Adapter_ChatList parses back into rows.
                        String json = data.getStringExtra("json");

                        JsonAddPicture.DetailBean detailBean = new JsonAddPicture.DetailBean();
                        detailBean.setCategoryId("3");
                        detailBean.setContent(json);
                        lists.add(position, detailBean);
                        adapter.notifyDataSetChanged();
                        recyclerView.scrollToPosition(position);
                        position = -1;
                    }
                    break;

                case REQUEST_MUSIC:
                    // Music replaces any earlier choice and has no position, because it belongs to
                    // the whole book.
                    musicName = data.getStringExtra("name");
                    music = data.getStringExtra("url");
                    textMusic.setText("已选音乐：" + musicName);
                    break;
                case Tools.REQUEST_ALBUM:
                    // Album picks arrive as a Uri, which Tools.getPictureFile turns into a File
                    // for upload.
                    Uri uri = data.getData();
                    File pictureFile = Tools.getPictureFile(this, uri);
                    uploadIcon(pictureFile);
                    break;
                case Tools.REQUEST_CAMERA:
                    uploadIcon(Tools.getCaremaFile());
                    break;
            }
        }
    }

    //上传头像
    private void uploadIcon(File file) {
        // The dialog is closed in the inner callback when the upload succeeds and in the else
        // branch when it fails, so each outcome closes it once.
        showLoadingDialog();
        NetWorkController.upload(file, bean -> {
            if (bean.isResult()) {
                // img is set as soon as the upload succeeds, before the second request answers, so
                // a later save uses the new cover even if that request fails.
                img = bean.getMsg();
                NetWorkController.updateUserMessage(MapUtils.updateUserMessage(bean.getMsg(), 1), baseBean -> {
                    cancelLoadingDialog();
                    if (baseBean.isResult()) {
                        // Shows the local file, not the uploaded path.
                        GlideApp.with(this).load(file).into(addPictureImage);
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
    public void getJsonIbject(SouvenirBookAll souvenirBookAll) {
        cancelLoadingDialog();
        if (souvenirBookAll.isResult()) {
            // Appending "" turns the numeric id into the String that the id field holds.
            id=souvenirBookAll.getData().getMain().getId()+"";
            img=souvenirBookAll.getData().getMain().getImg();
            music=souvenirBookAll.getData().getMain().getMusic();
            titils=souvenirBookAll.getData().getMain().getTitle();
            musicName=souvenirBookAll.getData().getMain().getMusicName();

            addPictureTitle.setText(souvenirBookAll.getData().getMain().getTitle());
            textMusic.setText(souvenirBookAll.getData().getMain().getMusicName());
            // Stored paths are joined to Reception.ip only for display, while img keeps the bare
            // path for saving.
            GlideApp.with(this).load(Reception.ip + souvenirBookAll.getData().getMain().getImg()).into(addPictureImage);
            if (souvenirBookAll.getData().getCont()!=null){
                // Blocks are appended in reply order, and each keeps its server id so the close
                // listener can later collect it into deleteId.
                for (int i=0;i<souvenirBookAll.getData().getCont().size();i++){
                    JsonAddPicture.DetailBean detailBean=new JsonAddPicture.DetailBean();
                    detailBean.setContent(souvenirBookAll.getData().getCont().get(i).getContents());
                    detailBean.setCategoryId(souvenirBookAll.getData().getCont().get(i).getCategoryId());
                    detailBean.setId(souvenirBookAll.getData().getCont().get(i).getId());
                    lists.add(detailBean);
                }
            }
            adapter.notifyDataSetChanged();
        } else {
            toast(souvenirBookAll.getMsg());
        }
    }

}

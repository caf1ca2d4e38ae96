/*
 * Lists the user's souvenir books in a vertical RecyclerView and turns the adapter's edit, share,
 * long-press and item callbacks into screen launches, a share sheet or a delete request. The list
 * is fetched through NetWorkController with this activity as the GetJsonObject callback, and
 * getJsonIbject refills the list the adapter reads. A fetch happens in onResume only while the
 * static isRefresh flag is true, and after a RESULT_OK return from the web view.
 */
package com.pribenor.star.index.picture;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;

import com.pribenor.star.Activity_WebView;
import com.pribenor.star.NetWorkController;
import com.pribenor.star.R;
import com.pribenor.star.bean.SouvenirList;
import com.pribenor.star.index.picture.add.Activity_AddPicture;
import com.pribenor.star.utils.MapUtils;
import com.pribenor.star.utils.Utils;
import com.pribenor.star.utils.base.BaseActivity;
import com.pribenor.star.utils.retrofit.GetJsonObject;
import com.pribenor.star.utils.retrofit.Reception;
import com.pribenor.star.utils.systemUtils.Tools;

import java.util.ArrayList;
import java.util.List;

public class Activity_Picture extends BaseActivity implements GetJsonObject<SouvenirList> {
    @BindView(R.id.recyclerView)
    RecyclerView recyclerView;

    /**
     * The same List instance is handed to the adapter in doWork, so clearing or adding here
     * changes what the adapter shows; assigning a new list would leave the adapter reading the old
     * one.
     */
    private List<SouvenirList.DataBean> lists;
    private Adapter_Picture adapter;
    /**
     * Static, so the flag is shared by every instance of this screen. It starts true, so the first
     * onResume fetches the list.
     */
    public static boolean isRefresh = true;

    @Override
    public int getContentLayoutId() {
        return R.layout.activity_picture;
    }

    @Override
    public void init(Bundle savedInstanceState) {
        Toolbar toolbar = findViewById(R.id.toolBar);
        toolbar.setNavigationIcon(R.drawable.selector_press);
        toolbar.setTitle("");
        TextView title = findViewById(R.id.title);
        ImageView titleImage = findViewById(R.id.titleImage);
        titleImage.setVisibility(View.VISIBLE);
        titleImage.setOnClickListener(v -> startActivity(new Intent(Activity_Picture.this, Activity_AddPicture.class)));
        title.setText("纪念册");

        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener((view) -> finish());
    }

    @Override
    public void doWork(Context context) {
        lists = new ArrayList<>();
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter = new Adapter_Picture(this, lists));

        setRecyclerViewClick();
    }

    private void setRecyclerViewClick() {
        adapter.setOnEditClickListener((view, position) -> {
            startActivity(new Intent(Activity_Picture.this, Activity_AddPicture.class).putExtra("id", lists.get(position).getId()).putExtra("type", "update"));
        });

        adapter.setOnShareClickListener((view, position) -> {
            // The share link joins the server base with the book id and the current user id; for
            // example, id 7 and user 3 give a path ending in "share?Id=7&Uid=3".
            String url = Reception.ip + "/webpage/app/index.html#/share?Id=" + lists.get(position).getId() + "&Uid=" + Utils.getUserId();
            Tools.showShare(this, lists.get(position).getTitle(), lists.get(position).getTitle(), Reception.ip + lists.get(position).getImg(), url);
        });

        adapter.setOnLongClickDeleteListener((view, position) -> {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("删除提示！");
            builder.setMessage("确定删除标题为" + lists.get(position).getTitle() + "的纪念册吗？");
            builder.setNegativeButton("取消", null);
            builder.setPositiveButton("确定", (dialogInterface, i) -> {
                showLoadingDialog();
                // The delete request and the local removal both use the position passed to the
                // long-press callback when the dialog was built.
                NetWorkController.souvenir(MapUtils.delSouvenirBook(lists.get(position).getId()), baseBean -> {
                    cancelLoadingDialog();
                    if (baseBean.isResult()) {
                        // On success the row is dropped locally instead of fetching the list
                        // again.
                        lists.remove(position);
                        adapter.notifyDataSetChanged();
                    } else {
                        toast(baseBean.getMsg());
                    }
                });
            });
            builder.create().show();
        });

        adapter.setOnItemClickListener((view, position) -> {
            // Request code 0 is the one onActivityResult checks before fetching the list again.
            startActivityForResult(new Intent(Activity_Picture.this, Activity_WebView.class).putExtra("id", lists.get(position).getId()).putExtra("type", "4"), 0);
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 0:
                    showLoadingDialog();
                    NetWorkController.getSouvenirList(this);
                    break;
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (isRefresh) {
            // The flag is cleared before the request, so later resumes, such as returning from the
            // add screen, fetch again only if the flag is set back to true.
            isRefresh = false;
            showLoadingDialog();
            NetWorkController.getSouvenirList(this);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Reset so that the next instance of this screen fetches on its first resume.
        isRefresh = true;
    }

    @Override
    public void getJsonIbject(SouvenirList souvenirList) {
        // The loading dialog is closed on both outcomes. On success the list is cleared first so a
        // reload does not duplicate entries, and null data leaves the list empty.
        cancelLoadingDialog();
        if (souvenirList.isResult()) {
            lists.clear();
            if (souvenirList.getData() != null) {
                lists.addAll(souvenirList.getData());
            }
            adapter.notifyDataSetChanged();
        } else {
            toast(souvenirList.getMsg());
        }
    }
}

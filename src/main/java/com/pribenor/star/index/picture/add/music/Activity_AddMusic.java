/*
 * Lists music page by page, plays a track on request and returns the chosen one to the caller.
 * Pages come from NetWorkController.getMusicList and arrive in getJsonIbject, where listClear
 * decides between replacing and appending. A pull to refresh asks for page 1 again, and stopping
 * the scroll at the last row asks for the next page while pages remain. The play button streams a
 * track through a single MediaPlayer, while a row tap marks the row that the confirm button
 * returns as "name" and "url" with RESULT_OK.
 */
package com.pribenor.star.index.picture.add.music;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.widget.Button;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.pribenor.star.NetWorkController;
import com.pribenor.star.R;
import com.pribenor.star.bean.MusicList;
import com.pribenor.star.index.picture.add.Activity_AddPicture;
import com.pribenor.star.utils.base.BaseActivity;
import com.pribenor.star.utils.retrofit.GetJsonObject;
import com.pribenor.star.utils.retrofit.Reception;
import com.pribenor.star.utils.view.loadingDialog.LoadingDialog;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class Activity_AddMusic extends BaseActivity implements GetJsonObject<MusicList>, SwipeRefreshLayout.OnRefreshListener {

    @BindView(R.id.recyclerViewMusic)
    RecyclerView recyclerViewMusic;
    @BindView(R.id.button)
    Button button;
    private MediaPlayer mediaPlayer;
    private List<MusicList.DataBean.MusicListBean> lists;
    private Adapter_AddMusic adapter;
    @BindView(R.id.swipeRefreshLayout)
    SwipeRefreshLayout swipeRefreshLayout;
    private LoadingDialog mLoadingDialog;
    /**
     * Created on the main thread, so the delayed player setup runs there too.
     */
    private Handler handler = new Handler();
    /**
     * Row whose play button was last tapped, or -1; its icon is reset when another row is played.
     */
    private int oldPlayPosition = -1;
    /**
     * Highlighted row, or -1 when there is none; the confirm button needs one.
     */
    private int oldbgPosition = -1;
    private int pageIndex = 1;
    /**
     * Page count from the last successful response, and -1 until the first one.
     */
    private int total = -1;
    /**
     * Makes the footer hiding in onScrolled happen only once.
     */
    private boolean IsScroll = true;
    /**
     * True once a page has arrived and cleared when the next page is asked for, so repeated stops
     * at the bottom send only one request.
     */
    private boolean IsRefresh = false;
    private boolean hasFootView = true;
    /**
     * When true, the next successful response replaces the list instead of extending it.
     */
    private boolean listClear = true;

    @Override
    public int getContentLayoutId() {
        return R.layout.activity_add_music;
    }

    @Override
    public void init(Bundle savedInstanceState) {
        Toolbar toolbar = findViewById(R.id.toolBar);
        toolbar.setNavigationIcon(R.drawable.selector_press);
        toolbar.setTitle("");
        TextView title = findViewById(R.id.title);
        title.setText("添加音乐");
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(v -> finish());
        mLoadingDialog = new LoadingDialog(this);
    }

    @Override
    public void doWork(Context context) {
        //下拉刷新
        swipeRefreshLayout.setOnRefreshListener(this);
        swipeRefreshLayout.setColorSchemeColors(ContextCompat.getColor(this, R.color.appColor));
        //list列表
        lists = new ArrayList<>();
        recyclerViewMusic.setLayoutManager(new LinearLayoutManager(this));
        recyclerViewMusic.setAdapter(adapter = new Adapter_AddMusic(this, lists));
        recyclerViewMusic.setNestedScrollingEnabled(false);
        recyclerViewMusic.setHasFixedSize(true);
        loadMoreOnScroll();
        setRecyclerViewClick();
        swipeRefreshLayout.setRefreshing(true);
        NetWorkController.getMusicList(pageIndex, this);
        //音乐播放
        mediaPlayer = new MediaPlayer();
        // Playback begins only here, after prepareAsync has finished, and the dialog opened on the
        // tap closes first.
        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                mLoadingDialog.dismiss();
                mp.start();
            }
        });
        // A track that cannot be reached or read: the dialog closes and its row shows play again.
        mediaPlayer.setOnErrorListener((mp, what, extra) -> {
            mLoadingDialog.dismiss();
            if (oldPlayPosition != -1) {
                lists.get(oldPlayPosition).setPlayImage(R.mipmap.icon_music_play);
                adapter.notifyDataSetChanged();
            }
            // Returning true marks the error as handled, so the MediaPlayer does not go on to call
            // a completion listener.
            return true;
        });
    }

    /**
     * Playing and selecting are independent: playing a row does not highlight it, and highlighting
     * does not play it.
     */
    private void setRecyclerViewClick() {
        adapter.setOnPlayClickListener((v, position) -> {
            // A different row: with row 0 playing, tapping row 2 sets row 0 back to the play icon,
            // gives row 2 the pause icon and loads its track.
            if (position != oldPlayPosition) {
                mLoadingDialog.show();
                if (oldPlayPosition != -1) {
                    lists.get(oldPlayPosition).setPlayImage(R.mipmap.icon_music_play);
                }
                lists.get(position).setPlayImage(R.mipmap.icon_music_suspend);
                // The track is prepared off the main thread and starts in onPrepared. The 50 ms
                // delay gives the dialog and the icon change a chance to draw first.
                handler.postDelayed(() -> {
                    try {
                        mediaPlayer.reset();
                        mediaPlayer.setDataSource(Reception.ip + lists.get(position).getMusicUrl());
                        mediaPlayer.prepareAsync();
                    } catch (IOException e) {
                        e.printStackTrace();
                        mLoadingDialog.dismiss();
                        lists.get(position).setPlayImage(R.mipmap.icon_music_play);
                        adapter.notifyDataSetChanged();
                    }
                }, 50);

            } else {
                // The same row toggles. Resuming goes through reset() and prepareAsync(), so the
                // track restarts from the beginning, not from the paused point.
                if (mediaPlayer.isPlaying()) {
                    // Here oldPlayPosition equals position, so the play icon set on the next line
                    // is the one that stays.
                    if (oldPlayPosition != -1) {
                        lists.get(oldPlayPosition).setPlayImage(R.mipmap.icon_music_suspend);
                    }
                    lists.get(position).setPlayImage(R.mipmap.icon_music_play);
                    mediaPlayer.pause();
                } else {
                    mLoadingDialog.show();
                    if (oldPlayPosition != -1) {
                        lists.get(oldPlayPosition).setPlayImage(R.mipmap.icon_music_play);
                    }
                    lists.get(position).setPlayImage(R.mipmap.icon_music_suspend);
                    handler.postDelayed(() -> {
                        try {
                            mediaPlayer.reset();
                            mediaPlayer.setDataSource(Reception.ip + lists.get(position).getMusicUrl());
                            mediaPlayer.prepareAsync();
                        } catch (IOException e) {
                            e.printStackTrace();
                            mLoadingDialog.dismiss();
                            lists.get(position).setPlayImage(R.mipmap.icon_music_play);
                            adapter.notifyDataSetChanged();
                        }
                    }, 50);
                }

            }
            // Stored after either branch so the next tap is compared with this row.
            oldPlayPosition = position;
            adapter.notifyDataSetChanged();
        });
        adapter.setOnSelectedClickLinstener((v, position) -> {
            // Selecting row 1 and then row 4 turns row 1 white again and row 4 gray, and leaves
            // oldbgPosition at 4.
            if (oldbgPosition != -1) {
                lists.get(oldbgPosition).setBgGround(R.color.color_white);
            }
            lists.get(position).setBgGround(R.color.bgGray);
            oldbgPosition = position;
            adapter.notifyDataSetChanged();
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mediaPlayer != null) {
            mediaPlayer.stop();
        }
        if (mediaPlayer != null) {
            mediaPlayer.release();
        }
        mediaPlayer = null;
    }

    @OnClick(R.id.button)
    public void onViewClicked() {
        // The url extra is the path as the server sent it, without the Reception.ip prefix that
        // playback adds.
        if (oldbgPosition != -1) {
            Intent intent = new Intent(this, Activity_AddPicture.class);
            intent.putExtra("name", lists.get(oldbgPosition).getMusicName());
            intent.putExtra("url", lists.get(oldbgPosition).getMusicUrl());
            setResult(Activity.RESULT_OK, intent);
            finish();
        } else {
            toast("请选择需要添加的音乐");
        }

    }

    @Override
    public void onRefresh() {
        // Back to page 1; listClear makes its response replace the current rows.
        pageIndex = 1;
        NetWorkController.getMusicList(1, this);
        listClear = true;
    }

    private void getData(int page) {
        NetWorkController.getMusicList(page, this);
    }

    private void loadMoreOnScroll() {
        recyclerViewMusic.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                switch (newState) {
                    case RecyclerView.SCROLL_STATE_IDLE:
                        // load the next page once the last item is visible, or hide the footer on the last page
                        LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                        // With total 3 and page 1 shown, reaching the last row asks for page 2 and
                        // clears IsRefresh until it arrives; once pageIndex reaches 3, the footer
                        // is hidden instead.
                        if (adapter.getItemCount() - 1 == linearLayoutManager.findLastVisibleItemPosition()) {
                            // Before the first response total is -1, so this branch is taken.
                            if (pageIndex >= total) {
                                if (hasFootView) {
                                    adapter.goneFootView();
                                }
                            } else {
                                if (IsRefresh) {
                                    IsRefresh = false;
                                    getData(++pageIndex);
                                }
                            }
                        }
                        break;
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // A single page, or no answer yet with total at -1, hides the footer on the first
                // scroll event; hasFootView then stops the idle branch from hiding it again.
                if (total <= 1) {
                    if (IsScroll) {
                        adapter.goneFootView();
                        IsScroll = false;
                        hasFootView = false;
                    }
                }
            }
        });
    }

    @Override
    public void getJsonIbject(MusicList musicList) {
        // The spinner stops whether or not the request succeeded.
        swipeRefreshLayout.setRefreshing(false);
        if (musicList.isResult()) {
            // Taken from each successful response, so the latest page count sets where paging
            // stops.
            total = musicList.getData().getTotalPage();
            if (listClear) {
                lists.clear();
                // The new rows carry no highlight or pause icon, so no stored row stays.
                oldPlayPosition = -1;
                oldbgPosition = -1;
                listClear = false;
            }
            // Appended after any clear, so a refresh shows only page 1 and each later page adds to
            // the end.
            lists.addAll(musicList.getData().getMusicList());
            adapter.notifyDataSetChanged();
            // Only a successful response reopens paging; after a failure IsRefresh keeps its
            // value.
            IsRefresh = true;
        } else {
            toast(musicList.getMsg());
        }
    }
}

/*
 * Feeds a RecyclerView with music rows followed by one footer row. Each row shows the artist, the
 * song name, a play icon and background drawable chosen per item by the bean, and album art that
 * Glide loads from Reception.ip plus the bean's image path. Every row's play area and selection
 * area share this adapter as their click listener. onClick reads back the position stored in each
 * view's tag and hands it to whichever of the two callbacks the caller registered. The footer view
 * is shrunk to zero size as soon as its holder is built, so it takes no space.
 */
package com.pribenor.star.index.picture.add.music;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pribenor.star.R;
import com.pribenor.star.bean.MusicList;
import com.pribenor.star.utils.glide.GlideApp;
import com.pribenor.star.utils.retrofit.Reception;

import java.util.List;

public class Adapter_AddMusic extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener {

    private static final int TYPE_ITEM = 0;                                                     //普通布局
    private static final int TYPE_FOOTVIEW = 1;                                                 //底部view布局

    private Context context;                                                                    //上下文
    private List<MusicList.DataBean.MusicListBean> lists;                                       //集合
    private OnPlayClickListener onPlayClickListener;                                            //播放按钮点击监听事件
    private OnSelectedClickLinstener onSelectedClickLinstener;                                  //选中按钮点击监听事件
    /**
     * Holds the most recently inflated footer view. goneFootView works on this one view and does
     * nothing until a footer has been created.
     */
    private View footView;
    // 构造函数
    public Adapter_AddMusic(Context context, List<MusicList.DataBean.MusicListBean> lists) {
        this.context = context;
        this.lists = lists;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Stays null for any viewType other than the two constants, but getItemViewType only ever
        // returns those two.
        RecyclerView.ViewHolder holder = null;
        if (viewType == TYPE_ITEM) {
            ItemViewHolder itemHolder = new ItemViewHolder(LayoutInflater.from(context).inflate(R.layout.item_add_music, parent, false));
            holder = itemHolder;
            // One listener object serves every row, so onClick finds the clicked row from the
            // view's tag, not from the holder.
            itemHolder.relativePlay.setOnClickListener(this);
            itemHolder.linearSelected.setOnClickListener(this);
        } else if (viewType == TYPE_FOOTVIEW) {
            footView = LayoutInflater.from(context).inflate(R.layout.foot_view, parent, false);
            holder = new FootViewHolder(footView);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof ItemViewHolder) {
            ItemViewHolder viewHolder = (ItemViewHolder) holder;
            //作者
            viewHolder.art.setText(lists.get(position).getArtist());
            //歌名
            viewHolder.name.setText(lists.get(position).getMusicName());
            //播放图标
            viewHolder.musicPlay.setImageDrawable(ContextCompat.getDrawable(context,
                    lists.get(position).getPlayImage()));
            // getPlayImage and getBgGround must return drawable resource ids, because
            // ContextCompat.getDrawable resolves them as such.
            viewHolder.linear.setBackground(ContextCompat.getDrawable(context, lists.get(position).getBgGround()));
            //专辑图标
            GlideApp.with(context).load(Reception.ip + lists.get(position).getImg())
                    .placeholder(R.mipmap.ic_loadpic_fault).into(viewHolder.icon);
            // The tag is rewritten on every bind, so a recycled view reports its current position.
            // onClick casts the tag back to int.
            viewHolder.relativePlay.setTag(position);
            viewHolder.linearSelected.setTag(position);
        }
    }

    //判断当前布局是底部
    @Override
    public int getItemViewType(int position) {
        // With 3 songs getItemCount is 4, so position 3 is the footer and positions 0 to 2 are
        // songs. An empty list yields only the footer, at position 0.
        if ((position + 1) == getItemCount()) {
            //最后一个位置 返回底部View的布局
            return TYPE_FOOTVIEW;
        }
        //返回item的布局
        return TYPE_ITEM;
    }

    //item个数
    @Override
    public int getItemCount() {
        //列表项加上底部view
        return lists.size() + 1;
    }

    @Override
    public void onClick(View v) {
        // Dispatches by view id; both clickable areas come from the item layout. Each callback
        // receives the position read from the tag, and a callback that was never set is skipped.
        switch (v.getId()) {
            case R.id.relativePlay:
                //播放按钮点击事件
                if (onPlayClickListener != null)
                    onPlayClickListener.onPlayClick(v, (int) v.getTag());
                break;
            case R.id.linearSelected:
                //选中框点击事件
                if (onSelectedClickLinstener != null)
                    onSelectedClickLinstener.onSelectedClick(v, (int) v.getTag());
            default:
                break;
        }
    }

    //创建内部类
    public class ItemViewHolder extends RecyclerView.ViewHolder {

        private ImageView icon;
        private TextView name;
        private TextView art;
        private LinearLayout linear;
        private LinearLayout linearSelected;
        private ImageView musicPlay;
        private RelativeLayout relativePlay;

        public ItemViewHolder(View view) {
            super(view);
            icon = view.findViewById(R.id.musicIcon);
            name = view.findViewById(R.id.musicName);
            art = view.findViewById(R.id.musicArt);
            linear = view.findViewById(R.id.linear);
            linearSelected = view.findViewById(R.id.linearSelected);
            musicPlay = view.findViewById(R.id.musicPlay);
            relativePlay = view.findViewById(R.id.relativePlay);
        }
    }

    public class FootViewHolder extends RecyclerView.ViewHolder {
        public FootViewHolder(View itemView) {
            super(itemView);
            // Runs inside the constructor, right after onCreateViewHolder has assigned footView,
            // so the footer is collapsed the moment it is created.
            goneFootView();
        }
    }

    public void goneFootView() {
        if (footView != null) {
            // The footer was inflated with the RecyclerView as parent but not attached, so it
            // carries RecyclerView.LayoutParams that can be cast and zeroed. Setting them back
            // applies the new size.
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) footView.getLayoutParams();
            params.height = 0;
            params.width = 0;
            footView.setLayoutParams(params);
        }

    }

    //播放按钮点击事件
    public interface OnPlayClickListener {
        void onPlayClick(View view, int index);
    }

    //选中框点击事件
    public interface OnSelectedClickLinstener {
        void onSelectedClick(View view, int index);
    }

    /**
     * A listener may be set or replaced at any time, because onClick reads the current field when
     * the click happens.
     */
    public void setOnPlayClickListener(OnPlayClickListener onPlayClickListener) {
        this.onPlayClickListener = onPlayClickListener;
    }

    public void setOnSelectedClickLinstener(OnSelectedClickLinstener onSelectedClickLinstener) {
        this.onSelectedClickLinstener = onSelectedClickLinstener;
    }
}

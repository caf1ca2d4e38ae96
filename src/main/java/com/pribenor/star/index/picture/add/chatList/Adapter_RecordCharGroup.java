/*
 * Shows chat rooms as rows of name and image and reports which row was tapped. Each row's
 * LinearLayout gets its position as a tag in onBindViewHolder. The adapter itself is the one click
 * listener for all rows: it reads that tag and passes it to the OnClickListener set with
 * setOnClickListener.
 */
package com.pribenor.star.index.picture.add.chatList;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pribenor.star.R;
import com.pribenor.star.bean.ChatRecordGroup;
import com.pribenor.star.utils.glide.GlideApp;
import com.pribenor.star.utils.retrofit.Reception;

import java.util.List;

public class Adapter_RecordCharGroup extends RecyclerView.Adapter<Adapter_RecordCharGroup.ViewHolder> implements View.OnClickListener {
    private Context context;
    /**
     * Held by reference: the activity adds to this list and then calls notifyDataSetChanged.
     */
    private List<ChatRecordGroup.DataBean> listGroup;
    private OnClickListener onClickListener;


    public Adapter_RecordCharGroup(Context context, List<ChatRecordGroup.DataBean> listGroup) {
        this.context = context;
        this.listGroup = listGroup;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ViewHolder viewHolder = new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_chat_room, parent, false));
        // One listener serves every row, so rows are told apart only by their tag.
        viewHolder.linear.setOnClickListener(this);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.textChatRoom.setText(listGroup.get(position).getGroupName());
        // The stored image path is joined to the server base in Reception.ip, and the user icon
        // shows until the image loads.
        GlideApp.with(context).load(Reception.ip + listGroup.get(position).getGroupImg())
                .placeholder(R.mipmap.user_icon)
                .into(holder.imageChatRoom);
        // Rewritten on each bind, so a recycled holder reports its current position.
        holder.linear.setTag(position);
    }

    @Override
    public int getItemCount() {
        return listGroup.size();
    }


    public class ViewHolder extends RecyclerView.ViewHolder {
        private LinearLayout linear;
        private TextView textChatRoom;
        private ImageView imageChatRoom;

        public ViewHolder(View itemView) {
            super(itemView);
            linear = itemView.findViewById(R.id.linear);
            textChatRoom = itemView.findViewById(R.id.textChatRoom);
            imageChatRoom = itemView.findViewById(R.id.imageChatRoom);

        }
    }

    @Override
    public void onClick(View v) {
        // With no listener set, taps are ignored.
        if (onClickListener != null) {
            onClickListener.onClick(v, (Integer) v.getTag());
        }
    }

    public void setOnClickListener(OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }

    public interface OnClickListener {
        void onClick(View v, int position);
    }
}

/*
 * Shows one room's chat records, each with a checkbox, and collects the checked ones. A check is
 * kept twice: as the record's selected flag, which restores the box when a row is rebound, and in
 * listTemp, which getListTemp hands out.
 */
package com.pribenor.star.index.picture.add.chatList;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.pribenor.star.ChatRecordList;
import com.pribenor.star.R;
import com.pribenor.star.utils.glide.GlideApp;
import com.pribenor.star.utils.retrofit.Reception;

import java.util.ArrayList;
import java.util.List;

public class Adapter_RecordChat extends RecyclerView.Adapter<Adapter_RecordChat.ViewHolder> {

    private Context context;
    private List<ChatRecordList.DataBean> lists;
    /**
     * Checked records in the order they were checked: checking row 3 and then row 1 gives [row 3,
     * row 1].
     */
    private List<ChatRecordList.DataBean> listTemp;

    public Adapter_RecordChat(Context context, List<ChatRecordList.DataBean> lists) {
        this.context = context;
        this.lists = lists;
        listTemp = new ArrayList<>();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_record_chat, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.name.setText(lists.get(position).getName());
        GlideApp.with(context).load(Reception.ip + lists.get(position).getHeadImg()).placeholder(R.mipmap.user_icon)
                .into(holder.icon);
        // The content is loaded as an image and also set as text; the record's own visibility
        // values decide which of the two shows.
        GlideApp.with(context).load(Reception.ip + lists.get(position).getContent()).placeholder(R.mipmap.user_icon)
                .into(holder.contentImage);
        holder.contentText.setText(lists.get(position).getContent());
        // The listener is set before setChecked so that the state change fires the listener for
        // this position, not the one left from the row the holder showed before. The lambda keeps
        // the position of this bind.
        holder.checkBox.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) {
                lists.get(position).setSelected(true);
                // contains, which relies on the bean's equals, keeps a record from being added
                // twice when the box reports checked again on rebind.
                if (!listTemp.contains(lists.get(position))) {
                    listTemp.add(lists.get(position));
                }
            } else {
                lists.get(position).setSelected(false);
                if (listTemp.contains(lists.get(position))) {
                    listTemp.remove(lists.get(position));
                }
            }
        });
        holder.checkBox.setChecked(lists.get(position).isSelected());
        holder.contentImage.setVisibility(lists.get(position).getImageGone());
        holder.contentText.setVisibility(lists.get(position).getTextGone());

    }

    @Override
    public int getItemCount() {
        return lists.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        private CheckBox checkBox;
        private TextView name;
        private TextView contentText;
        private ImageView icon;
        private ImageView contentImage;

        public ViewHolder(View itemView) {
            super(itemView);
            checkBox = itemView.findViewById(R.id.checkbox);
            name = itemView.findViewById(R.id.name);
            contentText = itemView.findViewById(R.id.contentText);
            icon = itemView.findViewById(R.id.icon);
            contentImage = itemView.findViewById(R.id.contentImage);
        }
    }

    /**
     * Returns the live list, not a copy, and the activity turns it into JSON.
     */
    public List<ChatRecordList.DataBean> getListTemp() {
        return listTemp;
    }
}

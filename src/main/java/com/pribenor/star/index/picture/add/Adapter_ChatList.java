/*
 * Shows a chat record, stored as a JSON array string, as a list of message rows inside a content
 * block. The constructor parses the string into ChatRecordList.DataBean items once. Each row fills
 * both a "me" and an "other" layout with the same avatar, text and photo. The bean's visibility
 * getters then pick the side and choose between text and photo.
 */
package com.pribenor.star.index.picture.add;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.pribenor.star.ChatRecordList;
import com.pribenor.star.R;
import com.pribenor.star.utils.glide.GlideApp;
import com.pribenor.star.utils.retrofit.Reception;

import java.util.List;

public class Adapter_ChatList extends RecyclerView.Adapter<Adapter_ChatList.ViewHolder> {

    private Context context;
    private List<ChatRecordList.DataBean> chatList;

    /**
     * If parsing throws, chatList stays null and the list shows no rows.
     */
    public Adapter_ChatList(Context context, String chat) {
        this.context = context;
        try{
            this.chatList=new Gson().fromJson(chat, new TypeToken<List<ChatRecordList.DataBean>>() {}.getType());

        }catch (Exception e){

        }

    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_chat, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Both avatars and both photos are loaded whichever side is visible. Paths are joined to
        // Reception.ip, and the user icon shows while loading.
        GlideApp.with(context).load(Reception.ip+chatList.get(position).getHeadImg()).placeholder(R.mipmap.user_icon).into(holder.imageMe);
        GlideApp.with(context).load(Reception.ip+chatList.get(position).getHeadImg()).placeholder(R.mipmap.user_icon).into(holder.imageOther);
        GlideApp.with(context).load(Reception.ip+chatList.get(position).getContent()).placeholder(R.mipmap.user_icon).into(holder.PhotoMe);
        GlideApp.with(context).load(Reception.ip+chatList.get(position).getContent()).placeholder(R.mipmap.user_icon).into(holder.PhotoOther);

        // The content serves as both caption text and photo path, and the visibility getters
        // choose which form appears.
        holder.textMe.setText(chatList.get(position).getContent());
        holder.textOther.setText(chatList.get(position).getContent());

        holder.textMe.setVisibility(chatList.get(position).getTextGone());
        holder.textOther.setVisibility(chatList.get(position).getTextGone());

        holder.PhotoMe.setVisibility(chatList.get(position).getImageGone());
        holder.PhotoOther.setVisibility(chatList.get(position).getImageGone());

        // linearMe and linearOther have separate getters, so each bean decides which side its
        // message appears on.
        holder.linearMe.setVisibility(chatList.get(position).getLinearMeGone());
        holder.linearOther.setVisibility(chatList.get(position).getLinearOtherGone());

    }

    @Override
    public int getItemCount() {
        // A block whose content is not a chat array (text, an image path) has no rows.
        return chatList == null ? 0 : chatList.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
         private LinearLayout linearOther,linearMe;
         private ImageView imageOther,imageMe;
         private TextView textOther,textMe;
        private ImageView PhotoOther,PhotoMe;

        public ViewHolder(View itemView) {
            super(itemView);

            linearOther = itemView.findViewById(R.id.linearOther);
            linearMe = itemView.findViewById(R.id.linearMe);
            imageOther = itemView.findViewById(R.id.imageOther);
            imageMe = itemView.findViewById(R.id.imageMe);
            textOther = itemView.findViewById(R.id.textOther);
            textMe = itemView.findViewById(R.id.textMe);
            PhotoOther = itemView.findViewById(R.id.PhotoOther);
            PhotoMe = itemView.findViewById(R.id.PhotoMe);
        }
    }
}

/*
 * Shows each content block of the souvenir book as one row and reports the row's add-text,
 * add-image, add-chat and close buttons to listeners set by the owner. Every row builds a text
 * view, an image grid and a chat list from the same content string, and the bean's get*Gone values
 * decide which of these is visible. The adapter itself is the click listener for those buttons,
 * and it learns the row from an Integer tag written at bind time.
 */
package com.pribenor.star.index.picture.add;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.pribenor.star.R;
import com.pribenor.star.bean.JsonAddPicture;

import java.util.List;

public class Adapter_AddPicture extends RecyclerView.Adapter<Adapter_AddPicture.ViewHolder> implements View.OnClickListener {

    private Context context;
    /**
     * Held by reference, not copied, so the owner's changes appear after it calls
     * notifyDataSetChanged.
     */
    private List<JsonAddPicture.DetailBean> lists;

    public Adapter_AddPicture(Context context, List<JsonAddPicture.DetailBean> lists) {
        this.context = context;
        this.lists = lists;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ViewHolder viewHolder = new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_picture_add, parent,false));
        // Listeners are attached once per holder here, not on every bind. The row they act on
        // comes from the tag, which changes as holders are reused.
        viewHolder.addText.setOnClickListener(this);
        viewHolder.addChat.setOnClickListener(this);
        viewHolder.addImage.setOnClickListener(this);
        viewHolder.closeImage.setOnClickListener(this);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.textContent.setText(lists.get(position).getContent());
        holder.recyclerViewImage.setHasFixedSize(true);
        holder.recyclerViewImage.setNestedScrollingEnabled(false);
        // A new layout manager and a new adapter are built on every bind, so the nested lists
        // always reflect the current content string.
        holder.recyclerViewImage.setLayoutManager(new GridLayoutManager(context, 3));
        // The three-column grid gets the raw content string and interprets it itself.
        holder.recyclerViewImage.setAdapter(new Adapter_ImageGrid(context, lists.get(position).getContent()));

        holder.recyclerViewChat.setHasFixedSize(true);
        holder.recyclerViewChat.setNestedScrollingEnabled(false);
       holder.recyclerViewChat.setLayoutManager(new LinearLayoutManager(context));
        holder.recyclerViewChat.setAdapter(new Adapter_ChatList(context, lists.get(position).getContent()));

        holder.textContent.setVisibility(lists.get(position).getTextGone());
        holder.recyclerViewImage.setVisibility(lists.get(position).getImageGone());
        holder.recyclerViewChat.setVisibility(lists.get(position).getChatGone());

        // Every row can be closed, including rows loaded from the server.
        holder.closeImage.setVisibility(View.VISIBLE);

        // Rebinding after notifyDataSetChanged rewrites these tags, so after a removal they match
        // the new indices; for example, removing row 0 of three gives the old row 1 the tag 0.
        holder.addText.setTag(position);
        holder.addImage.setTag(position);
        holder.addChat.setTag(position);
        holder.closeImage.setTag(position);
    }

    @Override
    public int getItemCount() {
        return lists.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        private RecyclerView recyclerViewChat;
        private ImageView addText;
        private ImageView addImage;
        private ImageView addChat;
        private TextView textContent;
        private ImageView closeImage;
        private RecyclerView recyclerViewImage;


        public ViewHolder(View itemView) {
            super(itemView);

            addText = itemView.findViewById(R.id.addText);
            addImage = itemView.findViewById(R.id.addImage);
            addChat = itemView.findViewById(R.id.addChat);
            textContent = itemView.findViewById(R.id.textContent);
            closeImage = itemView.findViewById(R.id.closeImage);
            recyclerViewImage = itemView.findViewById(R.id.recyclerViewImage);
            recyclerViewChat = itemView.findViewById(R.id.recyclerViewChat);
        }
    }

    /**
     * Each listener is optional, and a click with no listener set is ignored.
     */
    private OnAddTextClickListener onAddTextClickListener;
    private OnAddImageClickListener onAddImageClickListener;
    private OnAddChatClickListener onAddChatClickListener;
    private OnCloseClickListener onCloseClickListener;

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.addText:
                if (onAddTextClickListener != null) {
                    // The tag is an Integer written in onBindViewHolder for all four views, so
                    // this cast matches it.
                    onAddTextClickListener.addText(view, (Integer) view.getTag());
                }
                break;
            case R.id.addImage:
                if (onAddImageClickListener != null) {
                    onAddImageClickListener.addImage(view, (Integer) view.getTag());
                }
                break;
            case R.id.addChat:
                if (onAddChatClickListener != null) {
                    onAddChatClickListener.addChat(view, (Integer) view.getTag());
                }
                break;
            case R.id.closeImage:
                if (onCloseClickListener != null) {
                    onCloseClickListener.close(view, (Integer) view.getTag());
                }
                break;
        }
    }

    public void setOnAddTextClickListener(OnAddTextClickListener onAddTextClickListener) {
        this.onAddTextClickListener = onAddTextClickListener;
    }

    public interface OnAddTextClickListener {
        void addText(View view, int position);
    }

    public void setOnAddImageClickListener(OnAddImageClickListener onAddImageClickListener) {
        this.onAddImageClickListener = onAddImageClickListener;
    }

    public interface OnAddImageClickListener {
        void addImage(View view, int position);
    }

    public void setOnAddChatClickListener(OnAddChatClickListener onAddChatClickListener) {
        this.onAddChatClickListener = onAddChatClickListener;
    }

    public interface OnAddChatClickListener {
        void addChat(View view, int position);
    }

    public void setOnCloseClickListener(OnCloseClickListener onCloseClickListener) {
        this.onCloseClickListener = onCloseClickListener;
    }

    public interface OnCloseClickListener {
        void close(View view, int position);
    }
}

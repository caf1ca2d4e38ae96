/*
 * Adapts a caller-owned protector list to rows showing name, phone and a state image, with at most
 * ten rows. Each row's image and delete text store their position as a view tag in
 * onBindViewHolder. The adapter itself is the click handler and forwards the tag position to one
 * of two listeners set by the owner: image clicks go to the click listener, and delete clicks go
 * to the long-click listener. The list is shared by reference, so the owner changes it in place
 * and calls notifyDataSetChanged.
 */
package com.pribenor.star.setting;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pribenor.star.R;
import com.pribenor.star.bean.Protector;

import java.util.List;

public class Adapter_Protector extends RecyclerView.Adapter<Adapter_Protector.ViewHolder> implements View.OnClickListener, View.OnLongClickListener {

    private Context context;
    private List<Protector.DataBean> lists;
    private OnImageClickListener onImageClickListener;
    private OnImageLongClickListener onImageLongClickListener;


    public Adapter_Protector(Context context, List<Protector.DataBean> lists) {
        this.context = context;
        this.lists = lists;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ViewHolder viewHolder = new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_protector, parent, false));
        // Listeners are attached once per holder, but the position comes from the tag refreshed on
        // every bind, so recycled rows report their current position.
        viewHolder.image.setOnClickListener(this);
        viewHolder.item_delete.setOnClickListener(this);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.phone.setText(lists.get(position).getName() + "   " + lists.get(position).getPhone());
        // getImage yields a drawable resource id, which is resolved against the adapter's context.
        holder.image.setImageDrawable(ContextCompat.getDrawable(context, lists.get(position).getImage()));
        holder.image.setTag(position);
        holder.item_delete.setTag(position);
        holder.linear.setTag(position);

    }

    @Override
    public int getItemCount() {
        // Caps the row count at ten: a list of 12 entries shows only the first 10.
        return lists.size() <= 10 ? lists.size() : 10;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        private TextView phone, item_delete;
        private ImageView image;
        private LinearLayout linear;

        public ViewHolder(View itemView) {
            super(itemView);
            phone = itemView.findViewById(R.id.textPhone);
            image = itemView.findViewById(R.id.imageCheck);
            linear = itemView.findViewById(R.id.linear);
            item_delete = itemView.findViewById(R.id.item_delete);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imageCheck:
                if (onImageClickListener != null) {
                    // The tag holds an Integer set during binding; the cast unboxes it back to the
                    // row position.
                    onImageClickListener.OnImageClick(v, (int) v.getTag());
                }
                break;
            case R.id.item_delete:
                // The delete text reports through the long-click listener, which the owner uses
                // for its delete confirmation.
                if (onImageLongClickListener != null) {
                    onImageLongClickListener.OnImageLongClick(v, (int) v.getTag());
                }
                break;
        }

    }

    @Override
    public boolean onLongClick(View view) {
        // Reports to the same listener as the delete text and returns true to consume the long
        // press.
        if (onImageLongClickListener != null) {
            onImageLongClickListener.OnImageLongClick(view, (int) view.getTag());
        }
        return true;
    }

    public void setOnImageClickListener(OnImageClickListener onImageClickListener) {
        this.onImageClickListener = onImageClickListener;

    }

    public interface OnImageClickListener {
        void OnImageClick(View view, int position);
    }

    public void setOnImageLongClickListener(OnImageLongClickListener onImageLongClickListener) {
        this.onImageLongClickListener = onImageLongClickListener;
    }

    public interface OnImageLongClickListener {
        void OnImageLongClick(View view, int position);
    }


}

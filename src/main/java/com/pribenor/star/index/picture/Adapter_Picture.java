package com.pribenor.star.index.picture;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pribenor.star.R;
import com.pribenor.star.bean.SouvenirList;
import com.pribenor.star.utils.glide.GlideApp;
import com.pribenor.star.utils.retrofit.Reception;

import java.util.List;

/**
 * Adapter for souvenir items. A single instance handles clicks for all rows and dispatches them by
 * view id to listeners set by the owner. Positions reach the handlers through view tags set in
 * onBindViewHolder.
 */
public class Adapter_Picture extends RecyclerView.Adapter<Adapter_Picture.ViewHolder> implements View.OnClickListener, View.OnLongClickListener {
    private Context context;
    private List<SouvenirList.DataBean> lists;
    private OnShareClickListener onShareClickListener;
    private OnEditClickListener onEditClickListener;
    private OnLongClickDeleteListener onLongClickDeleteListener;
    private OnItemClickListener onItemClickListener;

    /**
     * The list is kept by reference. The caller changes it and must call a notify method
     * afterwards.
     */
    public Adapter_Picture(Context context, List<SouvenirList.DataBean> lists) {
        this.context = context;
        this.lists = lists;
    }

    /**
     * Called when RecyclerView needs a new {@link ViewHolder} of the given type to represent
     * an item.
     * <p>
     * This new ViewHolder should be constructed with a new View that can represent the items
     * of the given type. You can either create a new View manually or inflate it from an XML
     * layout file.
     * <p>
     * The new ViewHolder will be used to display items of the adapter using
     * {@link #onBindViewHolder(ViewHolder, int, List)}. Since it will be re-used to display
     * different items in the data set, it is a good idea to cache references to sub views of
     * the View to avoid unnecessary {@link View#findViewById(int)} calls.
     *
     * @param parent   The ViewGroup into which the new View will be added after it is bound to
     *                 an adapter position.
     * @param viewType The view type of the new View.
     * @return A new ViewHolder that holds a View of the given view type.
     * @see #getItemViewType(int)
     * @see #onBindViewHolder(ViewHolder, int)
     */
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ViewHolder holder = new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_picture, parent, false));
        // Listeners are attached once per holder, not on every bind. The tags rewritten in
        // onBindViewHolder give each reused view its current position.
        holder.pictureEdit.setOnClickListener(this);
        holder.pictureShare.setOnClickListener(this);
        holder.linear.setOnLongClickListener(this);
        holder.linear.setOnClickListener(this);
        return holder;
    }

    /**
     * Called by RecyclerView to display the data at the specified position. This method should
     * update the contents of the {@link ViewHolder#itemView} to reflect the item at the given
     * position.
     * <p>
     * Note that unlike {@link ListView}, RecyclerView will not call this method
     * again if the position of the item changes in the data set unless the item itself is
     * invalidated or the new position cannot be determined. For this reason, you should only
     * use the <code>position</code> parameter while acquiring the related data item inside
     * this method and should not keep a copy of it. If you need the position of an item later
     * on (e.g. in a click listener), use {@link ViewHolder#getAdapterPosition()} which will
     * have the updated adapter position.
     * <p>
     * Override {@link #onBindViewHolder(ViewHolder, int, List)} instead if Adapter can
     * handle efficient partial bind.
     *
     * @param holder   The ViewHolder which should be updated to represent the contents of the
     *                 item at the given position in the data set.
     * @param position The position of the item within the adapter's data set.
     */
    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        GlideApp.with(context).load(Reception.ip + lists.get(position).getImg()).placeholder(R.mipmap.ic_loadpic_fault).into(holder.pictureImage);
        holder.pictureTitle.setText(lists.get(position).getTitle());
        // Label format is the create date, three spaces, then the create address.
        holder.pictureLabel.setText(lists.get(position).getCreateDate() + "   " + lists.get(position).getCreateAddress());
        // Tags must be reset on every bind because holders are reused. onClick and onLongClick
        // cast the tag to int, so a view bound without a tag would throw there.
        holder.linear.setTag(position);
        holder.pictureEdit.setTag(position);
        holder.pictureShare.setTag(position);
    }

    /**
     * Returns the total number of items in the data set held by the adapter.
     *
     * @return The total number of items in this adapter.
     */
    @Override
    public int getItemCount() {
        return lists.size();
    }

    @Override
    public void onClick(View v) {
        // Views with any other id are ignored. A click with no listener set for its kind is also
        // ignored.
        switch (v.getId()) {
            case R.id.pictureShare:
                if (onShareClickListener != null) {
                    onShareClickListener.shareClick(v, (int) v.getTag());
                }
                break;
            case R.id.pictureEdit:
                if (onEditClickListener != null) {
                    onEditClickListener.editClick(v, (int) v.getTag());
                }
                break;
            case R.id.linear:
                if (onItemClickListener != null) {
                    onItemClickListener.itemClick(v, (int) v.getTag());
                }
                break;
        }
    }

    @Override
    public boolean onLongClick(View v) {
        if (onLongClickDeleteListener != null) {
            onLongClickDeleteListener.ondelete(v, (int) v.getTag());
        }
        // Returns true even with no delete listener, so a long press on the row is consumed and
        // never also fires the row's click.
        return true;
    }

    public void setOnEditClickListener(OnEditClickListener onEditClickListener) {
        this.onEditClickListener = onEditClickListener;
    }

    public void setOnShareClickListener(OnShareClickListener onShareClickListener) {
        this.onShareClickListener = onShareClickListener;
    }

    public void setOnLongClickDeleteListener(OnLongClickDeleteListener onLongClickDeleteListener) {
        this.onLongClickDeleteListener = onLongClickDeleteListener;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public interface OnItemClickListener {
        void itemClick(View view, int pisition);
    }

    public interface OnLongClickDeleteListener {
        void ondelete(View view, int pisition);
    }

    public interface OnShareClickListener {
        void shareClick(View view, int position);
    }

    public interface OnEditClickListener {
        void editClick(View view, int position);
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        private ImageView pictureImage, pictureEdit, pictureShare;
        private TextView pictureTitle, pictureLabel;
        private LinearLayout linear;

        public ViewHolder(View itemView) {
            super(itemView);
            pictureImage = itemView.findViewById(R.id.pictureImage);
            pictureEdit = itemView.findViewById(R.id.pictureEdit);
            pictureShare = itemView.findViewById(R.id.pictureShare);
            pictureTitle = itemView.findViewById(R.id.pictureTitle);
            pictureLabel = itemView.findViewById(R.id.pictureLabel);
            linear = itemView.findViewById(R.id.linear);
        }
    }
}

/*
 * Lists SMS templates and reports taps by position. Each row's LinearLayout gets the adapter
 * itself as its click listener when the holder is made. Binding stores the row position in the
 * view's tag, and onClick reads it back to tell the OnItemClickListener which row was tapped.
 * Because the list is shared, a caller that changes a bean's background must call
 * notifyItemChanged or notifyDataSetChanged to repaint the row.
 */
package com.pribenor.star.setting.template;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pribenor.star.R;
import com.pribenor.star.bean.MessageTemplate;

import java.util.List;

/**
 * Rows of template text, each on the colour its bean holds. The list is the caller's, held by
 * reference.
 */
public class Adapter_Template extends RecyclerView.Adapter<Adapter_Template.ViewHolder> implements View.OnClickListener {

    private Context context;
    private List<MessageTemplate.DataBean> lists;
    private OnItemClickListener onItemClickListener;

    public Adapter_Template(Context context, List<MessageTemplate.DataBean> lists) {
        this.context = context;
        this.lists = lists;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ViewHolder viewHolder = new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_template, parent, false));
        // The listener is set once per holder, not per bind, so recycled rows never stack
        // listeners; the tag tells the rows apart.
        viewHolder.linear.setOnClickListener(this);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.text.setText(lists.get(position).getContents());
        // getBackground() is a colour resource id.
        holder.linear.setBackgroundColor(ContextCompat.getColor(context, lists.get(position).getBackground()));
        // The tag is refreshed on every bind, so a recycled row reports its new position: a holder
        // moved from row 0 to row 7 reports 7.
        holder.linear.setTag(position);
    }

    @Override
    public int getItemCount() {
        return lists.size();
    }

    @Override
    public void onClick(View v) {
        // Taps made before a listener is set are ignored.
        if (onItemClickListener != null) {
            onItemClickListener.onItemClick(v, (int) v.getTag());
        }
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        private LinearLayout linear;
        private TextView text;

        public ViewHolder(View itemView) {
            super(itemView);
            linear = itemView.findViewById(R.id.linearTemplate);
            text = itemView.findViewById(R.id.textTemplate);
        }
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }
}

/*
 * Binds the notice rows held in Activity_Notices.lists to item views and records which notice ids
 * are ticked. Each checkbox writes its state back to the bean's selected flag and adds or removes
 * that bean's id, keeping the flags and the id list in step. The activity reads and clears this id
 * list to delete records and can replace it for select-all.
 */
package com.pribenor.star.setting.notices;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.pribenor.star.R;

import java.util.ArrayList;
import java.util.List;

public class Adapter_Notices extends RecyclerView.Adapter<Adapter_Notices.ViewHolder> {

    private Context context;
    /**
     * Set only by showCheckBox and never cleared here, so once shown the checkboxes stay visible.
     */
    private boolean show;
    /**
     * Ids of the ticked notices; the contains checks keep each id in it at most once.
     */
    private List<String> listsId;

    public Adapter_Notices(Context context){
        this.context=context;
        listsId=new ArrayList<>();
    }
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_notices, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        holder.textTime.setText(Activity_Notices.lists.get(position).getTime());
        holder.textContent.setText(Activity_Notices.lists.get(position).getContent());
        // The new listener is set before setChecked below, so the check change made while
        // rebinding a recycled holder updates this row's bean and id rather than the row the
        // holder showed before.
        holder.checkboxNotices.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked){
                Activity_Notices.lists.get(position).setSelected(true);
                if (!listsId.contains(Activity_Notices.lists.get(position).getId())) {
                    listsId.add(Activity_Notices.lists.get(position).getId());
                }
            }else {
                Activity_Notices.lists.get(position).setSelected(false);
                if (listsId.contains(Activity_Notices.lists.get(position).getId())){
                    // remove is given a String, so it removes by value, not by index.
                    listsId.remove(Activity_Notices.lists.get(position).getId());
                }
            }
        });
        holder.checkboxNotices.setChecked(Activity_Notices.lists.get(position).isSelected());
        // When show is false the visibility is left as the layout or an earlier bind set it.
        if (show){
            holder.checkboxNotices.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public int getItemCount() {
        // Reads the activity's static list, so that list must be non-null whenever the
        // RecyclerView asks for the count.
        return Activity_Notices.lists.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        private TextView textContent;
        private TextView textTime;
        private CheckBox checkboxNotices;
        public ViewHolder(View itemView) {
            super(itemView);
            textContent=itemView.findViewById(R.id.textContent);
            textTime=itemView.findViewById(R.id.textTime);
            checkboxNotices=itemView.findViewById(R.id.checkboxNotices);
        }
    }

    public void showCheckBox(){
        show=true;
        notifyDataSetChanged();
    }

    /**
     * Replaces the list reference, so later ticks go into the list passed here.
     */
    public void setListsId(List<String> listsId) {
        this.listsId = listsId;
    }

    /**
     * Returns the live list, so a clear by the caller also empties the adapter's selection.
     */
    public List<String> getListsId() {
        return listsId;
    }
}

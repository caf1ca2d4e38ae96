/*
 * Shows the connection and alarm records saved in the SQLite table recordConnect for the current
 * phone, newest first, and lets the user tick and delete them. init sets up the toolbar, creates
 * the shared list and attaches Adapter_Notices; doWork then fills the list through searchMessage,
 * which clears it, rebuilds it from a cursor and tells the adapter to redraw. The title button's
 * text doubles as the mode: the first press in edit mode shows the checkboxes and the select-all
 * button, and in delete mode a press asks for confirmation, deletes the ids the adapter has
 * collected and reloads. searchMessage needs init to have created both the list and the adapter
 * first.
 */
package com.pribenor.star.setting.notices;

import android.app.AlertDialog;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;

import com.pribenor.star.R;
import com.pribenor.star.utils.Utils;
import com.pribenor.star.utils.base.BaseActivity;
import com.pribenor.star.utils.sql.sqlite.DataBaseUtils;

import java.util.ArrayList;
import java.util.List;

public class Activity_Notices extends BaseActivity {

    @BindView(R.id.recyclerViewNotices)
    RecyclerView recyclerViewNotices;
    /**
     * Shared statically so Adapter_Notices can read rows directly; the adapter has no list of its
     * own. It is created in init and set to null in onDestroy, unless a newer screen has made its
     * own by then.
     */
    public static List<MessageBean> lists;
    /**
     * Holds the same list object as lists when it is created, so onDestroy can compare by identity
     * and tell whether lists still belongs to this screen.
     */
    private List<MessageBean> ownLists;
    private Adapter_Notices adapter;

    @Override
    public int getContentLayoutId() {
        return R.layout.activity_notices;
    }

    @Override
    public void init(Bundle savedInstanceState) {
        Toolbar toolBar = findViewById(R.id.toolBar);
        toolBar.setNavigationIcon(R.drawable.selector_press);
        toolBar.setTitle("");
        TextView title = findViewById(R.id.title);
        TextView titleAll = findViewById(R.id.titleAll);
        TextView titleText = findViewById(R.id.titleText);
        titleText.setText("编辑");
        title.setText("通知中心");
        titleText.setVisibility(View.VISIBLE);
        setSupportActionBar(toolBar);
        toolBar.setNavigationOnClickListener(v -> finish());
        // Once switched to delete mode, the text is never set back to edit mode, so later presses
        // keep opening the delete dialog.
        titleText.setOnClickListener(v->{
            String string=titleText.getText().toString();
            if (string.equals("编辑")){
                // With no notices there is nothing to select, so the screen stays in edit mode and
                // only a toast is shown.
                if (lists.size()>0){
                    titleAll.setVisibility(View.VISIBLE);
                    titleText.setText("删除");
                    adapter.showCheckBox();
                }else {
                    toast("您还没有通知");
                }
            }else if (string.equals("删除")){
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle("提示！");
                // The count is the size of the adapter's selected-id list, which can be 0 if
                // nothing is ticked.
                builder.setMessage("确定要删除选中的"+adapter.getListsId().size()+"条信息吗？");
                builder.setNegativeButton("取消", null);
                builder.setPositiveButton("删除", (dialog, which) -> {
                    // Deletes by the stored _id values, then reloads so the list and the adapter
                    // match the table again.
                    DataBaseUtils.getInstance().deleteRecord(adapter.getListsId());
                    // The deleted ids leave the selection, so the next count is of new ticks only.
                    adapter.getListsId().clear();
                    searchMessage();
                });
                builder.create().show();
            }
        });
        // Marks every bean selected and hands the adapter a new list of all ids; the redraw then
        // ticks every checkbox, and the adapter's check listener finds each id already present, so
        // none is added twice.
        titleAll.setOnClickListener(v->{
            if (lists!=null){
                List<String> listsId=new ArrayList<>();
                for (int i=0;i<lists.size();i++){
                    lists.get(i).setSelected(true);
                    listsId.add(lists.get(i).getId());
                }
                adapter.setListsId(listsId);
                adapter.notifyDataSetChanged();
            }
        });
        // Must run before setAdapter, because the adapter's getItemCount reads lists as soon as it
        // is attached.
        lists=ownLists=new ArrayList<>();
        recyclerViewNotices.setLayoutManager(new LinearLayoutManager(this));
        recyclerViewNotices.setAdapter(adapter=new Adapter_Notices(this));
    }

    @Override
    public void doWork(Context context) {
        searchMessage();
    }

    /**
     * Clears and rebuilds the shared list from the table; rows come in descending _id order, so
     * ids 3, 5 and 7 become 7, 5, 3. Rows whose state matches none of the three constants are
     * skipped.
     */
    private void searchMessage() {
        lists.clear();
        // The phone is bound as a query argument, converted with String.valueOf, rather than
        // joined into the SQL text.
        Cursor cursor=DataBaseUtils.getInstance().getSQLiteDatabase().rawQuery("select * from recordConnect where phone = ? order by _id desc",new String[]{String.valueOf(Utils.getPhone())});
        if (cursor.getCount()!=0) {
            while (cursor.moveToNext()) {
                String state=cursor.getString(cursor.getColumnIndex("state"));
                if (state.equals(DataBaseUtils.STATE_CLOSE)) {
                    MessageBean messageBean = new MessageBean();
                    messageBean.setId(cursor.getString(cursor.getColumnIndex("_id")));
                    messageBean.setTime(cursor.getString(cursor.getColumnIndex("time")));
                    // The close-state text is a resource string, a colon, the device name with its
                    // mac in parentheses, and a second resource string.
                    messageBean.setContent(getString(R.string.divices) + ": " + cursor.getString(cursor.getColumnIndex("name")) + "(" + cursor.getString(cursor.getColumnIndex("mac")) + ")" + getString(R.string.Showcontent));
                    lists.add(messageBean);
                } else if (state.equals(DataBaseUtils.STATE_DISCONNECT)) {
                    MessageBean messageBean = new MessageBean();
                    messageBean.setId(cursor.getString(cursor.getColumnIndex("_id")));
                    messageBean.setTime(cursor.getString(cursor.getColumnIndex("time")));
                    // Disconnect rows share one fixed resource text; only their id and time
                    // differ.
                    messageBean.setContent(getString(R.string.Showcontent2));
                    lists.add(messageBean);
                } else if (state.equals(DataBaseUtils.STATE_ALARM)) {
                    MessageBean messageBean = new MessageBean();
                    messageBean.setId(cursor.getString(cursor.getColumnIndex("_id")));
                    messageBean.setTime(cursor.getString(cursor.getColumnIndex("time")));
                    // Alarm rows show the stored content column as it is.
                    messageBean.setContent(cursor.getString(cursor.getColumnIndex("content")));
                    lists.add(messageBean);
                }
            }
        }
        cursor.close();
        // Without this call the RecyclerView would keep drawing the old rows after the list was
        // cleared and refilled.
        adapter.notifyDataSetChanged();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops the shared static list if it is still this screen's; init creates a new one on the
        // next launch.
        if (lists==ownLists) {
            lists=null;
        }
    }
}

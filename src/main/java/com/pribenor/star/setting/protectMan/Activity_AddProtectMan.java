/*
 * Adds a protector, either typed in as name and phone or picked from the device contacts, by
 * passing it to NetWorkController.addProtector with this activity as the callback. init sets up
 * the toolbar, whose title button swaps between the input form and the contact list; doWork loads
 * each contact phone number as a name/phone map and attaches the list adapter. Both paths show a
 * loading dialog, and the reply reaches getJsonIbject, which hides the dialog and either returns
 * RESULT_OK and closes the screen or shows the reply's message.
 */
package com.pribenor.star.setting.protectMan;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.pribenor.star.NetWorkController;
import com.pribenor.star.R;
import com.pribenor.star.utils.base.BaseActivity;
import com.pribenor.star.utils.base.BaseBean;
import com.pribenor.star.utils.retrofit.GetJsonObject;
import com.pribenor.star.utils.systemUtils.Tools;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Activity_AddProtectMan extends BaseActivity implements GetJsonObject<BaseBean> {
    @BindView(R.id.listView)
    ListView listView;
    @BindView(R.id.man_name_et)
    EditText manNameEt;
    @BindView(R.id.man_phone_et)
    EditText manPhoneEt;
    @BindView(R.id.change_btn)
    Button changeBtn;
    @BindView(R.id.inputLayout)
    LinearLayout inputLayout;
    /**
     * One map per contact phone number, keyed "name" and "phone"; the adapter and the item click
     * listener share this list.
     */
    private List<Map<String, String>> lists;

    @Override
    public int getContentLayoutId() {
        return R.layout.activity_add_protectman;
    }

    @Override
    public void init(Bundle savedInstanceState) {
        Toolbar toolBar = findViewById(R.id.toolBar);
        toolBar.setNavigationIcon(R.drawable.selector_press);
        toolBar.setTitle("");
        TextView title = findViewById(R.id.title);
        TextView titleText = findViewById(R.id.titleText);
        titleText.setVisibility(View.VISIBLE);
        titleText.setText("切换");
        // The tag holds the mode: 1 for the input form, 2 for the contact list; it starts at 1 to
        // match the first title.
        titleText.setTag(1);
        title.setText("添加保护人(输入)");
        setSupportActionBar(toolBar);
        toolBar.setNavigationOnClickListener(v -> finish());
        titleText.setOnClickListener(v -> {
            switch ((Integer) titleText.getTag()) {
                case 1:
                    title.setText("添加保护人(通讯录)");
                    titleText.setTag(2);
                    inputLayout.setVisibility(View.GONE);
                    listView.setVisibility(View.VISIBLE);
                    break;
                case 2:
                    title.setText("添加保护人(输入)");
                    titleText.setTag(1);
                    inputLayout.setVisibility(View.VISIBLE);
                    listView.setVisibility(View.GONE);
                    break;
                default:
                    break;
            }
        });
    }

    @Override
    public void doWork(Context context) {
        // A contact with two numbers yields two entries, one per number.
        lists = GetPhoneNumberFromMobile();
        // With no contacts no adapter is set, so the contact view stays empty.
        if (lists.size() > 0) {
            listView.setAdapter(new Adapter_Search_Phone(this, lists));
            listView.setOnItemClickListener((parent, view, position, id) -> {
                showLoadingDialog();
                // The phone sent is the spaces-stripped number from GetPhoneNumberFromMobile.
                NetWorkController.addProtector(lists.get(position).get("phone"), lists.get(position).get("name"), this);
            });
        } else {
            toast("您的通讯录无联系人");
        }
    }

    @OnClick(R.id.sure_btn)
    public void onViewClicked() {
        String phone = manPhoneEt.getText().toString();
        String name = manNameEt.getText().toString();
        // The phone is checked before the name, so a bad phone shows its toast even when the name
        // is empty as well.
        if (Tools.isMobileNO(phone)) {
            if (!TextUtils.isEmpty(name)) {
                showLoadingDialog();
                NetWorkController.addProtector(phone, name, this);
            } else {
                toast("请输入保护人名字");
            }
        } else {
            toast("请输入正确的手机号码");
        }

    }

    @Override
    public void getJsonIbject(BaseBean base) {
        // The dialog is hidden before the result is checked, so it closes on success and on
        // failure.
        cancelLoadingDialog();
        if (base.isResult()) {
            // RESULT_OK tells the screen that started this one that a protector was added.
            setResult(RESULT_OK);
            finish();
        } else {
            toast(base.getMsg());
        }
    }

    public List<Map<String, String>> GetPhoneNumberFromMobile() {
        List<Map<String, String>> listMap = new ArrayList<>();
        // No projection, selection or sort order, so every phone row is read in the provider's
        // default order.
        Cursor cursor = getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,
                null, null, null);
        while (cursor.moveToNext()) {
            String name = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
            String phone = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
            Map<String, String> maps = new HashMap<>();
            maps.put("name", name);
            // Only spaces are removed, so "138 0000 0000" becomes "13800000000" while other
            // characters stay.
            maps.put("phone", phone.replaceAll(" ", ""));
            listMap.add(maps);
        }
        cursor.close();
        return listMap;
    }

    /**
     * Shows each contact map with the name in text1 and the phone in text2.
     */
    public class Adapter_Search_Phone extends BaseAdapter {
        private Context context;
        private List<Map<String, String>> lists;

        public Adapter_Search_Phone(Context context, List<Map<String, String>> lists) {
            this.context = context;
            this.lists = lists;
        }

        @Override
        public int getCount() {
            return lists.size();
        }

        @Override
        public Object getItem(int position) {
            return lists.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The item id is just the position, since the maps carry no id of their own.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // A recycled row reuses the holder stored in its tag, so the lookups run only when a
            // row is first inflated.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(context).inflate(R.layout.item_listview, null);
                holder.name = convertView.findViewById(android.R.id.text1);
                holder.phone = convertView.findViewById(android.R.id.text2);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.name.setText(lists.get(position).get("name"));
            holder.phone.setText(lists.get(position).get("phone"));
            return convertView;
        }

        class ViewHolder {
            TextView name;
            TextView phone;

        }
    }
}

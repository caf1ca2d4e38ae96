/*
 * Hosts three tab pages in a pager that is switched by a radio group, and keeps a RongIM
 * connection open. doWork builds the pages, initializes Bluetooth and reads the stored chat token.
 * It then starts connectRongYun, which with mHandler retries every 5 seconds until the client
 * reports CONNECTED. onCheckedChanged moves the pager and swaps backgrounds, and it opens the
 * third tab only for a logged-in user. The activity registers itself with Utils on resume, clears
 * that on destroy, and forwards activity results to the settings page.
 */
package com.pribenor.star;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import butterknife.BindView;

import com.pribenor.star.index.Fragment_Index;
import com.pribenor.star.map.Fragment_BlueTooth;
import com.pribenor.star.setting.Fragment_Setting;
import com.pribenor.star.utils.Utils;
import com.pribenor.star.utils.base.BaseActivity;
import com.pribenor.star.utils.bluetooth.BluetoothUtils;
import com.pribenor.star.utils.rongyun.RongYunUtils;
import com.pribenor.star.utils.view.NoScrollViewPager;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;

import java.util.ArrayList;
import java.util.List;

public class MainActivity extends BaseActivity implements RadioGroup.OnCheckedChangeListener {

    @BindView(R.id.mainLinear)
    LinearLayout mainLinear;
    @BindView(R.id.mainViewPager)
    NoScrollViewPager mainViewPager;
    @BindView(R.id.mainRadioGroup)
    RadioGroup mainRadioGroup;
    @BindView(R.id.mainRadio1)
    RadioButton mainRadio1;
    @BindView(R.id.mainRadio2)
    RadioButton mainRadio2;
    @BindView(R.id.mainRadio3)
    RadioButton mainRadio3;
    private String rongYunToken;
    /**
     * Stays true until a check finds the client already CONNECTED. The handler re-runs
     * connectRongYun only while this is true.
     */
    private boolean loginRongYun = true;
    private Fragment_Setting fragment_setting;
    /**
     * The last tab the user was allowed onto, restored when the third-tab login check fails.
     * Choosing the third tab never updates it.
     */
    private RadioButton oldRadioButton;

    @Override
    public int getContentLayoutId() {
        return R.layout.activity_main;
    }

    @Override
    public void init(Bundle savedInstanceState) {
        mainRadioGroup.setOnCheckedChangeListener(this);
    }

    @Override
    public void doWork(Context context) {
        List<Fragment> fragments = new ArrayList<>();
        fragments.add(new Fragment_Index());
        fragments.add(new Fragment_BlueTooth());
        // Kept in a field so onActivityResult can forward results to this page. The list order
        // sets pager positions 0, 1 and 2, which onCheckedChanged relies on.
        fragments.add(fragment_setting = new Fragment_Setting());
        mainViewPager.setAdapter(new Adapter_MainFragemnt(getSupportFragmentManager(),fragments));
        // A limit equal to the page count (3) keeps every page alive across tab switches instead
        // of letting the pager drop the far ones.
        mainViewPager.setOffscreenPageLimit(fragments.size());

        BluetoothUtils.init(this);
        // sharepreferences is inherited from BaseActivity; an empty or missing token means
        // connectRongYun does nothing.
        rongYunToken = sharepreferences.getString(Utils.RONGYUN_TOKEN);
        connectRongYun();
        // Gives the third-tab check a fallback before the user has picked any tab.
        oldRadioButton = mainRadio1;
    }

    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int i) {
        switch (i){
            case R.id.mainRadio1:
                oldRadioButton = mainRadio1;
                mainRadioGroup.setBackgroundColor(ContextCompat.getColor(this,R.color.titleColor));
                mainLinear.setBackgroundResource(R.mipmap.background);
                // Passing false switches the page without the scroll animation; the other branches
                // do the same.
                mainViewPager.setCurrentItem(0,false);
                break;
            case R.id.mainRadio2:
                oldRadioButton = mainRadio2;
                mainRadioGroup.setBackgroundColor(ContextCompat.getColor(this,R.color.color_white));
                mainLinear.setBackgroundColor(ContextCompat.getColor(this,R.color.color_white));
                mainViewPager.setCurrentItem(1,false);
                break;
            case R.id.mainRadio3:
                // A logged-out user is refused the settings page.
                if(Utils.isLogin(this)) {
                    mainRadioGroup.setBackgroundColor(ContextCompat.getColor(this, R.color.titleColor));
                    mainLinear.setBackgroundResource(R.mipmap.background);
                    mainViewPager.setCurrentItem(2, false);
                }else if(oldRadioButton!=null){
                    // Re-checking the previous button fires this listener again with that button's
                    // id, which restores its page and background.
                    oldRadioButton.setChecked(true);
                }
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        Utils.setMainActivity(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clearing the token makes a pending retry message end the loop, because connectRongYun
        // skips an empty token.
        Utils.setMainActivity(null);
        rongYunToken = null;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // fragment_setting is assigned in doWork, so forwarding relies on doWork having run first.
        fragment_setting.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * what 0 is the only message handled; it re-enters connectRongYun only while loginRongYun is
     * still true.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    if (loginRongYun) {
                        connectRongYun();
                    }
                    break;
                default:
                    break;
            }
        }
    };

    private void connectRongYun(){
        // With an empty or null token no attempt is made and no message is queued, so the retry
        // loop stops or never starts.
        if (!TextUtils.isEmpty(rongYunToken)) {
            if (RongIM.getInstance().getCurrentConnectionStatus() == RongIMClient.ConnectionStatusListener.ConnectionStatus.CONNECTED) {
                // Posting no new delayed message here is what ends the loop once connected.
                loginRongYun = false;
            } else {
                // Each attempt queues one message 5000 ms later. That message re-checks the status
                // rather than waiting for the result of this connect call.
                RongYunUtils.getInstance().connect(this, rongYunToken);
                // retry until the connection is established
                mHandler.sendEmptyMessageDelayed(0, 5000);
            }
        }
    }

}

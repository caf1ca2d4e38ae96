/*
 * Home tab with two buttons; each click asks Utils.isLogin first and starts its screen only when
 * that returns true. Clicks are wired by the ButterKnife @OnClick binding that BaseFragment
 * performs, so both view ids must exist in fragment_index.
 */
package com.pribenor.star.index;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import butterknife.OnClick;

import com.pribenor.star.R;
import com.pribenor.star.index.chat.Activity_ChatList;
import com.pribenor.star.index.picture.Activity_Picture;
import com.pribenor.star.utils.Utils;
import com.pribenor.star.utils.base.BaseFragment;

/**
 * Home tab: opens the chat rooms and the souvenir books. A logged-out user gets the login dialog
 * from Utils.isLogin instead.
 */
public class Fragment_Index extends BaseFragment {

    @Override
    public int getContentLayoutId() {
        return R.layout.fragment_index;
    }

    /**
     * Left empty because the tab has no state or data to prepare; BaseFragment only requires the
     * override.
     */
    @Override
    public void init(Bundle savedInstanceState, View view) {

    }

    @Override
    public void doWork(Context context) {

    }

    @OnClick({R.id.indexChat, R.id.indexPicture})
    public void onViewClicked(View view) {
        // Only the two ids listed in @OnClick reach this method, so every click matches one of the
        // cases.
        switch (view.getId()) {
            case R.id.indexChat:
                if (Utils.isLogin(getActivity())) {
                    startActivity(new Intent(getActivity(), Activity_ChatList.class));
                }
                break;
            case R.id.indexPicture:
                if (Utils.isLogin(getActivity())) {
                    startActivity(new Intent(getActivity(), Activity_Picture.class));
                }
                break;
        }
    }
}

package com.pribenor.star.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import backend.BackendServer;

import butterknife.internal.DebouncingOnClickListener;

import com.pribenor.star.Activity_WebView;
import com.pribenor.star.MainActivity;
import com.pribenor.star.NetWorkController;
import com.pribenor.star.R;
import com.pribenor.star.TestSupport;
import com.pribenor.star.bean.Protector;
import com.pribenor.star.bean.UserMessage;
import com.pribenor.star.login.Activity_Login;
import com.pribenor.star.login.model.LoginAndRegisterModel;
import com.pribenor.star.setting.notices.Activity_Notices;
import com.pribenor.star.setting.protectMan.Activity_AddProtectMan;
import com.pribenor.star.setting.setting.Activity_Feedback;
import com.pribenor.star.setting.setting.Activity_Setting;
import com.pribenor.star.setting.setting.Activity_UpdatePassword;
import com.pribenor.star.setting.template.Activity_Template;
import com.pribenor.star.utils.MapUtils;
import com.pribenor.star.utils.Utils;
import com.pribenor.star.utils.bluetooth.BluetoothUtils;
import com.pribenor.star.utils.retrofit.Reception;
import com.pribenor.star.utils.sql.SharepreferencesUtils;
import com.pribenor.star.utils.sql.sqlite.DataBaseUtils;
import com.pribenor.star.utils.systemUtils.Tools;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.Random;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** J9–J15: the Me tab and the screens it opens, run as a user would against the backend replacement. */
@RunWith(RobolectricTestRunner.class)
public class SettingJobsTest {

    private MainActivity main;

    @Before
    public void setUp() {
        TestSupport.freshApp();
        Fragment_Setting.refresh = true;
        // ButterKnife's click debouncer is static: a click whose re-enable never ran blocks the next test's clicks.
        TestSupport.setStatic(DebouncingOnClickListener.class, "enabled", true);
        BluetoothUtils.setMac("AA:BB:CC:DD:EE:FF");
        BluetoothUtils.setName("HX-01");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.CAMERA,
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.READ_CONTACTS);
    }

    @Test
    public void j09_profileShowsNameOrHint() {
        TestSupport.login();
        openMe(TestSupport.PHONE);
        assertEquals("张三", text(R.id.nameText));
        String phone = newUser();
        openMe(phone);
        assertEquals("暂无昵称", text(R.id.nameText));
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void j10_avatarFromAlbumAndCamera() throws Exception {
        openMe(newUser());
        File picked = new File(RuntimeEnvironment.getApplication().getCacheDir(), "album.jpg");
        Files.write(picked.toPath(), "album-picture".getBytes(StandardCharsets.UTF_8));
        assertEquals("album-picture", avatar(0, new Intent().setData(Uri.fromFile(picked))));
        Robolectric.setupContentProvider(Contacts.class, android.provider.MediaStore.AUTHORITY);
        Tools.getCaremaFile().getParentFile().mkdirs();
        Files.write(Tools.getCaremaFile().toPath(), "camera-picture".getBytes(StandardCharsets.UTF_8));
        assertEquals("camera-picture", avatar(1, null));
    }

    @Test
    public void j11_nickname() {
        openMe(newUser());
        click(main.findViewById(R.id.nameText));
        IntentForResult started = started(null);
        Activity_UserName screen = follow(Activity_UserName.class, started.intent);
        ((EditText) screen.findViewById(R.id.editText)).setText("小明");
        click(screen.findViewById(R.id.change_btn));
        TestSupport.waitFor(screen::isFinishing);
        back(started, screen);
        assertEquals("小明", text(R.id.nameText));
        assertEquals("小明", info().getName());
    }

    @Test
    public void j12_smsTemplate() {
        String phone = newUser();
        openMe(phone);
        click(main.findViewById(R.id.chooseMessage));
        IntentForResult started = started(null);
        Activity_Template screen = follow(Activity_Template.class, started.intent);
        RecyclerView list = screen.findViewById(R.id.template_recyclerview);
        TestSupport.waitFor(() -> list.getAdapter().getItemCount() == 3);
        click(row(list, 1));
        click(screen.findViewById(R.id.change_btn));
        TestSupport.waitFor(screen::isFinishing);
        back(started, screen);
        String chosen = "紧急求助：我现在需要帮助，请马上来找我。";
        assertEquals(chosen, text(R.id.textMessage));
        assertEquals(chosen, info().getSmsMessage());
        openMe(phone);
        TestSupport.waitFor(() -> chosen.equals(text(R.id.textMessage)));
    }

    @Test
    public void j13_guardians() {
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        openMe(newUser());
        RecyclerView list = main.findViewById(R.id.recyclervireProtector);
        View hint = main.findViewById(R.id.addPreotectorNotices);
        TestSupport.waitFor(() -> hint.getVisibility() == View.VISIBLE);

        // By hand.
        Activity_AddProtectMan add = openAddGuardian();
        ((EditText) add.findViewById(R.id.man_name_et)).setText("爸爸");
        ((EditText) add.findViewById(R.id.man_phone_et)).setText("13900000002");
        click(add.findViewById(R.id.sure_btn));
        finishAndReturn(add);
        TestSupport.waitFor(() -> list.getAdapter().getItemCount() == 1);
        assertEquals(View.GONE, hint.getVisibility());

        // From the contacts.
        add = openAddGuardian();
        click(add.findViewById(R.id.titleText));
        ListView contacts = add.findViewById(R.id.listView);
        assertEquals(View.VISIBLE, contacts.getVisibility());
        shadowOf(contacts).performItemClick(0);
        finishAndReturn(add);
        TestSupport.waitFor(() -> list.getAdapter().getItemCount() == 2);
        assertEquals("王五   13900000055", ((TextView) row(list, 1).findViewById(R.id.textPhone)).getText().toString());

        // Toggle: State flips on the server and the switch image follows.
        click(row(list, 0).findViewById(R.id.imageCheck));
        TestSupport.waitFor(() -> "0".equals(guardians().get(0).getState()));
        TestSupport.waitFor(() -> shadowOf(((android.widget.ImageView) row(list, 0).findViewById(R.id.imageCheck))
                .getDrawable()).getCreatedFromResId() == R.mipmap.icon_location_close);

        // Delete asks first.
        click(row(list, 0).findViewById(R.id.item_delete));
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("确定要删除爸爸这位保护人吗？", shadowOf(ask).getMessage().toString());
        click(ask.getButton(AlertDialog.BUTTON_POSITIVE));
        TestSupport.waitFor(() -> list.getAdapter().getItemCount() == 1);
        assertEquals("王五", guardians().get(0).getName());
        assertEquals(1, guardians().size());
    }

    @Test
    public void j14_notices() {
        TestSupport.login();
        openMe(TestSupport.PHONE);
        DataBaseUtils.getInstance().addRecord("旧的报警", DataBaseUtils.STATE_ALARM);
        DataBaseUtils.getInstance().addRecord(DataBaseUtils.STATE_CLOSE);
        DataBaseUtils.getInstance().addRecord(DataBaseUtils.STATE_DISCONNECT);
        DataBaseUtils.getInstance().addRecord("求救短信已发送给1位守护者", DataBaseUtils.STATE_ALARM);
        Utils.setPhone("13800000002");
        DataBaseUtils.getInstance().addRecord(DataBaseUtils.STATE_CLOSE);
        Utils.setPhone(TestSupport.PHONE);

        click(main.findViewById(R.id.messageImage));
        Activity_Notices notices = follow(Activity_Notices.class, started(null).intent);
        RecyclerView list = notices.findViewById(R.id.recyclerViewNotices);
        assertEquals(4, list.getAdapter().getItemCount());
        assertEquals("求救短信已发送给1位守护者", rowText(list, 0));
        assertEquals(notices.getString(R.string.Showcontent2), rowText(list, 1));
        assertEquals(notices.getString(R.string.divices) + ": HX-01(AA:BB:CC:DD:EE:FF)" + notices.getString(R.string.Showcontent),
                rowText(list, 2));

        // Edit, tick the newest, delete it; then tick the (new) first row: the count is that one again.
        TextView edit = notices.findViewById(R.id.titleText);
        click(edit);
        assertEquals("删除", edit.getText().toString());
        for (String left : new String[]{notices.getString(R.string.Showcontent2), rowText(list, 2)}) {
            click(row(list, 0).findViewById(R.id.checkboxNotices));
            click(edit);
            confirmDelete("确定要删除选中的1条信息吗？");
            assertEquals(left, rowText(list, 0));
        }
        click(notices.findViewById(R.id.titleAll));
        click(edit);
        confirmDelete("确定要删除选中的2条信息吗？");
        assertEquals(0, list.getAdapter().getItemCount());
    }

    @Test
    public void j15_pagesFeedbackAndLogout() {
        TestSupport.login();
        Activity_Setting setting = openSettings(TestSupport.PHONE);
        String[][] pages = {{"1", "关于我们"}, {"2", "常见问题"}, {"3", "使用说明"}};
        int[] rows = {R.id.setting_about_layout, R.id.setting_wt_layout, R.id.setting_sm_layout};
        for (int i = 0; i < 3; i++) {
            click(setting.findViewById(rows[i]));
            Activity_WebView page = follow(Activity_WebView.class, shadowOf(setting).getNextStartedActivity());
            assertEquals(Reception.WebUrl + pages[i][0], shadowOf((WebView) page.findViewById(R.id.webView)).getLastLoadedUrl());
            assertEquals(pages[i][1], ((TextView) page.findViewById(R.id.title)).getText().toString());
        }

        click(setting.findViewById(R.id.setting_fk_layout));
        Activity_Feedback feedback = follow(Activity_Feedback.class, shadowOf(setting).getNextStartedActivity());
        ((EditText) feedback.findViewById(R.id.feedback_content_et)).setText("很好用");
        click(feedback.findViewById(R.id.feedback_btn));
        TestSupport.waitFor(feedback::isFinishing);
        assertEquals("感谢您的反馈", ShadowToast.getTextOfLatestToast());

        click(setting.findViewById(R.id.setting_out_layout));
        assertEquals(Activity_Login.class.getName(), shadowOf(setting).getNextStartedActivity().getComponent().getClassName());
        assertTrue(setting.isFinishing() && main.isFinishing());
        assertEquals("", SharepreferencesUtils.getInstance().getString(Utils.TOKEN));
        MainActivity again = Robolectric.setupActivity(MainActivity.class);
        click(((RadioButton) again.findViewById(R.id.mainRadio3)));
        assertEquals("登录提示！", shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getTitle().toString());
    }

    @Test
    public void j15_changePassword() {
        String phone = newUser();
        Activity_Setting setting = openSettings(phone);
        click(setting.findViewById(R.id.setting_change_layout));
        Activity_UpdatePassword screen = follow(Activity_UpdatePassword.class, shadowOf(setting).getNextStartedActivity());
        typePasswords(screen, "123456", "654321", "654321");
        TestSupport.waitFor(screen::isFinishing);
        assertEquals("密码修改成功", ShadowToast.getTextOfLatestToast());
        assertEquals(Activity_Login.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        assertTrue(setting.isFinishing() && main.isFinishing());
        TestSupport.login(phone, "654321");
    }

    /** The refusals of the Me tab's forms, before anything is sent, and a server refusal shown as is. */
    @Test
    public void formsRefuseBadInput() {
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        String phone = newUser();
        openMe(phone);
        click(main.findViewById(R.id.nameText));
        Activity_UserName name = follow(Activity_UserName.class, started(null).intent);
        ((EditText) name.findViewById(R.id.editText)).setText("");
        click(name.findViewById(R.id.change_btn));
        assertEquals("输入框不能为空", ShadowToast.getTextOfLatestToast());

        click(main.findViewById(R.id.chooseMessage));
        Activity_Template template = follow(Activity_Template.class, started(null).intent);
        click(template.findViewById(R.id.change_btn));
        assertEquals("请选择短信模版", ShadowToast.getTextOfLatestToast());

        Activity_AddProtectMan add = openAddGuardian();
        ((EditText) add.findViewById(R.id.man_name_et)).setText("");
        ((EditText) add.findViewById(R.id.man_phone_et)).setText("12345678901");
        click(add.findViewById(R.id.sure_btn));
        assertEquals("请输入正确的手机号码", ShadowToast.getTextOfLatestToast());
        ((EditText) add.findViewById(R.id.man_phone_et)).setText("13900000002");
        click(add.findViewById(R.id.sure_btn));
        assertEquals("请输入保护人名字", ShadowToast.getTextOfLatestToast());

        click(main.findViewById(R.id.settingImage));
        Activity_Setting setting = follow(Activity_Setting.class, started(null).intent);
        click(setting.findViewById(R.id.setting_fk_layout));
        Activity_Feedback feedback = follow(Activity_Feedback.class, shadowOf(setting).getNextStartedActivity());
        click(feedback.findViewById(R.id.feedback_btn));
        assertEquals("反馈内容不能为空", ShadowToast.getTextOfLatestToast());

        click(setting.findViewById(R.id.setting_change_layout));
        Activity_UpdatePassword password = follow(Activity_UpdatePassword.class, shadowOf(setting).getNextStartedActivity());
        typePasswords(password, "123456", "", "");
        assertEquals("输入框不能为空", ShadowToast.getTextOfLatestToast());
        typePasswords(password, "123456", "654321", "654322");
        assertEquals("新密码与确定密码不一致", ShadowToast.getTextOfLatestToast());
        typePasswords(password, "000000", "654321", "654321");
        TestSupport.waitFor(() -> "原密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(password.isFinishing() || name.isFinishing() || template.isFinishing() || add.isFinishing()
                || feedback.isFinishing());
    }

    /** At most ten guardians are shown and an eleventh is refused; a logged-out Me tab hides "登录失败". */
    @Test
    public void guardianLimitAndLoggedOutLoad() {
        main = Robolectric.setupActivity(MainActivity.class);
        View hint = main.findViewById(R.id.addPreotectorNotices);
        TestSupport.waitFor(() -> hint.getVisibility() == View.VISIBLE);
        settle();
        assertNull(ShadowToast.getTextOfLatestToast());

        String phone = newUser();
        boolean[] added = new boolean[11];
        for (int i = 0; i < 11; i++) {
            int n = i;
            NetWorkController.addProtector("1390000010" + (i % 10), "守护" + i, b -> added[n] = b.isResult());
            TestSupport.waitFor(() -> added[n]);
        }
        openMe(phone);
        RecyclerView list = main.findViewById(R.id.recyclervireProtector);
        TestSupport.waitFor(() -> list.getAdapter().getItemCount() == 10);
        click(main.findViewById(R.id.addPreotector));
        assertEquals("保护人超过限制人数。", ShadowToast.getTextOfLatestToast());
        assertNull(started(null));
    }

    // ---- helpers ----

    /**
     * The phone's own providers: contacts (one person), and the media scan that Android runs for a
     * file Uri handed to the camera by an app targeting API 28.
     */
    public static class Contacts extends ContentProvider {
        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, Uri.parse("content://media/external/images/media/1"));
            return out;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            MatrixCursor cursor = new MatrixCursor(new String[]{Phone.DISPLAY_NAME, Phone.NUMBER});
            cursor.addRow(new Object[]{"王五", "139 0000 0055"});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /** Registers a new user through the app's own code and register requests, and logs it in. */
    private static String newUser() {
        String phone = "136" + (10000000 + new Random().nextInt(90000000));
        boolean[] done = new boolean[2];
        NetWorkController.getPhoneCode(phone, b -> done[0] = true);
        TestSupport.waitFor(() -> done[0]);
        new LoginAndRegisterModel().loginAndRegister(
                MapUtils.register(phone, "123456", "123456", BackendServer.lastCode(phone)), b -> done[1] = b.isResult());
        TestSupport.waitFor(() -> done[1]);
        Utils.setToken("");
        TestSupport.login(phone, "123456");
        return phone;
    }

    /** Starts the app, opens the Me tab and waits until the profile of that phone arrived. */
    private void openMe(String phone) {
        Utils.setPhone(".");
        main = Robolectric.setupActivity(MainActivity.class);
        click(((RadioButton) main.findViewById(R.id.mainRadio3)));
        TestSupport.waitFor(() -> phone.equals(Utils.getPhone()));
    }

    private Activity_Setting openSettings(String phone) {
        openMe(phone);
        click(main.findViewById(R.id.settingImage));
        return follow(Activity_Setting.class, started(null).intent);
    }

    private Activity_AddProtectMan openAddGuardian() {
        click(main.findViewById(R.id.addPreotector));
        IntentForResult started = started(null);
        Activity_AddProtectMan add = follow(Activity_AddProtectMan.class, started.intent);
        lastStarted = started;
        return add;
    }

    private IntentForResult lastStarted;

    private void finishAndReturn(Activity screen) {
        TestSupport.waitFor(screen::isFinishing);
        back(lastStarted, screen);
    }

    /** Album (0) or camera (1) through the avatar dialog; returns the bytes the server serves back. */
    private String avatar(int item, Intent result) throws Exception {
        click(main.findViewById(R.id.iconImage));
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(item);
        IntentForResult started = started(item == 0 ? Intent.ACTION_PICK : android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
        assertEquals(1000 + item, started.requestCode);
        String before = info().getHeadImg();
        shadowOf(main).receiveResult(started.intent, Activity.RESULT_OK, result);
        TestSupport.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        String path = info().getHeadImg();
        assertTrue(path.startsWith("/upload/") && !path.equals(before));
        try (InputStream in = new URL(Reception.ip + path).openStream()) {
            return new java.util.Scanner(in, "UTF-8").useDelimiter("\\A").next();
        }
    }

    /** The newest activity that the main screen started (for a result), skipping permission requests. */
    private IntentForResult started(String action) {
        for (IntentForResult next; (next = shadowOf(main).getNextStartedActivityForResult()) != null; ) {
            if (action == null ? next.intent.getComponent() != null : action.equals(next.intent.getAction())) {
                return next;
            }
        }
        return null;
    }

    private void back(IntentForResult started, Activity screen) {
        shadowOf(main).receiveResult(started.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A tap, then the frame after it (ButterKnife takes one click per frame). */
    private static void click(View view) {
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static <T extends Activity> T follow(Class<T> type, Intent intent) {
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private String text(int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    private static View row(RecyclerView list, int i) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 1080, list.getMeasuredHeight());
        return list.findViewHolderForAdapterPosition(i).itemView;
    }

    private static String rowText(RecyclerView list, int i) {
        return ((TextView) row(list, i).findViewById(R.id.textContent)).getText().toString();
    }

    private static void typePasswords(Activity_UpdatePassword screen, String old, String new1, String new2) {
        ((EditText) screen.findViewById(R.id.change_old_pwd)).setText(old);
        ((EditText) screen.findViewById(R.id.change_new_pwd1)).setText(new1);
        ((EditText) screen.findViewById(R.id.change_new_pwd2)).setText(new2);
        click(screen.findViewById(R.id.change_btn));
    }

    private static void confirmDelete(String message) {
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(message, shadowOf(ask).getMessage().toString());
        click(ask.getButton(AlertDialog.BUTTON_POSITIVE));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static UserMessage.DataBean info() {
        UserMessage[] got = new UserMessage[1];
        NetWorkController.getUserMessage(b -> got[0] = b);
        TestSupport.waitFor(() -> got[0] != null);
        return got[0].getData();
    }

    private static List<Protector.DataBean> guardians() {
        Protector[] got = new Protector[1];
        NetWorkController.getProtector(b -> got[0] = b);
        TestSupport.waitFor(() -> got[0] != null);
        return got[0].getData();
    }

    /** Gives replies still under way time to arrive. */
    private static void settle() {
        long end = System.currentTimeMillis() + 500;
        TestSupport.waitFor(() -> System.currentTimeMillis() > end);
    }
}

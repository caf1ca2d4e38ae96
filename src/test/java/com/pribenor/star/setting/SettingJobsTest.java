/*
 * Drives the Me tab of MainActivity, and the screens it opens, under Robolectric against
 * BackendServer, checking both what the views show and what the server returns afterwards. Each
 * test starts from the state setUp resets, creates or logs in a user, and opens the tab with
 * openMe. It then steps into child screens with forResult (started for a result from main) or next
 * (plain starts), which rebuild the started activity from its recorded intent. returnFrom carries
 * a child's result back into main through the shared started field, and info and guardians block
 * on NetWorkController callbacks to read server state.
 */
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
import android.os.Looper;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import backend.BackendServer;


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
import java.util.Scanner;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The Me tab and the screens it opens, used as a person would, against the backend replacement. */
@RunWith(RobolectricTestRunner.class)
public class SettingJobsTest {

    /**
     * The MainActivity under test, replaced on every openMe; forResult, started and returnFrom
     * read its shadow, so they need openMe or an explicit setupActivity to have run first.
     */
    private MainActivity main;
    /**
     * The request recorded by the latest forResult; returnFrom delivers the child's result against
     * this intent, so each forResult must be followed by its own returnFrom before another
     * forResult overwrites it.
     */
    private IntentForResult started;

    @Before
    public void setUp() {
        // Resets the app first; the Bluetooth mac and name set next are what the closed-device
        // notice row is built from, giving "HX-01(AA:BB:CC:DD:EE:FF)" in noticesListEditAndDelete.
        TestSupport.freshApp();
        Fragment_Setting.refresh = true;
        BluetoothUtils.setMac("AA:BB:CC:DD:EE:FF");
        BluetoothUtils.setName("HX-01");
        // Granted up front so the permission checks in the avatar and contacts flows succeed.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.CAMERA,
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.READ_CONTACTS);
        // Registers Phone under the contacts authority, so contacts queries made by the
        // add-guardian screen are answered by Phone.
        Robolectric.setupContentProvider(Phone.class, ContactsContract.AUTHORITY);
    }

    @Test
    public void profileShowsNameOrHint() {
        // The logged-in default user has a stored nickname, while a freshly registered user has
        // none and gets the placeholder hint; across both loads no toast may appear.
        TestSupport.login();
        openMe(TestSupport.PHONE);
        assertEquals("张三", text(R.id.nameText));
        openMe(newUser());
        assertEquals("暂无昵称", text(R.id.nameText));
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void avatarFromAlbumAndCamera() throws Exception {
        // Album and camera deliver the picture differently: the album result carries a file Uri,
        // while the camera result intent is null and the picture must already sit at
        // Tools.getCaremaFile. Comparing the served bytes with what was written proves the upload
        // sent that exact file.
        openMe(newUser());
        File picked = new File(RuntimeEnvironment.getApplication().getCacheDir(), "album.jpg");
        Files.write(picked.toPath(), "album-picture".getBytes(StandardCharsets.UTF_8));
        assertEquals("album-picture", avatar(0, new Intent().setData(Uri.fromFile(picked))));
        // Files.write does not create parent directories, so the camera file's folder is made
        // first.
        Tools.getCaremaFile().getParentFile().mkdirs();
        Files.write(Tools.getCaremaFile().toPath(), "camera-picture".getBytes(StandardCharsets.UTF_8));
        assertEquals("camera-picture", avatar(1, null));
    }

    @Test
    public void nicknameIsSavedAndShown() {
        // The new name is checked twice, in the tab's view after the result returns and on the
        // server through info.
        openMe(newUser());
        Activity_UserName screen = forResult(R.id.nameText, Activity_UserName.class);
        type(screen, R.id.editText, "小明");
        click(screen.findViewById(R.id.change_btn));
        returnFrom(screen);
        assertEquals("小明", text(R.id.nameText));
        assertEquals("小明", info().getName());
    }

    @Test
    public void smsTemplateIsPickedAndShown() {
        // Waits for the three templates, picks the second row (index 1) and saves it. Reopening
        // from a new MainActivity then proves the choice was stored on the server and not only in
        // the view.
        String phone = newUser();
        openMe(phone);
        Activity_Template screen = forResult(R.id.chooseMessage, Activity_Template.class);
        RecyclerView list = screen.findViewById(R.id.template_recyclerview);
        TestSupport.waitFor(() -> list.getAdapter().getItemCount() == 3);
        click(row(list, 1));
        click(screen.findViewById(R.id.change_btn));
        returnFrom(screen);
        String chosen = "紧急求助：我现在需要帮助，请马上来找我。";
        assertEquals(chosen, text(R.id.textMessage));
        assertEquals(chosen, info().getSmsMessage());
        openMe(phone);
        assertEquals(chosen, text(R.id.textMessage));
    }

    @Test
    public void guardiansAreAddedToggledAndDeleted() {
        // A new user starts with no guardians, so the empty-list hint must become visible before
        // anything is added.
        openMe(newUser());
        RecyclerView list = main.findViewById(R.id.recyclervireProtector);
        View hint = main.findViewById(R.id.addPreotectorNotices);
        TestSupport.waitFor(() -> hint.getVisibility() == View.VISIBLE);

        // The first guardian is typed in by hand; once it is returned, the list holds one row and
        // the hint is gone.
        Activity_AddProtectMan add = forResult(R.id.addPreotector, Activity_AddProtectMan.class);
        type(add, R.id.man_name_et, "爸爸");
        type(add, R.id.man_phone_et, "13900000002");
        click(add.findViewById(R.id.sure_btn));
        returnFrom(add);
        TestSupport.waitFor(() -> list.getAdapter().getItemCount() == 1);
        assertEquals(View.GONE, hint.getVisibility());

        // The second guardian comes from contacts: the screen already queried Phone during setup
        // and must have closed that cursor.
        add = forResult(R.id.addPreotector, Activity_AddProtectMan.class);
        assertTrue(Phone.last.isClosed());
        // Tapping the title reveals the contacts list; picking its only row returns that person
        // without any typing.
        click(add.findViewById(R.id.titleText));
        ListView contacts = add.findViewById(R.id.listView);
        assertEquals(View.VISIBLE, contacts.getVisibility());
        shadowOf(contacts).performItemClick(0);
        returnFrom(add);
        TestSupport.waitFor(() -> list.getAdapter().getItemCount() == 2);
        // Phone's number "139 0000 0055" is shown as "13900000055", so the spaces are dropped
        // before display.
        assertEquals("王五   13900000055", ((TextView) row(list, 1).findViewById(R.id.textPhone)).getText().toString());

        // Toggling the first row switches its icon to the closed one and its state on the server
        // to "0".
        click(row(list, 0).findViewById(R.id.imageCheck));
        TestSupport.waitFor(() -> shadowOf(((ImageView) row(list, 0).findViewById(R.id.imageCheck)).getDrawable())
                .getCreatedFromResId() == R.mipmap.icon_location_close);
        assertEquals("0", guardians().get(0).getState());

        click(row(list, 0).findViewById(R.id.item_delete));
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("确定要删除爸爸这位保护人吗？", shadowOf(ask).getMessage().toString());
        // The dialog alone changes nothing: both guardians remain until the positive button is
        // pressed.
        assertEquals(2, guardians().size());
        click(ask.getButton(AlertDialog.BUTTON_POSITIVE));
        TestSupport.waitFor(() -> list.getAdapter().getItemCount() == 1);
        assertEquals(1, guardians().size());
        assertEquals("王五", guardians().get(0).getName());
    }

    @Test
    public void noticesListEditAndDelete() {
        TestSupport.login();
        openMe(TestSupport.PHONE);
        // Five records are added, but the one written while the phone is 13800000002 belongs to
        // another user. The screen therefore lists four, newest first: the sent-message alarm, the
        // disconnect, the close, then the old alarm.
        DataBaseUtils.getInstance().addRecord("旧的报警", DataBaseUtils.STATE_ALARM);
        DataBaseUtils.getInstance().addRecord(DataBaseUtils.STATE_CLOSE);
        DataBaseUtils.getInstance().addRecord(DataBaseUtils.STATE_DISCONNECT);
        DataBaseUtils.getInstance().addRecord("求救短信已发送给1位守护者", DataBaseUtils.STATE_ALARM);
        Utils.setPhone("13800000002");
        DataBaseUtils.getInstance().addRecord(DataBaseUtils.STATE_CLOSE);
        Utils.setPhone(TestSupport.PHONE);

        Activity_Notices notices = forResult(R.id.messageImage, Activity_Notices.class);
        RecyclerView list = notices.findViewById(R.id.recyclerViewNotices);
        assertEquals(4, list.getAdapter().getItemCount());
        assertEquals("求救短信已发送给1位守护者", rowText(list, 0));
        String disconnected = notices.getString(R.string.Showcontent2);
        assertEquals(disconnected, rowText(list, 1));
        // The close row is built from the device label, the name and mac set in setUp, and a fixed
        // suffix.
        String closed = notices.getString(R.string.divices) + ": HX-01(AA:BB:CC:DD:EE:FF)" + notices.getString(R.string.Showcontent);
        assertEquals(closed, rowText(list, 2));

        // Tick the first row and delete it, twice: each time the dialog counts that one tick.
        TextView edit = notices.findViewById(R.id.titleText);
        // The first tap puts the list in edit mode. Inside the loop, a tap made while a row is
        // ticked asks to delete it, and edit mode stays on between rounds.
        click(edit);
        // Trace: round one deletes the alarm row, leaving the disconnect row first; round two
        // deletes that, leaving the close row first. Two rows remain for select-all.
        for (String first : new String[]{disconnected, closed}) {
            click(row(list, 0).findViewById(R.id.checkboxNotices));
            click(edit);
            confirmDelete("确定要删除选中的1条信息吗？");
            assertEquals(first, rowText(list, 0));
        }
        click(notices.findViewById(R.id.titleAll));
        click(edit);
        confirmDelete("确定要删除选中的2条信息吗？");
        assertEquals(0, list.getAdapter().getItemCount());

        // Opened again over itself: the first screen's end leaves the second one's rows.
        ActivityController<Activity_Notices> first = Robolectric.buildActivity(Activity_Notices.class).setup();
        Activity_Notices again = Robolectric.setupActivity(Activity_Notices.class);
        first.pause().stop().destroy();
        // Nothing is left for this phone after the deletions above, so the surviving screen must
        // still show zero rows after the first one is destroyed.
        assertEquals(0, ((RecyclerView) again.findViewById(R.id.recyclerViewNotices)).getAdapter().getItemCount());
    }

    @Test
    public void pagesFeedbackAndLogout() {
        // Walks through Settings: three web pages, feedback, then logout, which must finish both
        // Settings and main, clear the token and start the login screen.
        TestSupport.login();
        openMe(TestSupport.PHONE);
        Activity_Setting setting = forResult(R.id.settingImage, Activity_Setting.class);
        int[] rows = {R.id.setting_about_layout, R.id.setting_wt_layout, R.id.setting_sm_layout};
        for (int i = 0; i < 3; i++) {
            Activity_WebView page = next(setting, rows[i], Activity_WebView.class);
            // Rows map to page numbers in order, so the about row (i = 0) loads Reception.WebUrl +
            // "1" and the third row loads + "3".
            assertEquals(Reception.WebUrl + (i + 1), shadowOf((WebView) page.findViewById(R.id.webView)).getLastLoadedUrl());
        }

        Activity_Feedback feedback = next(setting, R.id.setting_fk_layout, Activity_Feedback.class);
        type(feedback, R.id.feedback_content_et, "很好用");
        click(feedback.findViewById(R.id.feedback_btn));
        // The feedback screen closes only after the server answers, so the test waits for it
        // before reading the toast.
        TestSupport.waitFor(feedback::isFinishing);
        assertEquals("感谢您的反馈", ShadowToast.getTextOfLatestToast());

        click(setting.findViewById(R.id.setting_out_layout));
        assertEquals(Activity_Login.class.getName(), shadowOf(setting).getNextStartedActivity().getComponent().getClassName());
        assertTrue(setting.isFinishing() && main.isFinishing());
        assertEquals("", SharepreferencesUtils.getInstance().getString(Utils.TOKEN));
        // The old main is finishing, so a new one is built; with an empty token, tapping Me shows
        // the login prompt dialog instead of the profile.
        main = Robolectric.setupActivity(MainActivity.class);
        click(main.findViewById(R.id.mainRadio3));
        assertEquals("登录提示！", shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getTitle().toString());
    }

    @Test
    public void changePassword() {
        // A new user keeps the shared default account's password unchanged. A successful change
        // logs out like the logout row does, and the closing login with the new password proves
        // the server stored it.
        String phone = newUser();
        openMe(phone);
        Activity_Setting setting = forResult(R.id.settingImage, Activity_Setting.class);
        Activity_UpdatePassword screen = next(setting, R.id.setting_change_layout, Activity_UpdatePassword.class);
        passwords(screen, "123456", "654321", "654321");
        TestSupport.waitFor(screen::isFinishing);
        assertEquals("密码修改成功", ShadowToast.getTextOfLatestToast());
        assertEquals(Activity_Login.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        assertTrue(setting.isFinishing() && main.isFinishing());
        assertEquals("", SharepreferencesUtils.getInstance().getString(Utils.TOKEN));
        TestSupport.login(phone, "654321");
    }

    /** Each form's refusals, before anything is sent, and a server refusal shown as it came. */
    @Test
    public void formsRefuseBadInput() {
        // Every refusal below happens on the device and shows a toast; only the wrong old password
        // reaches the server.
        openMe(newUser());
        Activity_UserName name = forResult(R.id.nameText, Activity_UserName.class);
        type(name, R.id.editText, "");
        click(name.findViewById(R.id.change_btn));
        assertEquals("输入框不能为空", ShadowToast.getTextOfLatestToast());

        Activity_Template template = forResult(R.id.chooseMessage, Activity_Template.class);
        click(template.findViewById(R.id.change_btn));
        assertEquals("请选择短信模版", ShadowToast.getTextOfLatestToast());

        Activity_AddProtectMan add = forResult(R.id.addPreotector, Activity_AddProtectMan.class);
        // The phone check runs before the name check: an invalid number is refused first, and the
        // missing name is reported only once the number is valid.
        type(add, R.id.man_phone_et, "12345678901");
        click(add.findViewById(R.id.sure_btn));
        assertEquals("请输入正确的手机号码", ShadowToast.getTextOfLatestToast());
        type(add, R.id.man_phone_et, "13900000002");
        click(add.findViewById(R.id.sure_btn));
        assertEquals("请输入保护人名字", ShadowToast.getTextOfLatestToast());

        Activity_Setting setting = forResult(R.id.settingImage, Activity_Setting.class);
        Activity_Feedback feedback = next(setting, R.id.setting_fk_layout, Activity_Feedback.class);
        click(feedback.findViewById(R.id.feedback_btn));
        assertEquals("反馈内容不能为空", ShadowToast.getTextOfLatestToast());

        Activity_UpdatePassword password = next(setting, R.id.setting_change_layout, Activity_UpdatePassword.class);
        passwords(password, "123456", "", "");
        assertEquals("输入框不能为空", ShadowToast.getTextOfLatestToast());
        passwords(password, "123456", "654321", "654322");
        assertEquals("新密码与确定密码不一致", ShadowToast.getTextOfLatestToast());
        passwords(password, "000000", "654321", "654321");
        // The server's refusal arrives asynchronously, so the test waits for that toast instead of
        // reading it at once.
        TestSupport.waitFor(() -> "原密码错误".equals(ShadowToast.getTextOfLatestToast()));
        // A refused form stays open, so none of the five screens may be finishing.
        assertFalse(password.isFinishing() || name.isFinishing() || template.isFinishing() || add.isFinishing()
                || feedback.isFinishing());
    }

    /** Ten guardians: an eleventh is refused; a logged-out Me tab does not show "登录失败". */
    @Test
    public void guardianLimitAndLoggedOutLoad() {
        // Built without any login; the hint appears once the empty load ends.
        main = Robolectric.setupActivity(MainActivity.class);
        View hint = main.findViewById(R.id.addPreotectorNotices);
        TestSupport.waitFor(() -> hint.getVisibility() == View.VISIBLE);
        // A fixed half second lets any late failure toast from the logged-out load arrive before
        // the null check.
        long end = System.currentTimeMillis() + 500;
        TestSupport.waitFor(() -> System.currentTimeMillis() > end);
        assertNull(ShadowToast.getTextOfLatestToast());

        String phone = newUser();
        // Ten guardians are added directly through NetWorkController, numbers 13900000100 to
        // 13900000109, each waiting for a successful result before the next.
        for (int i = 0; i < 10; i++) {
            boolean[] added = new boolean[1];
            NetWorkController.addProtector("1390000010" + i, "守护" + i, b -> added[0] = b.isResult());
            TestSupport.waitFor(() -> added[0]);
        }
        openMe(phone);
        RecyclerView list = main.findViewById(R.id.recyclervireProtector);
        TestSupport.waitFor(() -> list.getAdapter().getItemCount() == 10);
        // With ten present, tapping add gives the limit toast and starts no screen, so started
        // finds nothing.
        click(main.findViewById(R.id.addPreotector));
        assertEquals("保护人超过限制人数。", ShadowToast.getTextOfLatestToast());
        assertNull(started(null));
    }

    // ---- helpers ----

    /** The phone's contacts: one person. */
    public static class Phone extends ContentProvider {
        /**
         * Static, so it is shared by all tests and holds only the most recent query's cursor.
         */
        static MatrixCursor last;

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            MatrixCursor cursor = new MatrixCursor(new String[]{ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
                    ContactsContract.CommonDataKinds.Phone.NUMBER});
            cursor.addRow(new Object[]{"王五", "139 0000 0055"});
            return last = cursor;
        }

        @Override
        public boolean onCreate() {
            return true;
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

    /** A new user, registered with the app's own code and register requests, then logged in. */
    private static String newUser() {
        String phone = "136" + (10000000 + new Random().nextInt(90000000));
        boolean[] done = new boolean[2];
        // The code callback counts as done whatever its result; only the register step must
        // succeed.
        NetWorkController.getPhoneCode(phone, b -> done[0] = true);
        TestSupport.waitFor(() -> done[0]);
        new LoginAndRegisterModel().loginAndRegister(
                MapUtils.register(phone, "123456", "123456", BackendServer.lastCode(phone)), b -> done[1] = b.isResult());
        TestSupport.waitFor(() -> done[1]);
        // Any token left from earlier steps is emptied, so the following login starts from an
        // empty token.
        Utils.setToken("");
        TestSupport.login(phone, "123456");
        return phone;
    }

    /** Starts the app, taps the Me tab and waits until the profile of that phone arrived. */
    private void openMe(String phone) {
        // "." can never equal a real phone, so the wait below passes only after the Me tab's load
        // stores the requested phone; a phone left from an earlier login cannot satisfy it early.
        Utils.setPhone(".");
        main = Robolectric.setupActivity(MainActivity.class);
        click(main.findViewById(R.id.mainRadio3));
        TestSupport.waitFor(() -> phone.equals(Utils.getPhone()));
    }

    /** Taps a view of the Me tab and opens the screen it started. */
    private <T extends Activity> T forResult(int id, Class<T> type) {
        // Taps, takes the recorded start that names a component, keeps it in started for
        // returnFrom, and builds the child from that intent.
        click(main.findViewById(id));
        started = started(null);
        return follow(type, started.intent);
    }

    /** The newest activity started from the main screen with that action (null: with a component). */
    private IntentForResult started(String action) {
        // Each call consumes one recorded start, so entries that don't match are discarded and a
        // later call cannot find them. A null action matches any explicit-component intent;
        // otherwise the intent's action must be equal.
        for (IntentForResult next; (next = shadowOf(main).getNextStartedActivityForResult()) != null; ) {
            if (action == null ? next.intent.getComponent() != null : action.equals(next.intent.getAction())) {
                return next;
            }
        }
        return null;
    }

    private void returnFrom(Activity screen) {
        // Waits for the child to finish, then hands its result code and data to main for the
        // request in started. Idling afterwards runs the UI updates main posts in response before
        // the caller asserts.
        TestSupport.waitFor(screen::isFinishing);
        shadowOf(main).receiveResult(started.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Album (0) or camera (1) from the avatar dialog; returns what the server serves at the new HeadImg. */
    private String avatar(int item, Intent result) throws Exception {
        // Item 0 must start ACTION_PICK with request code 1000 and item 1 must start
        // ACTION_IMAGE_CAPTURE with 1001.
        click(main.findViewById(R.id.iconImage));
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(item);
        IntentForResult pick = started(item == 0 ? Intent.ACTION_PICK : MediaStore.ACTION_IMAGE_CAPTURE);
        assertEquals(1000 + item, pick.requestCode);
        String before = info().getHeadImg();
        shadowOf(main).receiveResult(pick.intent, Activity.RESULT_OK, result);
        // The upload counts as finished when the most recent dialog stops showing; only then is
        // HeadImg read again.
        TestSupport.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        String path = info().getHeadImg();
        // The new path must differ from the old one and start with "/upload/"; it is then fetched
        // from Reception.ip.
        assertTrue(path.startsWith("/upload/") && !path.equals(before));
        try (InputStream in = new URL(Reception.ip + path).openStream()) {
            // The "\\A" delimiter matches only at the start of input, so next returns the whole
            // response body as one token.
            return new Scanner(in, "UTF-8").useDelimiter("\\A").next();
        }
    }

    /**
     * For screens opened with a plain start from any activity, not from main for a result.
     */
    private static <T extends Activity> T next(Activity from, int id, Class<T> type) {
        click(from.findViewById(id));
        return follow(type, shadowOf(from).getNextStartedActivity());
    }

    private static <T extends Activity> T follow(Class<T> type, Intent intent) {
        // Checks that the intent targets the expected class, then runs the child through setup
        // with that intent so its extras reach it.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** A tap, then the frame after it (ButterKnife takes one click per frame). */
    private static void click(View view) {
        view.performClick();
        // Idling runs all work posted by the tap before the next step.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    private String text(int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    private static View row(RecyclerView list, int i) {
        // Without measure and layout, RecyclerView binds no rows and
        // findViewHolderForAdapterPosition returns null. 1080 wide and up to 4000 tall leaves room
        // to bind every row these tests use.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 1080, list.getMeasuredHeight());
        return list.findViewHolderForAdapterPosition(i).itemView;
    }

    private static String rowText(RecyclerView list, int i) {
        return ((TextView) row(list, i).findViewById(R.id.textContent)).getText().toString();
    }

    private static void passwords(Activity_UpdatePassword screen, String old, String new1, String new2) {
        // All three fields are filled before the tap, so each call replaces whatever an earlier
        // call typed.
        type(screen, R.id.change_old_pwd, old);
        type(screen, R.id.change_new_pwd1, new1);
        type(screen, R.id.change_new_pwd2, new2);
        click(screen.findViewById(R.id.change_btn));
    }

    private static void confirmDelete(String message) {
        // Checks the latest dialog's message, which carries the ticked count, then confirms it.
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(message, shadowOf(ask).getMessage().toString());
        click(ask.getButton(AlertDialog.BUTTON_POSITIVE));
    }

    private static UserMessage.DataBean info() {
        // Turns the async callback into a blocking read: the one-element array receives the reply,
        // and the wait ends once it is non-null.
        UserMessage[] got = new UserMessage[1];
        NetWorkController.getUserMessage(b -> got[0] = b);
        TestSupport.waitFor(() -> got[0] != null);
        return got[0].getData();
    }

    private static List<Protector.DataBean> guardians() {
        // Same blocking pattern as info, returning the server's current guardian list.
        Protector[] got = new Protector[1];
        NetWorkController.getProtector(b -> got[0] = b);
        TestSupport.waitFor(() -> got[0] != null);
        return got[0].getData();
    }
}

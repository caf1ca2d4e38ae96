/*
 * Drives the chat screens from the home tab against the seeded backend: the lists of own and
 * joined rooms, joining by invite code, opening a room through the IM view intent, and the details
 * screen's rename, icon upload, invite code, member removal and leave. The fields list and
 * roomController hold the controllers that openChatList and openRoom create. Robolectric only
 * records started activities, so the tests build each new screen from the recorded intent and move
 * lifecycles by hand: pause and stop on leaving, resume on return. The reading helpers lay out a
 * RecyclerView before reading it, because rows exist only after layout.
 */
package com.pribenor.star.index.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.pribenor.star.MainActivity;
import com.pribenor.star.R;
import com.pribenor.star.TestSupport;
import com.pribenor.star.setting.Fragment_Setting;
import com.pribenor.star.utils.Utils;
import com.pribenor.star.utils.retrofit.Reception;
import com.pribenor.star.utils.systemUtils.Tools;

import io.rong.imkit.RongIM;

import java.io.File;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Chat rooms and room details, from the home tab against the backend replacement. */
@RunWith(RobolectricTestRunner.class)
public class ChatJobsTest {

    /**
     * Controller of the chat list, set by openChatList; openRoom pauses it, and the tests resume
     * it when they return to the list.
     */
    private ActivityController<Activity_ChatList> list;

    @Before
    public void setUp() {
        TestSupport.freshApp();
        // Clears the IM login and the user info provider left behind by a previous test.
        RongIM.getInstance().logout();
        RongIM.setUserInfoProvider(null, false);
        // Empties the Utils statics the chat screens read, so openChatList's wait for a non-empty
        // user id only passes once this test's start has fetched it.
        TestSupport.setStatic(Utils.class, "userId", "");
        TestSupport.setStatic(Utils.class, "random", "");
        TestSupport.setStatic(Utils.class, "activity_chatRoom", null);
        // Static flags are set to fixed starting values, because otherwise they keep whatever the
        // previous test left.
        Activity_ChatList.changeChat = false;
        Activity_ChatList.changeOrtherChat = false;
        Fragment_Setting.refresh = true;
        // Must come after freshApp, since login needs the backend that freshApp starts.
        TestSupport.login();
    }

    @Test
    public void listSeedsUsersJoinsByCodeAndOpensARoomThroughTheImIntent() {
        Activity_ChatList chatList = openChatList();
        RecyclerView own = chatList.findViewById(R.id.recyclerViewMy);
        RecyclerView joined = chatList.findViewById(R.id.recyclerView);
        // Seeded data: the user owns one room and has joined one other.
        assertEquals(Arrays.asList("家人群"), rowTexts(own));
        assertEquals(Arrays.asList("同学群"), rowTexts(joined));
        // The user's IM info is filled in asynchronously, so the test waits before reading the
        // name.
        TestSupport.waitFor(() -> RongIM.getInstance().getUserInfo(Utils.getUserId()) != null);
        assertEquals("张三", RongIM.getInstance().getUserInfo(Utils.getUserId()).getName());

        // An unused code: the joined list grows from one row to two, and the new room is added
        // after the existing one.
        joinWithCode(chatList, "300003");
        TestSupport.waitFor(() -> rowTexts(joined).size() == 2);
        assertEquals("加入成功", ShadowToast.getTextOfLatestToast());
        assertEquals(Arrays.asList("同学群", "户外群"), rowTexts(joined));

        // Row 0 of the own list is the only room this user owns.
        Activity_ChatRoom room = openRoom(chatList, own, 0);
        assertEquals("家人群", ((TextView) room.findViewById(R.id.title)).getText().toString());
    }

    @Test
    public void detailsMembersRenameIconCodeRemoveAndLeave() throws Exception {
        Activity_ChatList chatList = openChatList();
        RecyclerView own = chatList.findViewById(R.id.recyclerViewMy);
        Activity_ChatRoom room = openRoom(chatList, own, 0);
        ActivityController<Activity_ChatRoomDetails> details = openDetails(room);
        Activity_ChatRoomDetails screen = details.get();
        RecyclerView grid = screen.findViewById(R.id.recyclerView);
        // Members load from the server after setup; the seed has two, and the owner comes first.
        TestSupport.waitFor(() -> memberNames(grid).size() == 2);
        assertEquals(Arrays.asList("张三", "李四"), memberNames(grid));
        // For a room the user owns, chatRandom shows that room's invite code.
        assertEquals("100001", ((TextView) screen.findViewById(R.id.chatRandom)).getText().toString());

        // Rename: shown here, in the room's title and in the list on return.
        rename(screen, "我们一家");
        // The rename reply arrives from an IO thread, so the test waits for its toast instead of
        // idling once.
        TestSupport.waitFor(() -> "修改成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("我们一家", ((TextView) screen.findViewById(R.id.chatName)).getText().toString());

        // New icon: album pick → onActivityResult → upload → UpdateGroup 2.
        shadowOf((Application) RuntimeEnvironment.getApplication()).grantPermissions(
                "android.permission.CAMERA", "android.permission.WRITE_EXTERNAL_STORAGE");
        screen.findViewById(R.id.linear1).performClick();
        // Item 0 is the album; item 1, used in the last test, is the camera and gives request code
        // 1001.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        idle();
        IntentForResult pick = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(1000, pick.requestCode);
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        File picture = new File(screen.getCacheDir(), "icon.png");
        // A four-byte file, so the uploaded copy can be checked by its length below.
        Files.write(picture.toPath(), new byte[]{1, 2, 3, 4});
        shadowOf(screen).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        // The stored icon becomes a server path starting with /upload/ only after the upload and
        // the group update have both replied.
        TestSupport.waitFor(() -> Utils.getChatIcon().startsWith("/upload/"));
        // Fetching Reception.ip plus the stored path and getting a length of 4 shows the whole
        // file reached the server.
        assertEquals(4, new URL(Reception.ip + Utils.getChatIcon()).openConnection().getContentLengthLong());

        // Share and copy the invite code.
        screen.findViewById(R.id.linear3).performClick();
        Dialog codeDialog = ShadowDialog.getLatestDialog();
        assertEquals("100001", ((EditText) codeDialog.findViewById(R.id.dialogEditText)).getText().toString());
        // Copy puts the code on the clipboard; the dialog's main button then starts the share
        // chooser.
        codeDialog.findViewById(R.id.copyButton).performClick();
        ClipboardManager clipboard = (ClipboardManager) screen.getSystemService(Activity.CLIPBOARD_SERVICE);
        assertEquals("100001", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        codeDialog.findViewById(R.id.dialogButton).performClick();
        Intent chooser = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the real share intent, whose text is the bare invite code.
        assertEquals("100001", ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));

        // Long press removes a member who is not the owner.
        cell(grid, 1).performLongClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestSupport.waitFor(() -> memberNames(grid).size() == 1);
        assertEquals("已移除该成员", ShadowToast.getTextOfLatestToast());

        // Back to the room and the list: the new name shows.
        details.pause().stop();
        roomController.resume();
        assertEquals("我们一家", ((TextView) room.findViewById(R.id.title)).getText().toString());
        // The room is destroyed and the list resumed; after idling, the list's own row shows the
        // new name.
        roomController.pause().stop().destroy();
        list.resume();
        idle();
        assertEquals(Arrays.asList("我们一家"), rowTexts(own));

        // Leave (the owner: the room is dissolved): both screens close, the room leaves the list.
        room = openRoom(chatList, own, 0);
        details = openDetails(room);
        screen = details.get();
        // The leave button: as owner, leaving dissolves the room, so both the details screen and
        // the room must finish.
        screen.findViewById(R.id.btn).performClick();
        // An effectively final copy for the method reference, because screen is reassigned above.
        Activity_ChatRoomDetails leaving = screen;
        TestSupport.waitFor(leaving::isFinishing);
        assertTrue(room.isFinishing());
        details.pause().stop().destroy();
        roomController.pause().stop().destroy();
        list.resume();
        // After the list resumes, the own list empties while the joined list keeps its room.
        TestSupport.waitFor(() -> rowTexts(own).isEmpty());
        assertEquals(Arrays.asList("同学群"), rowTexts(chatList.findViewById(R.id.recyclerView)));
    }

    @Test
    public void refusalsAndServerMessages() throws Exception {
        Activity_ChatList chatList = openChatList();
        // Wrong and already-used invite codes show the server's message; the list stays.
        joinWithCode(chatList, "999999");
        TestSupport.waitFor(() -> "邀请码不存在".equals(ShadowToast.getTextOfLatestToast()));
        joinWithCode(chatList, "200002");
        TestSupport.waitFor(() -> "您已在该聊天室中".equals(ShadowToast.getTextOfLatestToast()));
        RecyclerView joined = chatList.findViewById(R.id.recyclerView);
        assertEquals(Arrays.asList("同学群"), rowTexts(joined));

        // A joined room (owner 李四): no invite code, owner not removable, rename refused.
        Activity_ChatRoom room = openRoom(chatList, joined, 0);
        Activity_ChatRoomDetails screen = openDetails(room).get();
        RecyclerView grid = screen.findViewById(R.id.recyclerView);
        TestSupport.waitFor(() -> memberNames(grid).size() == 2);
        assertEquals("李四", memberNames(grid).get(0));
        // Keeps the latest dialog: neither the invite-code tap nor a long press on the owner may
        // open a new one in a joined room.
        Dialog before = ShadowDialog.getLatestDialog();
        screen.findViewById(R.id.linear3).performClick();
        cell(grid, 0).performLongClick();
        assertEquals(before, ShadowDialog.getLatestDialog());

        // A camera picture uploads, but the server refuses the new icon: its message, no icon stored.
        shadowOf((Application) RuntimeEnvironment.getApplication()).grantPermissions(
                "android.permission.CAMERA", "android.permission.WRITE_EXTERNAL_STORAGE");
        screen.findViewById(R.id.linear1).performClick();
        // The camera item gives request code 1001, and its output extra is a content URI, not a
        // file URI.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        idle();
        IntentForResult shot = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(1001, shot.requestCode);
        assertEquals("content", ((Uri) shot.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getScheme());
        // The camera result carries no data intent, so the picture is written to the app's camera
        // file, which the upload then reads.
        Files.write(Tools.getCaremaFile().toPath(), new byte[]{1, 2, 3});
        shadowOf(screen).receiveResult(shot.intent, Activity.RESULT_OK, null);
        TestSupport.waitFor(() -> "只有群主可以修改群信息".equals(ShadowToast.getTextOfLatestToast()));
        // The server refused the change, so no icon path is stored.
        assertEquals("", Utils.getChatIcon());

        // An empty name is refused on the device: the toast is there after the idle in rename,
        // with no wait needed.
        rename(screen, "");
        assertEquals("请输入修改之后的群昵称", ShadowToast.getTextOfLatestToast());
        // A non-empty name reaches the server, which refuses it for someone who is not the owner,
        // so the shown name stays.
        rename(screen, "新名字");
        TestSupport.waitFor(() -> "只有群主可以修改群信息".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("同学群", ((TextView) screen.findViewById(R.id.chatName)).getText().toString());
    }

    // ---- steps a user takes ----

    private ActivityController<Activity_ChatRoom> roomController;

    /**
     * Starts MainActivity and waits for the user id. It then taps the chat entry and builds the
     * list from the recorded intent, waiting until the own rooms have loaded.
     */
    private Activity_ChatList openChatList() {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        TestSupport.waitFor(() -> !Utils.getUserId().isEmpty());
        main.findViewById(R.id.indexChat).performClick();
        idle();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(Activity_ChatList.class.getName(), intent.getComponent().getClassName());
        // Kept in the list field so that openRoom and the tests can pause and resume it.
        list = Robolectric.buildActivity(Activity_ChatList.class, intent).setup();
        Activity_ChatList chatList = list.get();
        TestSupport.waitFor(() -> !rowTexts(chatList.findViewById(R.id.recyclerViewMy)).isEmpty());
        return chatList;
    }

    /**
     * Submits a code through the join dialog; the dialog must close on submit, even when the
     * server later refuses the code.
     */
    private void joinWithCode(Activity_ChatList chatList, String code) {
        chatList.findViewById(R.id.imageJoin).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.dialogEditText)).setText(code);
        dialog.findViewById(R.id.dialogButton).performClick();
        assertFalse(dialog.isShowing());
    }

    /** Taps a row; the IM stand-in's VIEW intent is resolved through the manifest and launched. */
    private Activity_ChatRoom openRoom(Activity_ChatList chatList, RecyclerView rows, int position) {
        // The tap sets the chat id and title in Utils, which the query parameters must match
        // below.
        rows.getLayoutManager().findViewByPosition(position).performClick();
        Intent view = shadowOf(chatList).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("rong", view.getData().getScheme());
        assertEquals("/conversation/group", view.getData().getPath());
        assertEquals(Utils.getChatId(), view.getData().getQueryParameter("targetId"));
        assertEquals(Utils.getChatTitle(), view.getData().getQueryParameter("title"));
        // Resolving through the package manager shows that the manifest maps the rong scheme and
        // the group-conversation path to Activity_ChatRoom.
        assertEquals(Activity_ChatRoom.class.getName(),
                chatList.getPackageManager().resolveActivity(view, 0).activityInfo.name);
        // The room now covers the list, so the list is paused and stopped by hand.
        list.pause().stop();
        roomController = Robolectric.buildActivity(Activity_ChatRoom.class, view).setup();
        return roomController.get();
    }

    private ActivityController<Activity_ChatRoomDetails> openDetails(Activity_ChatRoom room) {
        room.findViewById(R.id.titleImage).performClick();
        Intent intent = shadowOf(room).getNextStartedActivity();
        assertEquals(Activity_ChatRoomDetails.class.getName(), intent.getComponent().getClassName());
        // The details screen covers the room, so the room is paused and stopped by hand.
        roomController.pause().stop();
        return Robolectric.buildActivity(Activity_ChatRoomDetails.class, intent).setup();
    }

    private void rename(Activity_ChatRoomDetails screen, String name) {
        screen.findViewById(R.id.linear2).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.editText)).setText(name);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Lets the dialog's click handling and any toast it posts run before the caller asserts.
        idle();
    }

    // ---- reading the screen ----

    private static List<String> rowTexts(RecyclerView rv) {
        return texts(rv, R.id.textChatRoom);
    }

    private static List<String> memberNames(RecyclerView rv) {
        return texts(rv, R.id.name);
    }

    /**
     * Reads one text per adapter item from the view laid out at that position; without layout
     * first, findViewByPosition returns null.
     */
    private static List<String> texts(RecyclerView rv, int id) {
        layout(rv);
        List<String> result = new ArrayList<>();
        for (int i = 0; i < rv.getAdapter().getItemCount(); i++) {
            View row = rv.getLayoutManager().findViewByPosition(i);
            result.add(((TextView) row.findViewById(id)).getText().toString());
        }
        return result;
    }

    private static View cell(RecyclerView grid, int position) {
        layout(grid);
        return grid.getLayoutManager().findViewByPosition(position);
    }

    private static void layout(RecyclerView rv) {
        idle();
        // Width fixed at 1080 and height unspecified, so the list measures tall enough for every
        // row; the layout then uses that height, so each row gets a view.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        rv.layout(0, 0, 1080, rv.getMeasuredHeight());
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}

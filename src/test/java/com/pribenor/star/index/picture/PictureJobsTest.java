/*
 * Drives the souvenir book screens from the home tab against the seeded backend. It covers the
 * list's open, share, edit and delete actions; building a book from text, image, chat-record and
 * music blocks; editing a book whose blocks are closed; local refusals and server errors; and the
 * paged, refreshable music picker with its preview. setUp logs in and starts MainActivity, and
 * openList and openAdd reach each screen through its recorded intent. child builds a screen
 * started for result, and back hands that screen's result to its parent. Private state, such as
 * the block list "lists", "img" and "deleteId", is read through get. Books are created and checked
 * through NetWorkController directly, outside the screens.
 */
package com.pribenor.star.index.picture;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;


import com.pribenor.star.Activity_WebView;
import com.pribenor.star.MainActivity;
import com.pribenor.star.NetWorkController;
import com.pribenor.star.R;
import com.pribenor.star.TestSupport;
import com.pribenor.star.bean.JsonAddPicture;
import com.pribenor.star.bean.SouvenirBookAll;
import com.pribenor.star.bean.SouvenirList;
import com.pribenor.star.index.picture.add.Activity_AddPicture;
import com.pribenor.star.index.picture.add.chatList.Activity_RecordChat;
import com.pribenor.star.index.picture.add.music.Activity_AddMusic;
import com.pribenor.star.index.picture.add.text.Activity_AddText;
import com.pribenor.star.utils.MapUtils;
import com.pribenor.star.utils.retrofit.Reception;
import com.yanzhenjie.album.AlbumFile;
import com.yanzhenjie.album.app.album.AlbumActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.time.Duration;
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
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

/** The souvenir book list and the book editor, from the home tab on, against the backend replacement. */
@RunWith(RobolectricTestRunner.class)
public class PictureJobsTest {

    /**
     * The started MainActivity; openList taps its picture entry.
     */
    private MainActivity main;

    @Before
    public void setUp() {
        TestSupport.freshApp();
        TestSupport.login();
        // Static flag set to a fixed starting value, because it outlives each test.
        Activity_Picture.isRefresh = true;
        main = Robolectric.setupActivity(MainActivity.class);
    }

    @Test
    public void listOpensSharesEditsAndDeletesABook() {
        // Creates the book through the request, with an empty Detail array, so the list has a row
        // to act on.
        newBook("海边旅行", "[]");
        Activity_Picture list = openList("海边旅行").get();
        // The server id, used to build the expected URLs and to fetch the book after it is
        // deleted.
        String id = idOf(list, "海边旅行");
        View row = row(list, "海边旅行");

        click(row.findViewById(R.id.linear));
        // The row body opens the web view screen with type "4", which loads PICTURE plus the id.
        Intent web = next(list);
        assertEquals("4", web.getStringExtra("type"));
        Activity_WebView page = Robolectric.buildActivity(Activity_WebView.class, web).setup().get();
        assertEquals(Reception.PICTURE + id, shadowOf((WebView) page.findViewById(R.id.webView)).getLastLoadedUrl());

        click(row.findViewById(R.id.pictureShare));
        Intent chooser = next(list);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("海边旅行", send.getStringExtra(Intent.EXTRA_SUBJECT));
        // Only checked with contains, because the share text holds more than the link; the link
        // ends with the id followed by &Uid=.
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains(Reception.PICTURE_SHARE + id + "&Uid="));

        click(row.findViewById(R.id.pictureEdit));
        Intent edit = next(list);
        assertEquals(Activity_AddPicture.class.getName(), edit.getComponent().getClassName());
        // The edit button opens the add screen in update mode with the book's id.
        assertEquals("update", edit.getStringExtra("type"));
        assertEquals(id, edit.getStringExtra("id"));

        row.findViewById(R.id.linear).performLongClick();
        android.app.AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("删除提示！", shadowOf(ask).getTitle().toString());
        click(ask.getButton(DialogInterface.BUTTON_POSITIVE));
        TestSupport.waitFor(() -> !titles(list).contains("海边旅行"));
        // fetch returns the reply's data, which must be null once the book is gone.
        assertNull(fetch(id));
    }

    @Test
    public void newBookWithEveryKindOfBlock() throws IOException {
        ActivityController<Activity_Picture> list = openList(null);
        Activity_AddPicture add = openAdd(list.get());
        typeTitle(add, "毕业季");

        // Cover: the camera dialog's 相册 item, then the picture is uploaded.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        click(add.findViewById(R.id.buttonEditPhoto));
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        ShadowActivity.IntentForResult pick = shadowOf(add).getNextStartedActivityForResult();
        assertEquals(1000, pick.requestCode);
        // The result holds a file URI; the cover's upload stores the server path in the private
        // img field, hence the wait.
        shadowOf(add).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(image())));
        TestSupport.waitFor(() -> !field(add, "img").isEmpty());

        // Text from the button below the blocks (each row has buttons of the same ids).
        click(get(add, "addText"));
        Activity_AddText text = child(add, Activity_AddText.class);
        ((EditText) text.findViewById(R.id.editText)).setText("我们毕业了");
        // titleText is the child's confirm button; it finishes the child with a result, which back
        // then hands over.
        click(text.findViewById(R.id.titleText));
        back(add, text);

        // Images: Album's picker; both files in one upload, one block.
        click(get(add, "addImage"));
        assertEquals(AlbumActivity.class.getName(), next(add).getComponent().getClassName());
        // Calls the album picker's static callback directly with two files. They are uploaded
        // together into one new block, whose content lists two comma-separated paths.
        AlbumActivity.sResult.onAction(new ArrayList<>(Arrays.asList(picked(), picked())));
        TestSupport.waitFor(() -> blocks(add).size() == 2);
        assertEquals(2, blocks(add).get(1).getContent().split(",").length);

        // Chat records through the image row's own button: inserted above that row.
        click(rows(add.findViewById(R.id.recyclerView)).get(1).findViewById(R.id.addChat));
        Activity_RecordChat chat = child(add, Activity_RecordChat.class);
        RecyclerView rooms = chat.findViewById(R.id.recyclerViewChatList);
        // Two rooms at first; tapping the first fills the adapter up to four items, and the first
        // two rows are ticked.
        TestSupport.waitFor(() -> rooms.getAdapter().getItemCount() == 2);
        click(rows(rooms).get(0).findViewById(R.id.linear));
        TestSupport.waitFor(() -> rooms.getAdapter().getItemCount() == 4);
        List<View> records = rows(rooms);
        ((CheckBox) records.get(0).findViewById(R.id.checkbox)).setChecked(true);
        ((CheckBox) records.get(1).findViewById(R.id.checkbox)).setChecked(true);
        click(chat.findViewById(R.id.titleText));
        back(add, chat);

        click(add.findViewById(R.id.buttonAddMusic));
        Activity_AddMusic music = child(add, Activity_AddMusic.class);
        RecyclerView songs = music.findViewById(R.id.recyclerViewMusic);
        // Fourteen items are 13 songs plus the footer row the music test pages with.
        TestSupport.waitFor(() -> songs.getAdapter().getItemCount() == 14);
        // Highlights row 0 and confirms; the add screen's label then shows that song.
        click(rows(songs).get(0).findViewById(R.id.linearSelected));
        click(music.findViewById(R.id.button));
        back(add, music);
        assertEquals("已选音乐：晨光", ((TextView) add.findViewById(R.id.textMusic)).getText().toString());

        List<View> shown = rows(add.findViewById(R.id.recyclerView));
        assertEquals(View.VISIBLE, shown.get(0).findViewById(R.id.textContent).getVisibility());
        // The text block has no chat records, the chat block has the two ticked records, and the
        // image block has both pictures.
        assertEquals(0, ((RecyclerView) shown.get(0).findViewById(R.id.recyclerViewChat)).getAdapter().getItemCount());
        assertEquals(2, ((RecyclerView) shown.get(1).findViewById(R.id.recyclerViewChat)).getAdapter().getItemCount());
        assertEquals(2, ((RecyclerView) shown.get(2).findViewById(R.id.recyclerViewImage)).getAdapter().getItemCount());

        // Saves; save also pauses and resumes the list, after which it reloads and shows the new
        // title.
        save(add, list);
        TestSupport.waitFor(() -> titles(list.get()).contains("毕业季"));
        SouvenirBookAll.DataBean book = fetch(idOf(list.get(), "毕业季"));
        // The stored cover equals the uploaded path, and the music is the first song's track.
        assertEquals(field(add, "img"), book.getMain().getImg());
        assertEquals("/music/1.mp3", book.getMain().getMusic());
        assertEquals("我们毕业了", book.getCont().get(0).getContents());
        // Block 1 is the chat-record block, stored with category "3".
        assertEquals("3", book.getCont().get(1).getCategoryId());
        assertEquals(blocks(add).get(2).getContent(), book.getCont().get(2).getContents());
    }

    @Test
    public void editedBookDropsClosedBlocksAndKeepsTheRest() {
        // Two text blocks with category "1", so one can be closed and the other kept.
        newBook("旧标题", "[{\"Content\":\"甲\",\"CategoryId\":\"1\"},{\"Content\":\"乙\",\"CategoryId\":\"1\"}]");
        ActivityController<Activity_Picture> list = openList("旧标题");
        String id = idOf(list.get(), "旧标题");
        click(row(list.get(), "旧标题").findViewById(R.id.pictureEdit));
        Activity_AddPicture edit = Robolectric.buildActivity(Activity_AddPicture.class, next(list.get())).setup().get();
        TestSupport.waitFor(() -> blocks(edit).size() == 2);
        assertEquals("旧标题", ((TextView) edit.findViewById(R.id.addPictureTitle)).getText().toString());
        // The first block's server id, which closing the block records in deleteId.
        String first = blocks(edit).get(0).getId();

        click(rows(edit.findViewById(R.id.recyclerView)).get(0).findViewById(R.id.closeImage));
        // A block added and closed again before saving has no id to report.
        click(get(edit, "addText"));
        Activity_AddText text = child(edit, Activity_AddText.class);
        ((EditText) text.findViewById(R.id.editText)).setText("丙");
        click(text.findViewById(R.id.titleText));
        back(edit, text);
        // With the first block closed, 乙 is at index 0 and the new block is at index 1.
        assertEquals("丙", blocks(edit).get(1).getContent());
        click(rows(edit.findViewById(R.id.recyclerView)).get(1).findViewById(R.id.closeImage));
        // deleteId puts a comma after each id; the closed new block had no id, so only the first
        // block's id is recorded.
        assertEquals(first + ",", field(edit, "deleteId"));
        typeTitle(edit, "新标题");
        save(edit, list);
        TestSupport.waitFor(() -> titles(list.get()).contains("新标题"));
        List<SouvenirBookAll.DataBean.ContBean> cont = fetch(id).getCont();
        // Only 乙 remains after the save.
        assertEquals(1, cont.size());
        assertEquals("乙", cont.get(0).getContents());
    }

    @Test
    public void refusalsAndServerErrors() {
        newBook("已删", "[]");
        Activity_Picture list = openList("已删").get();
        Activity_AddPicture add = openAdd(list);
        // Saving without a title is refused with a toast, and no confirm dialog opens.
        click(add.findViewById(R.id.titleText));
        assertEquals("请给您的纪念册添加标题", ShadowToast.getTextOfLatestToast());

        // Chat records with no room opened: nothing picked.
        click(get(add, "addChat"));
        Activity_RecordChat chat = child(add, Activity_RecordChat.class);
        click(chat.findViewById(R.id.titleText));
        assertEquals("你还未选择聊天记录", ShadowToast.getTextOfLatestToast());
        assertFalse(chat.isFinishing());

        click(get(add, "buttonAddMusic"));
        Activity_AddMusic music = child(add, Activity_AddMusic.class);
        click(music.findViewById(R.id.button));
        assertEquals("请选择需要添加的音乐", ShadowToast.getTextOfLatestToast());
        assertFalse(music.isFinishing());

        // A book deleted elsewhere: the server's message is shown and the row stays.
        boolean[] gone = new boolean[1];
        // Deletes the book through the same request the list uses, without the list knowing;
        // deleting it from the list then fails.
        NetWorkController.souvenir(MapUtils.delSouvenirBook(idOf(list, "已删")), b -> gone[0] = b.isResult());
        TestSupport.waitFor(() -> gone[0]);
        row(list, "已删").findViewById(R.id.linear).performLongClick();
        click(ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE));
        TestSupport.waitFor(() -> "纪念册不存在".equals(ShadowToast.getTextOfLatestToast()));
        // After the server's refusal, the row stays in the list.
        assertTrue(titles(list).contains("已删"));
    }

    @Test
    public void musicPagesOf13RefreshAndPreview() throws ReflectiveOperationException {
        Activity_AddPicture add = openAdd(openList(null).get());
        click(get(add, "buttonAddMusic"));
        Activity_AddMusic music = child(add, Activity_AddMusic.class);
        // The activity's live list object: its size changes as pages arrive, so the waits read it
        // directly.
        List<?> songs = get(music, "lists");
        // A page holds 13 songs.
        TestSupport.waitFor(() -> songs.size() == 13);

        // Dragging the list to its end (the footer) asks for page 2.
        RecyclerView rv = music.findViewById(R.id.recyclerViewMusic);
        // At most eight drags of 300 px upward, stopping once position 13, the footer after the
        // first page, is visible; the second page then brings the total to 26.
        for (int i = 0; i < 8 && ((LinearLayoutManager) rv.getLayoutManager()).findLastVisibleItemPosition() < 13; i++) {
            drag(rv, 300, 0);
        }
        TestSupport.waitFor(() -> songs.size() == 26);
        // A row from page 2 is highlighted, so the test can show that the refresh clears it.
        rows(rv).get(20).findViewById(R.id.linearSelected).performClick();

        // Pulling the list down at its top reloads page 1 alone.
        rv.scrollToPosition(0);
        // Gives the scroll back to the top time to settle before the pull.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        SwipeRefreshLayout pull = music.findViewById(R.id.swipeRefreshLayout);
        // A downward drag from y 10 to 340 at the top starts the pull-to-refresh.
        drag(pull, 10, 340);
        assertTrue(pull.isRefreshing());
        // The spinner's end reaches the listener through View.onAnimationEnd, which only a real draw calls.
        View spinner = get(pull, "mCircleView");
        spinner.getClass().getMethod("onAnimationEnd").invoke(spinner);
        // The refresh replaces all 26 songs with page 1's 13.
        TestSupport.waitFor(() -> songs.size() == 13);
        // The row highlighted before the refresh is gone with it.
        click(music.findViewById(R.id.button));
        assertEquals("请选择需要添加的音乐", ShadowToast.getTextOfLatestToast());

        // Preview: a row's play button prepares its track off the main thread and plays it, a
        // second tap pauses it.
        String url = Reception.ip + "/music/1.mp3";
        // A duration of 60000 ms and a preparation delay of 500 ms: after 100 ms the player is
        // still preparing, and after 500 ms more it plays.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(60000, 500));
        // Row 0 is track /music/1.mp3.
        click(rows(rv).get(0).findViewById(R.id.relativePlay));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        MediaPlayer player = get(music, "mediaPlayer");
        assertEquals(ShadowMediaPlayer.State.PREPARING, shadowOf(player).getState());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertTrue(player.isPlaying());
        assertEquals(DataSource.toDataSource(url), shadowOf(player).getDataSource());
        click(rows(rv).get(0).findViewById(R.id.relativePlay));
        assertFalse(player.isPlaying());

        // A track that cannot be read, or cannot be reached: the dialog closes and the row shows
        // play again.
        ShadowMediaPlayer.addException(DataSource.toDataSource(Reception.ip + "/music/2.mp3"), new IOException("unreadable"));
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(Reception.ip + "/music/3.mp3"), new ShadowMediaPlayer.MediaInfo(60000, 500));
        Dialog loading = get(music, "mLoadingDialog");
        for (int i = 1; i <= 2; i++) {
            click(rows(rv).get(i).findViewById(R.id.relativePlay));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            // Only track 3 is still loading at 100 ms, so only it needs the error fired before the
            // dialog closes.
            if (i == 2) {
                assertTrue(loading.isShowing());
                shadowOf(player).invokeErrorListener(MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_IO);
            }
            assertFalse(loading.isShowing());
            // In both cases the row's icon goes back to the play image.
            assertEquals(R.mipmap.icon_music_play, shadowOf(((ImageView) rows(rv).get(i).findViewById(R.id.musicPlay))
                    .getDrawable()).getCreatedFromResId());
        }
    }

    // ---- helpers ----

    /** Home tab → picture button → the book list; waits until it shows the title, if one is given. */
    private ActivityController<Activity_Picture> openList(String title) {
        // openList: the home tab's picture button records a start, and the list is built from that
        // intent.
        click(main.findViewById(R.id.indexPicture));
        Intent intent = next(main);
        assertEquals(Activity_Picture.class.getName(), intent.getComponent().getClassName());
        ActivityController<Activity_Picture> c = Robolectric.buildActivity(Activity_Picture.class, intent).setup();
        if (title != null) {
            TestSupport.waitFor(() -> titles(c.get()).contains(title));
        }
        return c;
    }

    private static Activity_AddPicture openAdd(Activity_Picture list) {
        // The list's title image opens the add screen in create mode.
        click(list.findViewById(R.id.titleImage));
        return Robolectric.buildActivity(Activity_AddPicture.class, next(list)).setup().get();
    }

    private static void typeTitle(Activity_AddPicture add, String title) {
        // The title opens a support AlertDialog; the typed text must show as the screen's title
        // after the positive button.
        click(add.findViewById(R.id.addPictureTitle));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.editText)).setText(title);
        click(dialog.getButton(DialogInterface.BUTTON_POSITIVE));
        assertEquals(title, ((TextView) add.findViewById(R.id.addPictureTitle)).getText().toString());
    }

    /** Save, confirm, and come back to the list. */
    private static void save(Activity_AddPicture add, ActivityController<Activity_Picture> list) {
        // titleText saves; the confirm dialog's positive button sends the book, and the screen
        // finishes when the reply is back.
        click(add.findViewById(R.id.titleText));
        click(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE));
        TestSupport.waitFor(add::isFinishing);
        // Pausing and resuming the list is what makes it reload; callers then wait for the title
        // they expect.
        list.pause().resume();
    }

    /** Adds a book through the app's own AddSouvenir request. */
    private static void newBook(String title, String detail) {
        boolean[] done = new boolean[1];
        // The title is put into the JSON without escaping and detail is inserted raw, so the
        // titles used here contain no quotes.
        NetWorkController.souvenir(MapUtils.addSouvenir("{\"Title\":\"" + title + "\",\"Detail\":" + detail + "}"),
                b -> done[0] = b.isResult());
        TestSupport.waitFor(() -> done[0]);
    }

    private static SouvenirBookAll.DataBean fetch(String id) {
        SouvenirBookAll[] got = new SouvenirBookAll[1];
        // got stays null until the reply arrives; its data is null for a book that does not exist.
        NetWorkController.getSouvenirBookAll(id, b -> got[0] = b);
        TestSupport.waitFor(() -> got[0] != null);
        return got[0].getData();
    }

    private static List<String> titles(Activity_Picture a) {
        List<String> titles = new ArrayList<>();
        // The unchecked cast of the reflected field is the only way to read its element type.
        for (SouvenirList.DataBean b : (List<SouvenirList.DataBean>) get(a, "lists")) {
            titles.add(b.getTitle());
        }
        return titles;
    }

    private static String idOf(Activity_Picture a, String title) {
        // indexOf gives -1 for a missing title, which makes get throw, so callers wait for the
        // title first.
        return ((List<SouvenirList.DataBean>) get(a, "lists")).get(titles(a).indexOf(title)).getId();
    }

    private static View row(Activity_Picture a, String title) {
        return rows(a.findViewById(R.id.recyclerView)).get(titles(a).indexOf(title));
    }

    private static List<JsonAddPicture.DetailBean> blocks(Activity_AddPicture a) {
        return get(a, "lists");
    }

    /** Lays the list out tall enough for every row; the rows in adapter order. */
    private static List<View> rows(RecyclerView rv) {
        // A fixed height of 20000 lays out every row; findViewHolderForAdapterPosition returns
        // null for a row that was not laid out.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 20000);
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < rv.getAdapter().getItemCount(); i++) {
            rows.add(rv.findViewHolderForAdapterPosition(i).itemView);
        }
        return rows;
    }

    /** A tap, then the next frame (ButterKnife takes one tap per frame). */
    private static void click(View v) {
        // performClick must return true, meaning a listener took the tap; the idle lets
        // ButterKnife accept the next one.
        assertTrue(v.performClick());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A finger drawn over the view from one height to another, too slowly to fling. */
    private static void drag(View v, int from, int to) {
        // Ten moves 100 ms apart in equal steps, then the finger lifts at 3 s; from 300 to 0, y
        // drops 30 px each step.
        long t0 = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t0, t0, MotionEvent.ACTION_DOWN, 100, from, 0));
        for (int i = 1; i <= 10; i++) {
            v.dispatchTouchEvent(MotionEvent.obtain(t0, t0 + 100 * i, MotionEvent.ACTION_MOVE, 100, from + (to - from) * i / 10, 0));
        }
        v.dispatchTouchEvent(MotionEvent.obtain(t0, t0 + 3000, MotionEvent.ACTION_UP, 100, to, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** The newest activity started (Robolectric keeps one app-wide stack). */
    private static Intent next(Activity a) {
        // Idles first, so starts posted to the looper are recorded before reading.
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent = shadowOf(a).getNextStartedActivity();
        assertNotNull(intent);
        return intent;
    }

    private static <T extends Activity> T child(Activity parent, Class<T> type) {
        // Peeks rather than takes, so back can later take the same record and reply to it.
        ShadowActivity.IntentForResult started = shadowOf(parent).peekNextStartedActivityForResult();
        assertEquals(type.getName(), started.intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, started.intent).setup().get();
    }

    /** Hands the finished child's result to the parent, as Android does. */
    private static void back(Activity parent, Activity child) {
        assertTrue(child.isFinishing());
        // Takes the record and hands the child's result code and intent to the parent's
        // onActivityResult.
        ShadowActivity.IntentForResult started = shadowOf(parent).getNextStartedActivityForResult();
        shadowOf(parent).receiveResult(started.intent, shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static AlbumFile picked() throws IOException {
        AlbumFile a = new AlbumFile();
        a.setPath(image().getPath());
        return a;
    }

    private static File image() throws IOException {
        // A few bytes in a temporary .jpg, removed when the JVM exits.
        File f = File.createTempFile("pick", ".jpg");
        f.deleteOnExit();
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(new byte[]{(byte) 0xFF, (byte) 0xD8, (byte) 0xFF, 1, 2, 3});
        }
        return f;
    }

    /**
     * get typed as String, for the private string fields.
     */
    private static String field(Object o, String name) {
        return get(o, name);
    }

    @SuppressWarnings("unchecked")
    private static <T> T get(Object o, String name) {
        try {
            Field f = o.getClass().getDeclaredField(name);
            f.setAccessible(true);
            return (T) f.get(o);
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }
}

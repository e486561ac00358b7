package com.melrevan.up7723.sdk.untransformed;

import static com.melrevan.up7723.sdk.untransformed.PluginTesting.view;
import static com.melrevan.up7723.sdk.untransformed.PluginTesting.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.melrevan.up7723.sdk.untransformed.util.ScreenUtil;
import com.melrevan.up7723.sdk.untransformed.view.CommandDialog;
import com.melrevan.up7723.sdk.untransformed.view.LaunchView;
import com.melrevan.up7723.sdk.untransformed.view.adapter.CommandAdapterListView;
import com.sun.net.httpserver.HttpServer;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CommandDialogTest {

    private HttpServer server;

    private Activity activity;

    private CommandDialog dialog;

    @Before
    public void setUp() throws Exception {
        server = PluginTesting.startServer();
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    /** Starts the plug-in and opens the dialog with a tap on the launcher. */
    private void open() {
        LaunchView launchView = PluginTesting.startPlugin("1001");
        activity = launchView.mActivity;
        PluginTesting.tap(launchView);
        dialog = (CommandDialog) launchView.mDialog;
    }

    private void openLoaded() throws InterruptedException {
        open();
        waitUntil(() -> rows().getCount() == 20);
    }

    private CommandAdapterListView rows() {
        return (CommandAdapterListView) ((ListView) view(dialog, "rv_contain")).getAdapter();
    }

    private int visibility(String tag) {
        return view(dialog, tag).getVisibility();
    }

    private TextView tab(int position) {
        return dialog.horizontalListView.row.getChildAt(position).findViewWithTag("tv_title");
    }

    @Test
    public void dialogLoadsTheTabsAndTheDefaultList() throws Exception {
        openLoaded();
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < dialog.horizontalListView.row.getChildCount(); i++) {
            titles.add(tab(i).getText().toString());
        }
        assertEquals(List.of("全部", "攻击", "防御", "辅助"), titles);
        assertEquals("ATK01", rows().mList.get(0).code);
        assertEquals(View.VISIBLE, visibility("rv_tag"));
    }

    @Test
    public void unreachableServerShowsTheNoDataView() throws Exception {
        try (ServerSocket closed = new ServerSocket(0)) {
            System.setProperty("sdk.server", "http://localhost:" + closed.getLocalPort() + "/");
        }
        open();
        waitUntil(() -> visibility("tv_no_data") == View.VISIBLE);
        assertEquals(0, rows().getCount());
    }

    @Test
    public void tabShowsItsTypeAndATypeWithNoneShowsTheNoDataView() throws Exception {
        openLoaded();
        tab(1).performClick();
        waitUntil(() -> rows().getCount() == 13);
        assertTrue(rows().mList.stream().allMatch(row -> row.code.startsWith("ATK")));
        tab(3).performClick();
        waitUntil(() -> visibility("tv_no_data") == View.VISIBLE);
    }

    @Test
    public void searchListsMatchesWithoutTabsUntilClearOrBack() throws Exception {
        openLoaded();
        EditText search = view(dialog, "et_search");
        search.setText("冰霜");
        view(dialog, "tv_search").performClick();
        waitUntil(() -> rows().getCount() == 1);
        assertEquals(View.GONE, visibility("rv_tag"));
        assertEquals(View.VISIBLE, visibility("rl_search_tip"));

        search.setText("  ");
        view(dialog, "tv_search").performClick();
        assertFalse(dialog.isLoading);

        search.setText("DEF");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitUntil(() -> rows().getCount() == 12);
        view(dialog, "rl_x").performClick();
        waitUntil(() -> rows().getCount() == 20);
        assertEquals("", search.getText().toString());
        assertEquals(View.VISIBLE, visibility("rv_tag"));

        search.setText("nothing like it");
        view(dialog, "tv_search").performClick();
        waitUntil(() -> visibility("tv_no_data") == View.VISIBLE);
        view(dialog, "rl_back").performClick();
        waitUntil(() -> visibility("tv_no_data") == View.GONE);
        assertEquals(20, rows().getCount());
        assertEquals(View.VISIBLE, visibility("rv_tag"));
    }

    @Test
    public void idleScrollAtTheLastRowAppendsPagesUntilAShortOne() throws Exception {
        openLoaded();
        ListView list = view(dialog, "rv_contain");
        AbsListView.OnScrollListener scroll = shadowOf(list).getOnScrollListener();
        scroll.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        assertFalse(dialog.isLoading);
        list.setSelection(19);
        shadowOf(Looper.getMainLooper()).idle();
        scroll.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        waitUntil(() -> rows().getCount() == 25);
        assertEquals("DEF25", rows().mList.get(24).code);

        list.setSelection(24);
        shadowOf(Looper.getMainLooper()).idle();
        scroll.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        assertFalse(dialog.isLoading);
        assertEquals(2, dialog.page);
    }

    @Test
    public void aNextPageReplyThatArrivesAfterATabPickIsDropped() throws Exception {
        openLoaded();
        ListView list = view(dialog, "rv_contain");
        list.setSelection(19);
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(list).getOnScrollListener().onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        long end = System.currentTimeMillis() + 10_000;
        while (shadowOf(Looper.getMainLooper()).isIdle() && System.currentTimeMillis() < end) {
            Thread.sleep(10);
        }
        tab(1).performClick();
        shadowOf(Looper.getMainLooper()).runOneTask();
        assertTrue(dialog.isLoading);
        assertEquals(20, rows().getCount());
        waitUntil(() -> !dialog.isLoading);
        assertEquals(13, rows().getCount());
    }

    @Test
    public void copyPutsTheRowsCodeOnTheClipboard() throws Exception {
        openLoaded();
        View row = ((ListView) view(dialog, "rv_contain")).getChildAt(0);
        assertEquals("攻击：火焰斩", ((TextView) row.findViewWithTag("tv_title")).getText().toString());
        assertEquals("ATK01", ((TextView) row.findViewWithTag("tv_command")).getText().toString());
        TextView copy = row.findViewWithTag("tv_copy");
        assertEquals("复制", copy.getText().toString());
        copy.performClick();
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("ATK01", clipboard.getText().toString());
        assertEquals("复制成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void closeDismissesTheDialogButTheBackKeyDoesNot() {
        open();
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(dialog.isShowing());
        view(dialog, "tv_close").performClick();
        assertFalse(dialog.isShowing());
    }

    @Test
    @Config(qualifiers = "land")
    public void landscapeActivityGetsTheWideLayoutAtFullWidth() {
        open();
        assertEquals(LinearLayout.HORIZONTAL, ((LinearLayout) view(dialog, "ll_title")).getOrientation());
        assertEquals(ScreenUtil.screenWidth(activity), dialog.getWindow().getAttributes().width);
    }
}

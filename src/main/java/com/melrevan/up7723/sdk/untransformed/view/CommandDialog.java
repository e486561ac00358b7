/*
 * Dialog that shows a game's commands under type tabs with a keyword search, loaded from the
 * server page by page. Construction inflates a landscape or portrait layout from assets, finds the
 * views by tag, and calls getTitle; its reply fills the tabs and then calls getCommand for page 1
 * of type "0". Picking a tab, searching, clearing the field or pressing back resets the paging
 * fields and calls getCommand again. Scrolling to the last row asks for the next page. The public
 * fields are the shared request state that every getCommand call and its callbacks read and write.
 */
package com.melrevan.up7723.sdk.untransformed.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.game.sdk.gson.reflect.TypeToken;
import com.up7723.http.keep.DevLog;
import com.up7723.http.keep.KCallback;
import com.up7723.http.keep.OkhttpRequestDefUtil;
import com.melrevan.up7723.sdk.untransformed.bean.CommandBean;
import com.melrevan.up7723.sdk.untransformed.bean.TitleBean;
import com.melrevan.up7723.sdk.untransformed.util.DisplayUtils;
import com.melrevan.up7723.sdk.untransformed.util.ScreenUtil;
import com.melrevan.up7723.sdk.untransformed.util.ServiceImpl;
import com.melrevan.up7723.sdk.untransformed.view.adapter.CommandAdapterListView;
import com.melrevan.up7723.sdk.untransformed.view.adapter.HorizontalListView;
import com.melrevan.up7723.sdk.untransformed.view.adapter.TitleAdapterListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;

public class CommandDialog extends Dialog {

    /**
     * One-based page number sent with each command request; above 1, a successful reply appends to
     * the list instead of replacing it.
     */
    public int page = 1;

    /**
     * True while the latest transform_gcl request is in flight. The scroll listener starts no new
     * page while it is set.
     */
    public boolean isLoading;

    /**
     * Counts transform_gcl requests. Only the latest one's reply is taken, so a page still in
     * flight when a tab is picked or a search starts is dropped.
     */
    public int commandRequest;

    /**
     * Set once a reply fails, is empty, or brings fewer than 20 rows. While set, the scroll
     * listener asks for no further pages; every reset clears it.
     */
    public boolean isNoData;

    /**
     * Search keyword sent as key_word; empty means no search.
     */
    public String mKeyWork = "";

    /**
     * Tab type sent as type; every reset returns it to "0", and the no-data checks treat "0"
     * differently from other types.
     */
    public String mType = "0";

    /**
     * Header state of the latest command request, reused by the scroll listener so later pages
     * keep the same tab or search-tip display.
     */
    public boolean lastShowTitle = true;

    /**
     * Created in initTitleListView; setTitleList and resetData read its adapter, so initView must
     * have run before either.
     */
    public HorizontalListView horizontalListView;

    /**
     * Sent as game_id with both the tab and the command requests.
     */
    public final String gameId;

    /**
     * The tab request goes out from here, before the dialog is shown.
     */
    public CommandDialog(Activity context, int themeResId, String gameId) {
        super(context, themeResId);
        this.gameId = gameId;
        init(context);
    }

    public final void init(Activity context) {

        setCanceledOnTouchOutside(false);

        // A transparent window background lets the rounded drawables on the views define the
        // visible shape.
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        getWindow().setDimAmount(0.5f);

        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);

        // With this flag, touches outside the dialog window reach the windows behind it rather
        // than being swallowed; with cancel-on-outside-touch off, they also never close the
        // dialog.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
                WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);

        //添加返回键监听，返回键被消费，不关闭dialog
        setOnKeyListener((dialog, keyCode, event) -> {
            // Dialog cancels on the back key's release, so consuming just ACTION_UP keeps it open
            // while other key events pass through unchanged.
            if (keyCode == KeyEvent.KEYCODE_BACK
                    && event.getAction() == KeyEvent.ACTION_UP) {
                DevLog.i("createMainDialog");
                return true;
            } else {
                return false; // 默认返回 false
            }
        });

        // Orientation picks the layout file here and the window width below: full screen width in
        // landscape, 350 dp otherwise.
        int ori = context.getResources().getConfiguration().orientation;
        XmlPullParser parser;
        if (ori == Configuration.ORIENTATION_LANDSCAPE) {
            parser = DisplayUtils.getLayoutXmlPullParser(context, "dialog_sdk_untransformed_main_ll.xml");
        } else {
            parser = DisplayUtils.getLayoutXmlPullParser(context, "dialog_sdk_untransformed_main.xml");
        }
        // With a null parent, the root's own layout params are not applied; the window size is set
        // separately below.
        View rootView = LayoutInflater.from(context).inflate(parser,null);

        setContentView(rootView);
        // Both layout files need a LinearLayout root, or this cast throws.
        initView(context, (LinearLayout) rootView);
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.gravity = Gravity.CENTER;
        params.width = DisplayUtils.dp2px(context, 350);
        if (ori == Configuration.ORIENTATION_LANDSCAPE) {
            params.width = ScreenUtil.screenWidth(context);
        }
    }

    /**
     * Views are looked up by tag because the layout comes from an asset XML. Every tag read here
     * must exist in both layout files, or the following call throws NullPointerException.
     */
    public final void initView(Activity context, LinearLayout rootView) {
        LinearLayout llTitle = rootView.findViewWithTag("ll_title");
        llTitle.setBackground(DisplayUtils.loadImageFromAsserts(context, "icon_sdk_untransformed_title_bg.png"));
        ImageView ivTitle = rootView.findViewWithTag("iv_title");
        ivTitle.setBackground(DisplayUtils.loadImageFromAsserts(context, "icon_sdk_untransformed_title.png"));
        ImageView ivBack = rootView.findViewWithTag("iv_back");
        ivBack.setBackground(DisplayUtils.loadImageFromAsserts(context, "icon_sdk_untransformed_back.png"));
        RelativeLayout rlBack = rootView.findViewWithTag("rl_back");
        // Back restores the tab and tip rows and reloads type "0" with no keyword.
        rlBack.setOnClickListener(v -> {
            restView(rootView);
            resetData("", rootView);
        });

        EditText etSearch = rootView.findViewWithTag("et_search");
        ImageView ivX = rootView.findViewWithTag("iv_x");
        ivX.setBackground(DisplayUtils.loadImageFromAsserts(context, "icon_sdk_untransformed_x.png"));
        // The clear button starts hidden; the text watcher shows it once the field has text.
        ivX.setVisibility(View.GONE);
        RelativeLayout rlX = rootView.findViewWithTag("rl_x");
        rlX.setVisibility(View.GONE);
        // Clearing the field reloads the unfiltered first page; the watcher then hides the button
        // again.
        rlX.setOnClickListener(v -> {
            etSearch.setText("");

            resetData("", rootView);
        });

        RelativeLayout rlBg = rootView.findViewWithTag("rl_bg");
        rlBg.setBackground(DisplayUtils.getRoundRectBorderDrawable(
                Color.TRANSPARENT, DisplayUtils.dp2px(context, 15), DisplayUtils.dp2px(context, 2), 0xFF159F5A));

        TextView textSearch = rootView.findViewWithTag("tv_search");
        textSearch.setBackground(DisplayUtils.getRoundRectDrawable(0xFF159F5A, DisplayUtils.dp2px(context,
                15)));
        // A blank or whitespace-only query is ignored, leaving the current list in place.
        textSearch.setOnClickListener(v -> {
            String key = etSearch.getText().toString().trim();
            if (TextUtils.isEmpty(key)) {
                return;
            }
            resetData(key, rootView);
        });

        etSearch.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        etSearch.setSingleLine();
        // The search action is always consumed. A blank query returns before the keyboard is
        // closed, so the keyboard stays up for editing.
        etSearch.setOnEditorActionListener((textView, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                String key = etSearch.getText().toString().trim();
                if (TextUtils.isEmpty(key)) {
                    return true;
                }
                resetData(key, rootView);
                //搜索功能
                ScreenUtil.closeSoftInput(etSearch, context);
                return true;  // 已处理
            }
            return false;  // 未处理
        });
        etSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Hiding here uses INVISIBLE, unlike the initial GONE, so after the first typed
                // character the button keeps its space in the layout.
                String key = etSearch.getText().toString();
                if (TextUtils.isEmpty(key)) {
                    ivX.setVisibility(View.INVISIBLE);
                    rlX.setVisibility(View.INVISIBLE);
                } else {
                    ivX.setVisibility(View.VISIBLE);
                    rlX.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // Both list views and their adapters must exist before getTitle, because its reply calls
        // setTitleList and getCommand.
        initTitleListView(context, rootView);

        initContentListView(context, rootView);

        getTitle(rootView);

        TextView tvClose = rootView.findViewWithTag("tv_close");
        tvClose.setBackground(DisplayUtils.getRoundRectBorderDrawable(
                0x4D000000, DisplayUtils.dp2px(context, 13), DisplayUtils.dp2px(context, 0.5f), 0xFF979797));
        tvClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        View viewAll = rootView.findViewWithTag("view_all");
        viewAll.setBackgroundDrawable(DisplayUtils.getDialogBg(context));
    }

    /**
     * Clears the rv_tag container and adds a new HorizontalListView, so a second call discards the
     * previous tab adapter and its selection.
     */
    @SuppressLint("NotifyDataSetChanged")
    public final void initTitleListView(Activity context, View rootView) {

        LinearLayout view = rootView.findViewWithTag("rv_tag");
        view.removeAllViews();
        horizontalListView = new HorizontalListView(context, null);
        // A view built in code has no id; the hash code gives it one.
        horizontalListView.setId(horizontalListView.hashCode());
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT
        );
        view.addView(horizontalListView, params);

        // Picking a tab clears the keyword and restarts at page 1 of that type with the tabs
        // shown. Because getCommand bumps the request counter, any page still in flight for the
        // old tab is dropped.
        TitleAdapterListView titleAdapter = new TitleAdapterListView(type -> {
            mType = type;
            mKeyWork = "";
            page = 1;
            isNoData = false;
            getCommand(rootView, true);
            //刷新指令码
        });

        horizontalListView.setAdapter(titleAdapter);
        titleAdapter.notifyDataSetChanged();
    }

    /**
     * Does nothing when the tab list has no adapter. getTitle calls it only with a non-empty list.
     */
    @SuppressLint("NotifyDataSetChanged")
    public final void setTitleList(View view, List<TitleBean> list) {
        TitleAdapterListView titleAdapter = (TitleAdapterListView) horizontalListView.getAdapter();
        if (titleAdapter != null) {
            titleAdapter.setList(list);
            titleAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Sets up the command ListView with an empty adapter; replies later fill it through
     * setCommandList and addCommandList.
     */
    @SuppressLint("NotifyDataSetChanged")
    public final void initContentListView(Context context, View rootView) {
        ListView rvCommand = rootView.findViewWithTag("rv_contain");
        Log.e("plugin_", "11111111111111111111111");
        rvCommand.setCacheColorHint(Color.TRANSPARENT);
        rvCommand.setSelector(android.R.color.transparent);
        rvCommand.setBackgroundColor(Color.WHITE);
        rvCommand.setOverScrollMode(View.OVER_SCROLL_NEVER);
        CommandAdapterListView commandAdapter = new CommandAdapterListView();
        rvCommand.setAdapter(commandAdapter);
        commandAdapter.notifyDataSetChanged();
        // The next page is requested only when scrolling stops, no request is in flight, the last
        // adapter row is visible, and isNoData is false. Example: with 20 rows loaded, last
        // visible position 19 equals count - 1, so page goes from 1 to 2 and getCommand appends
        // the reply.
        rvCommand.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    if (isLoading) {
                        return;
                    }
                    int lastVisibleItemPosition = rvCommand.getLastVisiblePosition();
                    if (lastVisibleItemPosition == commandAdapter.getCount() - 1 && !isNoData) {
                        page++;
                        getCommand(rootView, lastShowTitle);
                    }
                }
            }
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                                 int totalItemCount) {
            }
        });
    }

    /**
     * Replaces the whole command list; used for page 1.
     */
    @SuppressLint("NotifyDataSetChanged")
    public final void setCommandList(View view, List<CommandBean> list) {
        ListView rvCommand = view.findViewWithTag("rv_contain");
        CommandAdapterListView commandAdapter = (CommandAdapterListView) rvCommand.getAdapter();
        if (commandAdapter != null) {
            commandAdapter.setList(list);
            commandAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Appends to the command list; used for pages after the first.
     */
    @SuppressLint("NotifyDataSetChanged")
    public final void addCommandList(View view, List<CommandBean> list) {
        ListView rvCommand = view.findViewWithTag("rv_contain");
        CommandAdapterListView commandAdapter = (CommandAdapterListView) rvCommand.getAdapter();
        if (commandAdapter != null) {
            commandAdapter.addList(list);
            commandAdapter.notifyDataSetChanged();
        }
    }

    /**
     * 恢复界面
     */
    public final void restView (View view) {
        // Undoes setNoDataView: hides the no-data view and search tip, and shows the tip row and
        // tabs.
        if (view == null) {
            return;
        }
        view.findViewWithTag("tv_no_data").setVisibility(View.GONE);
        view.findViewWithTag("rl_tip").setVisibility(View.VISIBLE);
        view.findViewWithTag("rl_search_tip").setVisibility(View.GONE);
        view.findViewWithTag("rv_tag").setVisibility(View.VISIBLE);
    }

    /**
     * 设置无数据背景
     */
    public final void setNoDataView (View view) {
        // Shown after a failed tab load, and after an empty or failed first page in the cases
        // getCommand checks. It hides the tabs; back, or any later non-empty command reply, undoes
        // it through restView.
        if (view == null) {
            return;
        }
        view.findViewWithTag("tv_no_data").setBackground(DisplayUtils.getDialogBg(view.getContext()));
        view.findViewWithTag("tv_no_data").setVisibility(View.VISIBLE);
        view.findViewWithTag("rl_tip").setVisibility(View.INVISIBLE);
        view.findViewWithTag("rl_search_tip").setVisibility(View.VISIBLE);
        view.findViewWithTag("rv_tag").setVisibility(View.GONE);
    }

    /**
     * A tab reply with items fills the tab row. Any success, even an empty one, then starts the
     * first command page of type "0". Failure or no data shows the no-data view and loads no
     * commands.
     */
    public final void getTitle(View rootView) {
        if (rootView == null) {
            return;
        }
        Map<String, Object> params = new HashMap<>();

        params.put("game_id", gameId);

        OkhttpRequestDefUtil.get(rootView.getContext(), ServiceImpl.transform_gtl, params,
                new KCallback<ArrayList<TitleBean>>(rootView.getContext(),
                        new TypeToken<ArrayList<TitleBean>>() {
                        }.getType()) {

                    @Override
                    public void onFaild(int code, String errorMsg) {
                        DevLog.e("getTitle onFaild " + errorMsg);
                        setNoDataView(rootView);
                    }

                    @Override
                    public void onNoData(int code, String errorMsg) {
                        DevLog.e("getTitle onNoData " + errorMsg);
                        setNoDataView(rootView);
                    }

                    @Override
                    public void onSuccess(ArrayList<TitleBean> response, int id) {
                        DevLog.e("getTitle onSuccess ");
                        if (response != null && response.size() > 0) {
                            DevLog.e("getTitle onSuccess size:" + response.size());
                            setTitleList(rootView, response);
                        }
                        // Paging fields are reset first, so the first command reply replaces the
                        // list.
                        page = 1;
                        isNoData = false;
                        mType = "0";
                        mKeyWork = "";
                        getCommand(rootView, true);
                    }
                });
    }

    /**
     * Sends page, type, key_word and game_id from the current fields, so callers set those first.
     * Each call takes a new number from commandRequest and keeps it in request; a reply whose
     * number is no longer the latest is ignored entirely, leaving isLoading to the newer request.
     */
    public final void getCommand(View rootView, boolean isShowTitle) {
        if (rootView == null) {
            return;
        }
        isLoading = true;
        int request = ++commandRequest;
        // Stored so the scroll listener can request later pages with the same header state.
        lastShowTitle = isShowTitle;
        Map<String, Object> params = new HashMap<>();

        params.put("page", page);

        params.put("type", mType);

        params.put("key_word", mKeyWork);

        params.put("game_id", gameId);

        OkhttpRequestDefUtil.get(rootView.getContext(), ServiceImpl.transform_gcl, params,
                new KCallback<ArrayList<CommandBean>>(rootView.getContext(),
                        new TypeToken<ArrayList<CommandBean>>() {
                        }.getType()) {

                    @Override
                    public void onFaild(int code, String errorMsg) {
                        // Stale reply: a newer request has started, so this one must not touch the
                        // list or the flags.
                        if (request != commandRequest) {
                            return;
                        }
                        DevLog.e("getCommand onFaild " + errorMsg);
                        // On page 1, a failure shows the no-data view only for a non-zero type;
                        // for type "0" the previous list stays on screen. Either way, paging
                        // stops.
                        if (!mType.equals("0") && page == 1) {
                            setNoDataView(rootView);
                        }
                        isNoData = true;
                        isLoading = false;

                    }

                    @Override
                    public void onNoData(int code, String errorMsg) {
                        if (request != commandRequest) {
                            return;
                        }
                        DevLog.e("getCommand onNoData " + errorMsg);
                        // An empty page 1 shows the no-data view for a non-zero type or a keyword
                        // search. Example: searching "abc" gets onNoData on page 1, and the
                        // no-data view appears. A later page only stops paging.
                        if ((!mType.equals("0") && page == 1) ||
                                (!TextUtils.isEmpty(mKeyWork) && page == 1)) {
                            setNoDataView(rootView);
                        }
                        isNoData = true;
                        isLoading = false;
                    }

                    @Override
                    public void onSuccess(ArrayList<CommandBean> response, int id) {
                        if (request != commandRequest) {
                            return;
                        }
                        DevLog.i("getCommand onSuccess ");
                        // Cleared before the size check. A null or empty success leaves the list
                        // and isNoData unchanged.
                        isLoading = false;
                        if (response != null && response.size() > 0) {
                            DevLog.e("getCommand onSuccess size:" + response.size());
                            // restView undoes any earlier no-data state before the header state is
                            // applied.
                            restView(rootView);
                            if (isShowTitle) {

                                showTitle(rootView);

                            } else {

                                hideTitle(rootView);
                            }

                            if (page > 1) {
                                addCommandList(rootView, response);
                            } else {
                                setCommandList(rootView, response);

                            }

                            // Fewer than 20 rows marks the last page: 13 rows on page 3 sets
                            // isNoData, and the scroll listener stops. Exactly 20 rows leaves
                            // paging open.
                            if (response.size() < 20) {
                                isNoData = true;
                            }
                        }
                    }
                });
    }

    /**
     * Shared by search, the clear button and back. An empty key shows the tab row; a non-empty key
     * hides it in favour of the search tip.
     */
    public final void resetData(String key, View rootView) {
        mKeyWork = key;
        mType = "0";
        page = 1;
        isNoData = false;
        boolean isShowTitle = TextUtils.isEmpty(key);
        getCommand(rootView, isShowTitle);
        TitleAdapterListView titleAdapter = (TitleAdapterListView) horizontalListView.getAdapter();
        if (titleAdapter != null) {
            // The tab selection moves back to index 0 while the type is reset to "0".
            titleAdapter.setSelect(0);
        }
    }


    /**
     * Used for search results: the tabs give way to the search tip.
     */
    public final void hideTitle(View rootView) {
        if (rootView == null) {
            return;
        }
        rootView.findViewWithTag("rv_tag").setVisibility(View.GONE);
        rootView.findViewWithTag("rl_search_tip").setVisibility(View.VISIBLE);
    }

    /**
     * Used for tab and unfiltered lists: the tabs return and the search tip is hidden.
     */
    public final void showTitle(View rootView) {
        if (rootView == null) {
            return;
        }
        rootView.findViewWithTag("rv_tag").setVisibility(View.VISIBLE);
        rootView.findViewWithTag("rl_search_tip").setVisibility(View.GONE);
    }

}

/*
 * List adapter for CommandBean rows, each showing its content as title, its code, and a copy
 * button that puts the code on the clipboard. Rows come from mList, filled by setList or addList,
 * and getView builds each one from the item_sdk_untransformed_content.xml layout loaded through
 * DisplayUtils, finding its children by tag.
 */
package com.melrevan.up7723.sdk.untransformed.view.adapter;

import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.melrevan.up7723.sdk.untransformed.bean.CommandBean;
import com.melrevan.up7723.sdk.untransformed.util.DisplayUtils;

import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;

public class CommandAdapterListView extends BaseAdapter {

    public final List<CommandBean> mList = new ArrayList<>();

    /**
     * Replaces the contents. Neither this method nor addList notifies the adapter, so the list on
     * screen changes only after notifyDataSetChanged.
     */
    public void setList(List<CommandBean> list) {
        mList.clear();
        mList.addAll(list);
    }

    public void addList(List<CommandBean> list) {
        mList.addAll(list);
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new row is inflated on every call; convertView is not reused.
        XmlPullParser xmlPullParser = DisplayUtils.getLayoutXmlPullParser(parent.getContext(), "item_sdk_untransformed_content.xml");
        View view = LayoutInflater.from(parent.getContext()).inflate(xmlPullParser, null);
        TextView tv_title = view.findViewWithTag("tv_title");
        TextView tv_command = view.findViewWithTag("tv_command");
        TextView tv_copy = view.findViewWithTag("tv_copy");
        RelativeLayout rl_bg = view.findViewWithTag("rl_bg");
        CommandBean command = mList.get(position);
        tv_title.setText(command.content);
        tv_command.setText(command.code);
        tv_copy.setBackground(DisplayUtils.getButtonDrawable(tv_copy.getContext()));


        // Even rows get a faint tint and odd rows stay transparent, which gives alternating
        // stripes.
        if (position % 2 == 0) {
            rl_bg.setBackgroundColor(0x08159F5A);
        } else {
            rl_bg.setBackgroundColor(Color.TRANSPARENT);
        }

        tv_copy.setOnClickListener(v -> {
            // The toast appears whether or not the copy succeeded, since the return value is not
            // checked.
            Copy2ClipData(tv_copy.getContext(), command.code);
            Toast.makeText(tv_copy.getContext(), "复制成功", Toast.LENGTH_SHORT).show();
        });
        return view;
    }

    /**
     * Returns false when getting the clipboard service or setting the text throws, and true
     * otherwise.
     */
    public static boolean Copy2ClipData(Context context, String content) {
        try {
            ClipboardManager cmb = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
            cmb.setText(content);
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}

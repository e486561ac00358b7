/*
 * List adapter for category titles. setList puts a selected entry with id "0" at the front, and
 * getView draws a selected title larger, white and bold. A click marks only that title as
 * selected, redraws the list and passes its id to the TitleClick listener. setSelect makes the
 * same change by position without calling the listener, so code can move the highlight without
 * firing a click.
 */
package com.melrevan.up7723.sdk.untransformed.view.adapter;

import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.up7723.http.keep.DevLog;
import com.melrevan.up7723.sdk.untransformed.bean.TitleBean;
import com.melrevan.up7723.sdk.untransformed.util.DisplayUtils;

import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;

public class TitleAdapterListView extends BaseAdapter {

    public List<TitleBean> mList = new ArrayList<>();
    public TitleClick listener = null;

    public interface TitleClick {
        void onClick(String id);
    }

    public TitleAdapterListView(TitleClick listener) {
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return mList.size();
    }


    public void setList(List<TitleBean> list) {
        mList.clear();
        // The entry is inserted into the caller's own list before copying, so that list gains it
        // too, and the entry starts with its select flag true.
        list.add(0, new TitleBean("0", "全部", true));
        mList.addAll(list);
    }

    public void setSelect(int position) {
        clearListSelect();
        // An out-of-range position leaves every title unselected, but the list is still redrawn.
        if (mList.size() != 0 && mList.size() > position) {
            mList.get(position).isSelect = true;
            DevLog.e("setSelect position:" + position + "  title:" + mList.get(position).title);
        }
        notifyDataSetChanged();
    }


    public void clearListSelect() {
        for (int i = 0; i < mList.size(); i++) {
            mList.get(i).isSelect = false;
        }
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
        XmlPullParser xmlPullParser = DisplayUtils.getLayoutXmlPullParser(parent.getContext(), "item_sdk_untransformed_title.xml");
        View view = LayoutInflater.from(parent.getContext()).inflate(xmlPullParser, null);
        TextView tv_title = view.findViewWithTag("tv_title");
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) tv_title.getLayoutParams();
        // The first title gets a 15dp left margin and the others 12dp, with 12dp on the right for
        // all.
        if (position == 0) {
            layoutParams.setMargins(DisplayUtils.dp2px(parent.getContext(), 15), 0, DisplayUtils.dp2px(parent.getContext(), 12), 0);
        } else {
            layoutParams.setMargins(DisplayUtils.dp2px(parent.getContext(), 12), 0, DisplayUtils.dp2px(parent.getContext(), 12), 0);
        }
        tv_title.setLayoutParams(layoutParams);
        TitleBean title = mList.get(position);
        tv_title.setText(title.title);
        // A selected title is 14sp, white and bold; the others are 12sp, white at 0xCC alpha
        // (about 80%), in the normal typeface.
        if (title.isSelect) {
            tv_title.setTextSize(14);
            tv_title.setTextColor(Color.WHITE);
            tv_title.setTypeface(Typeface.DEFAULT_BOLD);
        } else {
            tv_title.setTextSize(12);
            tv_title.setTextColor(0xCCFFFFFF);
            tv_title.setTypeface(Typeface.DEFAULT);
        }
        tv_title.setOnClickListener(v -> {
            // Selection is reset in the data before the redraw, so only the clicked bean is still
            // selected when the rows are rebuilt.
            clearListSelect();
            title.isSelect = true;
            notifyDataSetChanged();
            listener.onClick(title.id);
        });
        return view;
    }
}

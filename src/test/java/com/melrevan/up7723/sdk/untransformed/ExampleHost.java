package com.melrevan.up7723.sdk.untransformed;

import static com.melrevan.up7723.sdk.untransformed.PluginTesting.view;
import static com.melrevan.up7723.sdk.untransformed.PluginTesting.waitUntil;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.melrevan.up7723.sdk.untransformed.view.CommandDialog;
import com.melrevan.up7723.sdk.untransformed.view.LaunchView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The host game's part, with Robolectric as the host: it starts the plug-in in its Activity, opens
 * the command dialog and prints what the dialog shows. Not part of the default test run; README.md
 * tells how to run it against the stand-in server (system property sdk.server).
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleHost {

    @Test
    public void run() throws Exception {
        LaunchView launchView = PluginTesting.startPlugin(System.getProperty("game.id", "1001"));
        launchView.show();
        CommandDialog dialog = (CommandDialog) launchView.mDialog;
        ListView rows = view(dialog, "rv_contain");
        TextView noData = view(dialog, "tv_no_data");
        waitUntil(() -> rows.getAdapter().getCount() > 0 || noData.getVisibility() == View.VISIBLE);

        StringBuilder tabs = new StringBuilder("Tabs:");
        for (int i = 0; i < dialog.horizontalListView.row.getChildCount(); i++) {
            tabs.append(' ').append(text(dialog.horizontalListView.row.getChildAt(i), "tv_title"));
        }
        System.out.println(tabs);
        if (noData.getVisibility() == View.VISIBLE) {
            System.out.println(noData.getText());
        }
        for (int i = 0; i < rows.getAdapter().getCount(); i++) {
            View row = rows.getAdapter().getView(i, null, rows);
            System.out.println((i + 1) + ". " + text(row, "tv_title") + "  " + text(row, "tv_command")
                    + "  [" + text(row, "tv_copy") + "]");
        }
        launchView.show();
        launchView.remove();
    }

    private static CharSequence text(View parent, String tag) {
        return ((TextView) parent.findViewWithTag(tag)).getText();
    }
}

package com.melrevan.up7723.sdk.untransformed;

import android.app.Activity;
import android.content.Context;

import com.melrevan.up7723.sdk.untransformed.view.LaunchView;

/**
 * The plug-in's start, called by the host game from its Activity.
 */
public class SdkHelper {

    /**
     * Path of the plug-in archive, set by the host. When set, images are read from its "assets/"
     * entries.
     */
    public static String filePath;

    /**
     * The game's context, set by the host. When set, layouts are read from its assets.
     */
    public static Context gameContext;

    /**
     * Puts the launcher icon on the activity's window. The host keeps it for show() and remove().
     */
    public static LaunchView init(Activity activity, String gameId) {
        return new LaunchView(activity, gameId);
    }
}

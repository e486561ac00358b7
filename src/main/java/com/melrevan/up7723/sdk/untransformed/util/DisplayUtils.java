/*
 * Static helpers that build the dialog's images, rounded backgrounds and layout parsers. Images
 * come from the app's own assets, or from entries under "assets/" inside the archive at
 * SdkHelper.filePath when that path is set. Layout parsers read from SdkHelper.gameContext's
 * assets when it is set, else from the given context. Sizes are converted from dp to pixels with
 * the screen density. The rounded-rect helpers wrap GradientDrawable, so callers pass only color,
 * radius and stroke.
 */
package com.melrevan.up7723.sdk.untransformed.util;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.text.TextUtils;

import com.melrevan.up7723.sdk.untransformed.SdkHelper;

import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.xmlpull.v1.XmlPullParser;

public class DisplayUtils {

    /**
     * Rounds to the nearest pixel by adding 0.5 before truncating: 9 dp at density 2.75 gives
     * 24.75 + 0.5 = 25.25, which becomes 25. Any failure while reading the density yields 0
     * instead of an exception.
     */
    public static int dp2px(Context context, float dpValue) {
        final float scale;
        try {
            scale = context.getResources().getDisplayMetrics().density;
        } catch (Exception e) {
            return 0;
        }

        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * With no archive path set, the file is read through the context's AssetManager. Otherwise it
     * is decoded from the archive entry "assets/" + fileName. The asset branch returns null on any
     * read failure or when memory runs out.
     */
    public static Drawable loadImageFromAsserts(Context ctx, String fileName) {
        if (TextUtils.isEmpty(SdkHelper.filePath)) {
            try (InputStream is = ctx.getResources().getAssets().open(fileName)) {
                return Drawable.createFromStream(is, null);
            } catch (OutOfMemoryError | Exception e) {
                e.printStackTrace();
                return null;
            }
        }

        Bitmap bitmap = getImageFromAssetsFile(SdkHelper.filePath, "assets/" + fileName);

        return new BitmapDrawable(bitmap);
    }

    /**
     * Returns null when the archive has no such entry, when the archive cannot be opened, or when
     * BitmapFactory cannot decode the bytes.
     */
    public static Bitmap getImageFromAssetsFile (String zipFilePath, String fileName) {
        Bitmap image = null;

        // Closing the archive also closes the entry's stream.
        try (ZipFile zipFile = new ZipFile(zipFilePath)) {
            ZipEntry entry = zipFile.getEntry(fileName);
            if (entry == null) {
                return null;
            }

            image = BitmapFactory.decodeStream(zipFile.getInputStream(entry));

        } catch (IOException e) {
            e.printStackTrace();
        }

        return image;
    }

    public static Drawable getButtonDrawable(Context context) {
        StateListDrawable drawable = new StateListDrawable();
        // Both states share a 9 dp corner radius; the negated attribute in the second entry
        // matches whenever the view is not pressed.
        drawable.addState(new int[]{android.R.attr.state_pressed}, getRoundRectDrawable(0xFFFC884F,
                dp2px(context, 9)));
        drawable.addState(new int[]{-android.R.attr.state_pressed}, getRoundRectDrawable(0xFFFF6F27,
                dp2px(context, 9)));
        return drawable;
    }

    public static Drawable getRoundRectDrawable(int bgColor, float radius) {
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setColor(bgColor);
        gradientDrawable.setCornerRadius(radius);

        return gradientDrawable;
    }

    /**
     * strokeWidth is in pixels, so callers convert it from dp first.
     */
    public static Drawable getRoundRectBorderDrawable(int bgColor, float radius, int strokeWidth, int strokeColor) {
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setColor(bgColor);
        gradientDrawable.setCornerRadius(radius);
        gradientDrawable.setStroke(strokeWidth, strokeColor);

        return gradientDrawable;
    }

    /**
     * White card with 11 dp corners, used for the dialog body and for the no-data view.
     */
    public static Drawable getDialogBg(Context context) {
        return getRoundRectDrawable(Color.WHITE, dp2px(context, 11));
    }

    /**
     * The archive-style "assets/" prefix is added here, so callers pass only the file name. An
     * IOException is logged and yields null.
     */
    public static XmlPullParser getLayoutXmlPullParser(Context context, String xmlName) {
        AssetManager assetManager;
        XmlPullParser xmlPullParser = null;
        if (SdkHelper.gameContext != null) {
            assetManager = SdkHelper.gameContext.getAssets();
        } else {
            assetManager = context.getAssets();
        }
        try {
            xmlPullParser = assetManager.openXmlResourceParser("assets/" + xmlName);
        } catch (IOException e) {
            e.printStackTrace();
        }

        return xmlPullParser;
    }
}

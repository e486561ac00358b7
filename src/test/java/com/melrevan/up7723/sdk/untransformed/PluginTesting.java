package com.melrevan.up7723.sdk.untransformed;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import java.io.IOException;
import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;

/**
 * What the tests and the example host share: waiting for the plug-in's replies, its views by tag,
 * and its images.
 */
public final class PluginTesting {

    /** Runs the main looper until the condition holds, 10 s at most. */
    public static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10_000;
        shadowOf(Looper.getMainLooper()).idle();
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @SuppressWarnings("unchecked")
    public static <T extends View> T view(Dialog dialog, String tag) {
        return (T) dialog.getWindow().getDecorView().findViewWithTag(tag);
    }

    /** Whether the image view shows the plug-in's image of that name. */
    public static boolean shows(ImageView imageView, String image) throws IOException {
        Bitmap expected = BitmapFactory.decodeStream(RuntimeEnvironment.getApplication().getAssets().open(image));
        return ((BitmapDrawable) imageView.getDrawable()).getBitmap().sameAs(expected);
    }
}

package com.melrevan.up7723.sdk.untransformed;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.melrevan.up7723.sdk.untransformed.view.LaunchView;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import stubserver.CommandServer;

/**
 * What the tests and the example host share: the host's start, touches on the launcher, waiting
 * for the plug-in's replies, its views by tag, and its images.
 */
public final class PluginTesting {

    /** The stand-in server on a free port with the sample data, and sdk.server pointed at it. */
    public static HttpServer startServer() throws IOException {
        HttpServer server = CommandServer.start("stubs/commands.json", 0);
        System.setProperty("sdk.server", "http://localhost:" + server.getAddress().getPort() + "/");
        return server;
    }

    /** Does what a host game does: an Activity calls SdkHelper.init, and the launcher is attached. */
    public static LaunchView startPlugin(String gameId) {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        LaunchView launchView = SdkHelper.init(activity, gameId);
        shadowOf(Looper.getMainLooper()).idle();
        return launchView;
    }

    public static void touch(LaunchView launchView, int action, float x, float y) {
        launchView.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
    }

    public static void tap(LaunchView launchView) {
        touch(launchView, MotionEvent.ACTION_DOWN, 10, 10);
        touch(launchView, MotionEvent.ACTION_UP, 10, 10);
    }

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

    public static <T extends View> T view(Dialog dialog, String tag) {
        return dialog.getWindow().getDecorView().findViewWithTag(tag);
    }

    /** Whether the image view shows the plug-in's image of that name. */
    public static boolean shows(ImageView imageView, String image) {
        try {
            Bitmap expected = BitmapFactory.decodeStream(RuntimeEnvironment.getApplication().getAssets().open(image));
            return ((BitmapDrawable) imageView.getDrawable()).getBitmap().sameAs(expected);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}

package com.melrevan.up7723.sdk.untransformed;

import static com.melrevan.up7723.sdk.untransformed.PluginTesting.shows;
import static com.melrevan.up7723.sdk.untransformed.PluginTesting.tap;
import static com.melrevan.up7723.sdk.untransformed.PluginTesting.touch;
import static com.melrevan.up7723.sdk.untransformed.PluginTesting.view;
import static com.melrevan.up7723.sdk.untransformed.PluginTesting.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.MotionEvent;

import com.melrevan.up7723.sdk.untransformed.util.ScreenUtil;
import com.melrevan.up7723.sdk.untransformed.view.CommandDialog;
import com.melrevan.up7723.sdk.untransformed.view.LaunchView;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.stream.Stream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class LaunchViewTest {

    private static final String OPEN = "icon_sdk_untransformed_open.png";

    private HttpServer server;

    private LaunchView launchView;

    @Before
    public void setUp() throws Exception {
        server = PluginTesting.startServer();
        launchView = PluginTesting.startPlugin("1001");
    }

    @After
    public void tearDown() {
        SdkHelper.filePath = null;
        server.stop(0);
    }

    /** Drags the launcher from its corner to (x, y) and lets go. */
    private void dragTo(float x, float y) {
        touch(launchView, MotionEvent.ACTION_DOWN, 10, 10);
        touch(launchView, MotionEvent.ACTION_MOVE, x, y);
        touch(launchView, MotionEvent.ACTION_MOVE, x, y);
        touch(launchView, MotionEvent.ACTION_UP, x, y);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
    }

    @Test
    public void initPutsTheLauncherOnTheWindowWithTheOpenIcon() {
        assertTrue(launchView.isAttachedToWindow());
        assertTrue(shows(launchView.launchImageView, OPEN));
    }

    @Test
    public void tapTogglesTheDialogAndShowTogglesTheFullScreenOne() {
        tap(launchView);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof CommandDialog && dialog.isShowing());
        assertTrue(shows(launchView.launchImageView, "icon_sdk_untransformed_close.png"));
        tap(launchView);
        assertFalse(dialog.isShowing());
        assertTrue(shows(launchView.launchImageView, OPEN));

        launchView.show();
        Dialog fullScreen = launchView.mDialog;
        assertTrue(fullScreen.isShowing());
        launchView.show();
        assertFalse(fullScreen.isShowing());
        assertNull(launchView.mDialog);
    }

    @Test
    public void afterCloseTheLauncherShowsOpenHalfHidesAndTheNextTapOpensAgain() throws Exception {
        tap(launchView);
        Dialog first = launchView.mDialog;
        view(first, "tv_close").performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(launchView.mDialog);
        assertTrue(shows(launchView.launchImageView, OPEN));
        waitUntil(() -> shows(launchView.launchImageView, "icom_sdk_untransformed_hide_left.png"));
        tap(launchView);
        assertNotSame(first, launchView.mDialog);
        assertTrue(launchView.mDialog.isShowing());
    }

    @Test
    public void dragKeepsTheLauncherOnScreenAndReleaseSnapsToTheNearerSide() {
        int height = ScreenUtil.screenHeight(launchView.mActivity);
        touch(launchView, MotionEvent.ACTION_DOWN, 10, 10);
        touch(launchView, MotionEvent.ACTION_MOVE, 200, 10);
        touch(launchView, MotionEvent.ACTION_MOVE, 200, height * 2);
        assertEquals(height * 19 / 20, launchView.wmParams.y);
        touch(launchView, MotionEvent.ACTION_MOVE, 200, -100);
        assertEquals(ScreenUtil.dip2px(5), launchView.wmParams.y);
        touch(launchView, MotionEvent.ACTION_UP, 200, -100);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertEquals(ScreenUtil.screenWidth(launchView.mActivity) - launchView.getWidth(), launchView.wmParams.x);

        dragTo(60, 300);
        assertEquals(0, launchView.wmParams.x);
    }

    @Test
    public void idleLauncherHalfHidesOnItsSideUntilTouchedAndRemoveTakesItOff() throws Exception {
        waitUntil(() -> shows(launchView.launchImageView, "icom_sdk_untransformed_hide_left.png"));
        touch(launchView, MotionEvent.ACTION_DOWN, 10, 10);
        waitUntil(() -> shows(launchView.launchImageView, OPEN));
        dragTo(300, 300);
        waitUntil(() -> shows(launchView.launchImageView, "icom_sdk_untransformed_hide_right.png"));

        Thread loop = launchView.loopThread;
        launchView.remove();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(launchView.isAttachedToWindow());
        loop.join(5000);
        assertFalse(loop.isAlive());
    }

    @Test
    public void imagesComeFromTheArchiveAssetsWhenFilePathIsSetAndItIsClosedAgain() throws Exception {
        Path archive = Files.createTempFile("untransformed", ".apk");
        Files.copy(Path.of("target/untransformed-res.apk"), archive, StandardCopyOption.REPLACE_EXISTING);
        SdkHelper.filePath = archive.toString();
        assertTrue(shows(SdkHelper.init(launchView.mActivity, "1001").launchImageView, OPEN));
        assertFalse(isOpen(archive));
        Files.delete(archive);
    }

    /** Whether this process holds a file descriptor on the file. */
    private static boolean isOpen(Path file) throws IOException {
        try (Stream<Path> descriptors = Files.list(Path.of("/proc/self/fd"))) {
            return descriptors.anyMatch(fd -> {
                try {
                    return Files.readSymbolicLink(fd).equals(file);
                } catch (IOException e) {
                    return false;
                }
            });
        }
    }
}

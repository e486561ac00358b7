/*
 * Draggable floating button added straight to the activity's WindowManager as an application
 * window; tapping it opens or closes a CommandDialog for gameId, dragging moves it, and releasing
 * snaps it to the nearer side. onTouch hands events to actionDown and actionMove, which set isMove
 * and update wmParams, and ACTION_UP then decides between tap and snap. A background loop started
 * in onAttachedToWindow watches isTouch, isShow and mDialog and calls showHidden, which posts an
 * icon change to the UI thread, so an idle icon collapses to a half-hidden image. Calling remove()
 * detaches the view, which ends that loop.
 */
package com.melrevan.up7723.sdk.untransformed.view;

import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.PixelFormat;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.up7723.http.keep.Constant;
import com.melrevan.up7723.sdk.untransformed.util.DisplayUtils;
import com.melrevan.up7723.sdk.untransformed.util.ScreenUtil;

/**
 * Fields shared between the idle loop thread and the UI thread (isShow, isTouch, mDialog,
 * loopThread) are volatile so each side sees the other's writes.
 */
@SuppressLint("ViewConstructor")
public class LaunchView extends RelativeLayout implements View.OnTouchListener {
    public ImageView launchImageView;
    public final Activity mActivity;
    public volatile Dialog mDialog;
    public final PointF downPoint;
    public volatile boolean isShow = true;
    public final WindowManager wm;
    public final WindowManager.LayoutParams wmParams;
    public final float touchSlop;
    /**
     * downX and downY hold the finger's offset inside the view at ACTION_DOWN, so a drag keeps the
     * same point of the icon under the finger.
     */
    public float downX, downY;
    public volatile boolean isTouch;
    public volatile Thread loopThread;
    /**
     * Set only by the post-layout check in the constructor, and used to pick the left and right
     * snap targets.
     */
    public boolean hasNotch;
    public final String gameId;

    public LaunchView(Activity activity, String gameId) {
        super(activity);
        this.mActivity = activity;
        this.gameId = gameId;
        // The image child is built with the default icon before the view is added to the window.
        setLaunchImageView(0);
        touchSlop = ScreenUtil.getScaledTouchSlop(activity);
        downPoint = new PointF();
        setOnTouchListener(this);
        wm = (WindowManager) mActivity.getSystemService(Context.WINDOW_SERVICE);
        // 窗口管理所需 wm
        wmParams = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.TYPE_APPLICATION,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE |
                        WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS |
                        WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
                PixelFormat.RGBA_8888
        );
        // Top-start gravity makes wmParams.x and y offsets from the top-left corner, which the
        // drag and snap math relies on.
        wmParams.gravity = Gravity.TOP | Gravity.START;
        // 初始坐标
        wmParams.x = 0;
        wmParams.y = 500;

        // Adding the view here means onAttachedToWindow follows and starts the idle loop without
        // any further call.
        wm.addView(this, wmParams);

        // 检查刘海屏
        post(new Runnable() {
            @Override
            public void run() {
                // Runs after layout. If the view sits at a positive screen x although wmParams.x
                // is 0, hasNotch is set and the window moves left by the status bar height, e.g. x
                // 0 becomes -72 when that height is 72 px.
                int[] location = new int[2];
                getLocationOnScreen(location);
                int x = location[0];
                if (x > 0) {
                    int marginLeft = -ScreenUtil.getStatusBarHeight(getContext());
                    hasNotch = true;
                    wmParams.x = marginLeft;
                    wm.updateViewLayout(LaunchView.this, wmParams);
                }
            }
        });
    }

    /**
     * 设置启动图片类型
     *
     * @param type 0 默认“启” 1 默认“退” 2 “退-”左隐藏 心 >
     *             3 “退-”右隐藏 > 心
     */
    private void setLaunchImageView(int type) {
        // The child is created and added only on the first call; later calls change only its
        // padding and image.
        if (launchImageView == null) {
            launchImageView = new ImageView(mActivity);
            launchImageView.setScaleType(ImageView.ScaleType.FIT_XY);
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                    DisplayUtils.dp2px(mActivity, 40), DisplayUtils.dp2px(mActivity, 40));
            addView(launchImageView, layoutParams);
        }
        // When Constant.isInOne is true the icon is set GONE on every call.
        if (Constant.isInOne) {
            launchImageView.setVisibility(View.GONE);
        }
        // Types 2 and 3 pad 20dp on one side and 2dp top and bottom inside the fixed 40dp box, so
        // the half-hidden image fills only part of it. Types 0 and 1 reset the padding, and any
        // other type changes nothing.
        if (type == 0) {
            launchImageView.setPadding(0, 0, 0, 0);
            Drawable drawable = DisplayUtils.loadImageFromAsserts(mActivity, "icon_sdk_untransformed_open.png");
            launchImageView.setImageDrawable(drawable);
        } else if (type == 1) {
            launchImageView.setPadding(0, 0, 0, 0);
            Drawable drawable = DisplayUtils.loadImageFromAsserts(mActivity, "icon_sdk_untransformed_close.png");
            launchImageView.setImageDrawable(drawable);
        } else if (type == 2) {
            launchImageView.setPadding(0, DisplayUtils.dp2px(mActivity, 2), DisplayUtils.dp2px(mActivity, 20), DisplayUtils.dp2px(mActivity, 2));
            Drawable drawable = DisplayUtils.loadImageFromAsserts(mActivity, "icom_sdk_untransformed_hide_left.png");
            launchImageView.setImageDrawable(drawable);
        } else if (type == 3) {
            launchImageView.setPadding(DisplayUtils.dp2px(mActivity, 20), DisplayUtils.dp2px(mActivity, 2), 0, DisplayUtils.dp2px(mActivity, 2));
            Drawable drawable = DisplayUtils.loadImageFromAsserts(mActivity, "icom_sdk_untransformed_hide_right.png");
            launchImageView.setImageDrawable(drawable);
        }
    }

    /**
     * Toggles a full-screen dialog without changing the icon, so a second call while a dialog is
     * open dismisses it. The dismiss listener clears mDialog so that a dialog closed by the user
     * lets the next call open a new one.
     */
    public void show() {
        if (mDialog == null) {
            mDialog = new CommandDialog(mActivity, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen, gameId);
            mDialog.show();
            mDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    mDialog = null;
                }
            });
            // Flags on the shown dialog's decor view hide the status and navigation bars, and
            // IMMERSIVE_STICKY lets them return only briefly after a swipe.
            mDialog.getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        } else {
            mDialog.dismiss();
            mDialog = null;
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Any event marks the view as touched, which keeps the idle loop from hiding the icon; in
        // this switch only ACTION_UP clears the flag.
        isTouch = true;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                actionDown(event);
                break;
            case MotionEvent.ACTION_MOVE:
                // The window cannot be dragged while a dialog is open.
                if (mDialog != null) {
                    break;
                }
                actionMove(event);
                break;
            case MotionEvent.ACTION_UP:
                isTouch = false;
                // A release counts as a tap only when no move passed the slop check. A tap opens a
                // dialog and shows the close icon, or closes the open dialog and restores the open
                // icon.
                if (!isMove) {
                    if (mDialog == null) {
                        setLaunchImageView(1);
                        mDialog = new CommandDialog(mActivity, android.R.style.Theme_Holo_Dialog_NoActionBar, gameId);
                        mDialog.show();
                        mDialog.setOnDismissListener(dialog -> {
                            setLaunchImageView(0);
                            mDialog = null;
                        });
                    } else {
                        setLaunchImageView(0);
                        mDialog.dismiss();
                        mDialog = null;
                    }
                } else {
                    // 松手后吸附到最近的屏幕边缘
                    ValueAnimator animator;
                    // Worked case with screen width 1080 and view width 120: a release at x 300
                    // animates to 0 and one at x 700 animates to 960. In landscape without a notch
                    // the right target is 1080.
                    int rightX = ScreenUtil.screenWidth(mActivity) - getWidth();
                    if (!hasNotch && ScreenUtil.isLandscape(mActivity)) {
                        rightX = ScreenUtil.screenWidth(mActivity);
                    }
                    if (ScreenUtil.screenWidth(mActivity) / 2 > wmParams.x) {
                        int leftX = 0;
                        // With a notch in landscape, the left target is the same negative offset
                        // the constructor applied.
                        if (ScreenUtil.isLandscape(mActivity) && hasNotch) {
                            leftX = -ScreenUtil.getStatusBarHeight(getContext());
                        }
                        animator = ValueAnimator.ofFloat(wmParams.x, leftX).setDuration(250);
                    } else {
                        animator = ValueAnimator.ofFloat(wmParams.x, rightX).setDuration(250);
                    }
                    animator.addUpdateListener(animation -> {
                        // Each animation frame rounds the float to the integer window x and lays
                        // out the window again, over 250 ms.
                        wmParams.x = Math.round((float) animation.getAnimatedValue());
                        wm.updateViewLayout(LaunchView.this, wmParams);
                    });
                    animator.start();
                }
                break;
        }
        // Returning true consumes every event, so the whole gesture reaches this listener.
        return true;
    }

    // 移动逻辑所需成员变量
    public boolean isMove;

    public void actionDown(MotionEvent event) {
        downPoint.x = event.getRawX();
        downPoint.y = event.getRawY();
        downX = Math.abs(event.getX());
        downY = Math.abs(event.getY());
        // Each gesture starts as a possible tap.
        isMove = false;
    }

    public void actionMove(MotionEvent event) {
        // Early moves only measure distance. Once the finger is half of touchSlop from downPoint
        // (8 px for a slop of 16), isMove turns on and later moves drag the window.
        if (isMove) {
            wmParams.x = (int) (event.getRawX() - downX);
            // Outside portrait, x is moved a further 20dp left. y is always raised 20dp and then
            // clamped between 5dp and 19/20 of the screen height, e.g. 1900 on a 2000 px screen.
            if (!ScreenUtil.isPortrait()) {
                wmParams.x = wmParams.x - ScreenUtil.dip2px(20.f);
            }
            wmParams.y = (int) (event.getRawY() - downY - ScreenUtil.dip2px(20.f));
            if (wmParams.y < ScreenUtil.dip2px(5.f)) {
                wmParams.y = (ScreenUtil.dip2px(5.f));
            }
            if (wmParams.y > (ScreenUtil.screenHeight(mActivity) * 19 / 20)) {
                wmParams.y = (ScreenUtil.screenHeight(mActivity) * 19 / 20);
            }
            wm.updateViewLayout(LaunchView.this, wmParams);
        } else {
            PointF movePoint = new PointF(event.getRawX(), event.getRawY());
            float distance = ScreenUtil.distance(downPoint, movePoint);
            if (distance < touchSlop / 2) {
                isMove = false;
            } else {
                isMove = true;
            }
        }
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Loop: while touched, restore the full icon; when shown and idle, wait 1500 ms and hide
        // only if still untouched and no dialog is open. It ends once the view is detached.
        loopThread = new Thread(() -> {
            // The loop runs only while loopThread still points at this thread, so nulling it on
            // detach, or replacing it on a new attach, ends the old loop after its current pass.
            while (loopThread == Thread.currentThread()) {
                if (isTouch) {
                    if (!isShow) {
                        showHidden(true);
                    }
                } else {
                    if (isShow) {
                        try {
                            //noinspection BusyWait
                            Thread.sleep(1500);
                        } catch (InterruptedException ignored) {
                        }
                        if (!isTouch && mDialog == null) {
                            showHidden(false);
                        }
                    }
                }
            }
        });
        loopThread.start();
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        loopThread = null;
    }

    public final void showHidden(boolean isShow) {
        // isShow changes at once on the calling loop thread so the loop stops triggering again,
        // while the icon swap is posted to the UI thread.
        this.isShow = isShow;
        post(() -> {
            // 按所在的一侧切换显示或半隐藏的图标
            // Same side test as snapping: left half uses type 2, right half type 3.
            if (ScreenUtil.screenWidth(mActivity) / 2 > wmParams.x) {
                if (isShow) {
                    setLaunchImageView(0);
                } else {
                    setLaunchImageView(2);
                }
            } else {
                if (isShow) {
                    setLaunchImageView(0);
                } else {
                    setLaunchImageView(3);
                }
            }
        });
    }

    /**
     * 移除view
     */
    public void remove() {
        // Removing the view from the window detaches it, and that ends the idle loop.
        wm.removeView(this);
    }
}

// Stand-in for the SlidingMenu library (no registry serves it): a FrameLayout overlay on the
// activity's decor view that holds a left and a right menu, shown and hidden without animation.
// Sliding by touch is not rebuilt: the mode, touch mode, shadow width and fade degree are only
// stored. While closed both menu containers are GONE, so the overlay does not block the content.
package com.jeremyfeinstein.slidingmenu.lib;

import android.app.Activity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SlidingMenu extends FrameLayout {

    public static final int SLIDING_WINDOW = 0;
    public static final int LEFT_RIGHT = 2;
    public static final int TOUCHMODE_NONE = 2;

    public interface OnOpenListener {
        void onOpen();
    }

    private final FrameLayout leftContainer;
    private final FrameLayout rightContainer;
    private View menu;
    private View secondaryMenu;
    private OnOpenListener openListener;
    private OnOpenListener secondaryOpenListener;
    private int mode = LEFT_RIGHT;
    private int touchModeAbove;
    private int shadowWidth;
    private float fadeDegree;
    private int behindOffset;

    public SlidingMenu(Activity activity) {
        super(activity);
        setClickable(false);
        leftContainer = createContainer(Gravity.START);
        rightContainer = createContainer(Gravity.END);
        addView(leftContainer);
        addView(rightContainer);
        applyMenuWidth();
    }

    private FrameLayout createContainer(int gravity) {
        FrameLayout container = new FrameLayout(getContext());
        container.setLayoutParams(new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, gravity));
        // An open menu takes the touches that land on it instead of passing them to the content.
        container.setClickable(true);
        container.setVisibility(View.GONE);
        return container;
    }

    private void applyMenuWidth() {
        int width = getResources().getDisplayMetrics().widthPixels - behindOffset;
        if (width < 0) {
            width = 0;
        }
        setContainerWidth(leftContainer, width);
        setContainerWidth(rightContainer, width);
    }

    private static void setContainerWidth(FrameLayout container, int width) {
        ViewGroup.LayoutParams params = container.getLayoutParams();
        params.width = width;
        container.setLayoutParams(params);
    }

    private static void putInContainer(FrameLayout container, View view) {
        container.removeAllViews();
        if (view == null) {
            return;
        }
        if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        container.addView(view, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void setMenu(View view) {
        menu = view;
        putInContainer(leftContainer, view);
    }

    public void setMenu(int layoutRes) {
        setMenu(LayoutInflater.from(getContext()).inflate(layoutRes, leftContainer, false));
    }

    public void setSecondaryMenu(int layoutRes) {
        secondaryMenu = LayoutInflater.from(getContext()).inflate(layoutRes, rightContainer, false);
        putInContainer(rightContainer, secondaryMenu);
    }

    public View getMenu() {
        return menu;
    }

    public View getSecondaryMenu() {
        return secondaryMenu;
    }

    /**
     * The slideStyle is ignored here, and a menu that is already attached is moved rather than
     * refused; the library throws on a second attach and moves the window's content into the menu.
     */
    public void attachToActivity(Activity activity, int slideStyle) {
        if (getParent() instanceof ViewGroup) {
            ((ViewGroup) getParent()).removeView(this);
        }
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        decor.addView(this, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void setOnOpenListener(OnOpenListener listener) {
        openListener = listener;
    }

    public void setSecondaryOnOpenListner(OnOpenListener listener) {
        secondaryOpenListener = listener;
    }

    public void toggle() {
        if (isMenuShowing()) {
            showContent();
            return;
        }
        rightContainer.setVisibility(View.GONE);
        leftContainer.setVisibility(View.VISIBLE);
        if (openListener != null) {
            openListener.onOpen();
        }
    }

    public void showSecondaryMenu() {
        leftContainer.setVisibility(View.GONE);
        rightContainer.setVisibility(View.VISIBLE);
        if (secondaryOpenListener != null) {
            secondaryOpenListener.onOpen();
        }
    }

    public void showContent() {
        leftContainer.setVisibility(View.GONE);
        rightContainer.setVisibility(View.GONE);
    }

    public boolean isMenuShowing() {
        return leftContainer.getVisibility() == View.VISIBLE
                || rightContainer.getVisibility() == View.VISIBLE;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public void setTouchModeAbove(int touchMode) {
        touchModeAbove = touchMode;
    }

    public void setShadowWidth(int width) {
        shadowWidth = width;
    }

    public void setFadeDegree(float degree) {
        fadeDegree = degree;
    }

    public void setBehindOffset(int offset) {
        behindOffset = offset;
        applyMenuWidth();
    }
}

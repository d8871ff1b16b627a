// Stand-in for the AHBottomNavigation library (com.aurelhubert:ahbottomnavigation), written from the
// app's calls: a horizontal bar of tabs with titles, icons and count badges.
package com.aurelhubert.ahbottomnavigation;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.aurelhubert.ahbottomnavigation.notification.AHNotification;
import com.aurelhubert.ahbottomnavigation.notification.AHNotificationHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Child i is tab i: a vertical LinearLayout holding the icon (ImageView, child 0), the title
 * (TextView, child 1) and the badge (TextView, child 2).
 */
public class AHBottomNavigation extends LinearLayout {

    public enum TitleState { SHOW_WHEN_ACTIVE, ALWAYS_SHOW, ALWAYS_HIDE }

    public interface OnTabSelectedListener {
        boolean onTabSelected(int position, boolean wasSelected);
    }

    /** Badge background used while a notification has no colour of its own. */
    public static final int DEFAULT_NOTIFICATION_COLOR = 0xFFF63D2B;

    public final List<AHBottomNavigationItem> items = new ArrayList<>();
    public final List<AHNotification> notifications = new ArrayList<>();
    public int currentItem = 0;
    public boolean forceTint = false;
    public int defaultBackgroundColor = Color.WHITE;
    public int accentColor = 0xFF3F51B5;
    public int inactiveColor = 0xFF747474;
    public TitleState titleState = TitleState.SHOW_WHEN_ACTIVE;
    public OnTabSelectedListener tabSelectedListener;

    public AHBottomNavigation(Context context) {
        super(context);
        init();
    }

    public AHBottomNavigation(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setOrientation(HORIZONTAL);
        setBackgroundColor(defaultBackgroundColor);
    }

    public void addItems(List<AHBottomNavigationItem> newItems) {
        for (AHBottomNavigationItem item : newItems) {
            items.add(item);
            notifications.add(new AHNotification(0, 0));
            addView(createTab(items.size() - 1));
        }
        refresh();
    }

    /**
     * Without a listener the tab is only selected; with one it is handled like a tap.
     */
    public void setCurrentItem(int position) {
        selectTab(position);
    }

    public void setForceTint(boolean forceTint) {
        this.forceTint = forceTint;
        refresh();
    }

    public void setDefaultBackgroundColor(int color) {
        defaultBackgroundColor = color;
        setBackgroundColor(color);
    }

    public void setAccentColor(int color) {
        accentColor = color;
        refresh();
    }

    public void setInactiveColor(int color) {
        inactiveColor = color;
        refresh();
    }

    public void setOnTabSelectedListener(OnTabSelectedListener listener) {
        tabSelectedListener = listener;
    }

    public void setTitleState(TitleState titleState) {
        this.titleState = titleState;
        refresh();
    }

    /**
     * A count of 0 hides the tab's badge.
     */
    public void setNotification(int count, int position) {
        // An out-of-range position is silently ignored in this stub, while AHBottomNavigation
        // throws an IndexOutOfBoundsException.
        if (position < 0 || position >= items.size()) {
            return;
        }
        notifications.set(position, new AHNotification(count, 0));
        refreshBadge(position);
    }

    private void selectTab(int position) {
        if (position < 0 || position >= items.size()) {
            return;
        }
        boolean wasSelected = position == currentItem;
        if (tabSelectedListener != null) {
            // The listener's boolean answer is ignored here, so the tab is always selected. In
            // AHBottomNavigation, an answer of false keeps the old selection.
            tabSelectedListener.onTabSelected(position, wasSelected);
        }
        currentItem = position;
        refresh();
    }

    private View createTab(final int position) {
        Context context = getContext();
        AHBottomNavigationItem item = items.get(position);

        LinearLayout tab = new LinearLayout(context);
        tab.setOrientation(VERTICAL);
        tab.setGravity(Gravity.CENTER);
        tab.setLayoutParams(new LayoutParams(0, LayoutParams.MATCH_PARENT, 1f));
        tab.setOnClickListener(v -> selectTab(position));

        ImageView icon = new ImageView(context);
        int iconSize = dp(24);
        icon.setLayoutParams(new LayoutParams(iconSize, iconSize));
        icon.setImageDrawable(item.getDrawable(context));
        tab.addView(icon);

        TextView title = new TextView(context);
        title.setText(item.getTitle(context));
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        title.setGravity(Gravity.CENTER);
        tab.addView(title);

        TextView badge = new TextView(context);
        badge.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
        badge.setTextColor(Color.WHITE);
        badge.setGravity(Gravity.CENTER);
        badge.setPadding(dp(4), 0, dp(4), 0);
        badge.setVisibility(GONE);
        tab.addView(badge);
        return tab;
    }

    private void refresh() {
        for (int i = 0; i < getChildCount() && i < items.size(); i++) {
            LinearLayout tab = (LinearLayout) getChildAt(i);
            boolean selected = i == currentItem;
            int color = selected ? accentColor : inactiveColor;

            ImageView icon = (ImageView) tab.getChildAt(0);
            if (forceTint) {
                icon.setColorFilter(color);
            } else {
                icon.clearColorFilter();
            }

            TextView title = (TextView) tab.getChildAt(1);
            title.setTextColor(color);
            boolean showTitle = titleState == TitleState.ALWAYS_SHOW
                    || (titleState == TitleState.SHOW_WHEN_ACTIVE && selected);
            title.setVisibility(showTitle ? VISIBLE : GONE);
            tab.setSelected(selected);
        }
    }

    private void refreshBadge(int position) {
        if (position >= getChildCount()) {
            return;
        }
        AHNotification notification = notifications.get(position);
        int color = AHNotificationHelper.getBackgroundColor(notification, DEFAULT_NOTIFICATION_COLOR);
        int count = AHNotificationHelper.getCount(notification, 0);

        TextView badge = (TextView) ((LinearLayout) getChildAt(position)).getChildAt(2);
        GradientDrawable background = new GradientDrawable();
        background.setShape(GradientDrawable.RECTANGLE);
        background.setCornerRadius(dp(8));
        background.setColor(color);
        badge.setBackground(background);
        badge.setText(String.valueOf(count));
        badge.setVisibility(count > 0 ? VISIBLE : GONE);
    }

    private int dp(int value) {
        return Math.round(value * getResources().getDisplayMetrics().density);
    }
}

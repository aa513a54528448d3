// Stand-in for the recyclerview-swipe library (its served build needs the old support library).
package com.yanzhenjie.recyclerview.swipe;

/** Told which menu item of which row was clicked. */
public interface SwipeMenuItemClickListener {
    void onItemClick(SwipeMenuBridge menuBridge);
}

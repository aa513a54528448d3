// Stand-in for the recyclerview-swipe library (its served build needs the old support library).
package com.yanzhenjie.recyclerview.swipe;

/** Fills the left and right menus of a row of the given view type. */
public interface SwipeMenuCreator {
    void onCreateMenu(SwipeMenu leftMenu, SwipeMenu rightMenu, int viewType);
}

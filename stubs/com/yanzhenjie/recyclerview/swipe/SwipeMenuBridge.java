// Stand-in for the recyclerview-swipe library (its served build needs the old support library).
package com.yanzhenjie.recyclerview.swipe;

import android.widget.HorizontalScrollView;

/** A click on one menu item: its side, its index in that menu and the row's adapter position. */
public class SwipeMenuBridge {
    final HorizontalScrollView row;
    final int direction;
    final int position;
    final int adapterPosition;

    SwipeMenuBridge(HorizontalScrollView row, int direction, int position, int adapterPosition) {
        this.row = row;
        this.direction = direction;
        this.position = position;
        this.adapterPosition = adapterPosition;
    }

    /** Scrolls the row back so that only its content shows. */
    public void closeMenu() {
        row.scrollTo(0, 0);
    }

    /** SwipeMenuRecyclerView.LEFT_DIRECTION or RIGHT_DIRECTION. */
    public int getDirection() {
        return direction;
    }

    public int getPosition() {
        return position;
    }

    public int getAdapterPosition() {
        return adapterPosition;
    }
}

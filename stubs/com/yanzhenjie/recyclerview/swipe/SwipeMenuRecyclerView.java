// Stand-in for the recyclerview-swipe library (its served build needs the old support library).
// Each row is put in a horizontal scroll view with the right menu's buttons after the row's own
// view, so swiping the row to the left shows them; left menus are not shown.
package com.yanzhenjie.recyclerview.swipe;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

public class SwipeMenuRecyclerView extends RecyclerView {
    public static final int LEFT_DIRECTION = 1;
    public static final int RIGHT_DIRECTION = -1;

    SwipeMenuCreator menuCreator;
    SwipeMenuItemClickListener menuItemClickListener;

    public SwipeMenuRecyclerView(Context context) {
        super(context);
    }

    public SwipeMenuRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setSwipeMenuCreator(SwipeMenuCreator creator) {
        this.menuCreator = creator;
    }

    public void setSwipeMenuItemClickListener(SwipeMenuItemClickListener listener) {
        this.menuItemClickListener = listener;
    }

    @Override
    public void setAdapter(Adapter adapter) {
        super.setAdapter(adapter == null ? null : new MenuAdapter(adapter));
    }

    /** A row whose own view is exactly as wide as the row, so the menu lies beyond its right edge. */
    static class Row extends HorizontalScrollView {
        final LinearLayout content;

        /**
         * A plain horizontal scroll stops wherever the swipe leaves it, so a row can rest half
         * open, while the library's swipe layout always settles its menu fully open or fully shut.
         */
        Row(Context context) {
            super(context);
            setHorizontalScrollBarEnabled(false);
            content = new LinearLayout(context);
            addView(content, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            content.getChildAt(0).getLayoutParams().width = MeasureSpec.getSize(widthMeasureSpec);
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    static class MenuHolder extends ViewHolder {
        final ViewHolder inner;

        MenuHolder(Row row, ViewHolder inner) {
            super(row);
            this.inner = inner;
        }
    }

    /** Wraps the given adapter's rows; changes of the given adapter are passed on. */
    class MenuAdapter extends Adapter<MenuHolder> {
        final Adapter inner;

        MenuAdapter(Adapter inner) {
            this.inner = inner;
            inner.registerAdapterDataObserver(new AdapterDataObserver() {
                @Override
                public void onChanged() {
                    notifyDataSetChanged();
                }

                @Override
                public void onItemRangeChanged(int start, int count) {
                    notifyItemRangeChanged(start, count);
                }

                @Override
                public void onItemRangeInserted(int start, int count) {
                    notifyItemRangeInserted(start, count);
                }

                @Override
                public void onItemRangeRemoved(int start, int count) {
                    notifyItemRangeRemoved(start, count);
                }
            });
        }

        @NonNull
        @Override
        public MenuHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            ViewHolder inner = this.inner.onCreateViewHolder(parent, viewType);
            Row row = new Row(parent.getContext());
            row.setLayoutParams(new RecyclerView.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            row.content.addView(inner.itemView, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT));
            final MenuHolder holder = new MenuHolder(row, inner);
            SwipeMenu leftMenu = new SwipeMenu();
            SwipeMenu rightMenu = new SwipeMenu();
            if (menuCreator != null) {
                menuCreator.onCreateMenu(leftMenu, rightMenu, viewType);
            }
            for (int i = 0; i < rightMenu.items.size(); i++) {
                SwipeMenuItem item = rightMenu.items.get(i);
                TextView button = new TextView(parent.getContext());
                button.setText(item.text);
                button.setTextColor(item.textColor);
                button.setTextSize(TypedValue.COMPLEX_UNIT_SP, item.textSize);
                button.setBackgroundColor(item.backgroundColor);
                button.setGravity(android.view.Gravity.CENTER);
                final int menuPosition = i;
                button.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (menuItemClickListener != null) {
                            menuItemClickListener.onItemClick(new SwipeMenuBridge((Row) holder.itemView,
                                    RIGHT_DIRECTION, menuPosition, holder.getAdapterPosition()));
                        }
                    }
                });
                row.content.addView(button, new LinearLayout.LayoutParams(item.width, item.height));
            }
            return holder;
        }

        @SuppressWarnings("unchecked")
        @Override
        public void onBindViewHolder(@NonNull MenuHolder holder, int position) {
            holder.itemView.scrollTo(0, 0);
            inner.onBindViewHolder(holder.inner, position);
        }

        @Override
        public int getItemViewType(int position) {
            return inner.getItemViewType(position);
        }

        @Override
        public int getItemCount() {
            return inner.getItemCount();
        }
    }
}

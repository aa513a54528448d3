/*
 * A settings row made of a title, a value, an icon and an underline, inflated from its own layout
 * into this FrameLayout. Title and value can be set from XML attributes or from code. Each tap on
 * the icon flips a stored open or closed flag and reports it to an OnOpenListener.
 */
package melsatro.co.uk.infinivocgm.main_fragments;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import app.ui.actions.ThemeAttributes;

import com.infinovo.android.R;

public class SettingsItemView extends FrameLayout {

    public TextView titleView;
    public TextView valueView;
    public View underlineView;
    public ImageView iconView;

    public boolean toggled;

    public SettingsItemView(Context context, AttributeSet attrs) {
        super(context, attrs);

        FrameLayout.inflate(getContext(), R.layout.settings_item_layout, this);
        titleView = findViewById(R.id.settings_item_title);
        valueView = findViewById(R.id.settings_item_value);
        iconView = findViewById(R.id.settings_item_image);
        underlineView = findViewById(R.id.settings_item_underline);

        if (attrs != null) {
            // Index 0 of ThemeAttributes.attrIds is read as the title and index 1 as the value, so
            // reordering that array would swap the two texts. The finally block makes sure the
            // TypedArray is recycled even if setting the text throws.
            TypedArray styledAttrs
                    = getContext().getTheme().obtainStyledAttributes(attrs, ThemeAttributes.attrIds, 0, 0);
            try {
                titleView.setText(styledAttrs.getString(0));
                valueView.setText(styledAttrs.getString(1));
            } finally {
                styledAttrs.recycle();
            }
        }
    }

    public void setTitleText(String title) {
        titleView.setText(title);
    }

    public void setValueText(String value) {
        valueView.setText(value);
    }

    public void setOnOpenListener(OnOpenListener listener) {
        // Only the icon reacts to taps. Registering a new listener replaces the previous one but
        // keeps the current toggled value.
        iconView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag is flipped before the listener runs, so the first tap reports true, the
                // next tap false, and so on.
                listener.onOpen((toggled = !toggled), SettingsItemView.this);
            }
        });
    }

    public interface OnOpenListener {
        void onOpen(boolean opened, SettingsItemView instance);
    }
}

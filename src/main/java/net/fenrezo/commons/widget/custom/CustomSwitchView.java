/*
 * Row with a label on the left and a toggle on the right, inflated from a fixed layout. It is
 * built either in code from a label, an initial state and a background resource, or from XML
 * attributes. Both paths keep the background drawable as it was after setup and attach a touch
 * listener that puts it back on every event except the initial press, without consuming the touch.
 * setChecked and setOnCheckedChangeListener forward to the inner toggle.
 */
package net.fenrezo.commons.widget.custom;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import net.fenrezo.commons.R;

//左侧文字+右侧开关的布局
public class CustomSwitchView extends RelativeLayout {
    private TextView switchView;
    private ToggleButton toggleButton;
    private Drawable bg;
    private View view;

    /**
     * background must be a valid resource id here, since this path has no -1 check.
     */
    public CustomSwitchView(Context context, String info, boolean isSelected, int background) {
        super(context);
        view = LayoutInflater.from(context).inflate(R.layout.custom_switchview, this, true);
        view.setBackgroundResource(background);
        switchView = (TextView) view.findViewById(R.id.switch_textview);
        toggleButton = (ToggleButton) view.findViewById(R.id.switch_toggle);

        switchView.setText(info);
        // Runs before any listener can be registered, so the initial state notifies no one.
        setChecked(isSelected);

        // Captured after the background is set, so the touch listener restores this drawable.
        bg = view.getBackground();
        view.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning false leaves the event to normal handling; on move, up or cancel the
                // saved drawable is reapplied.
                if (event.getAction() != MotionEvent.ACTION_DOWN) {
                    view.setBackgroundDrawable(bg);
                }
                return false;
            }
        });

    }

    public void setOnCheckedChangeListener(CompoundButton.OnCheckedChangeListener onCheckedChangeListener) {
        toggleButton.setOnCheckedChangeListener(onCheckedChangeListener);
    }

    public CustomSwitchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        view = LayoutInflater.from(context).inflate(R.layout.custom_switchview, this, true);
        switchView = (TextView) view.findViewById(R.id.switch_textview);
        toggleButton = (ToggleButton) view.findViewById(R.id.switch_toggle);
        TypedArray t = context.obtainStyledAttributes(attrs, R.styleable.CustomSwitchView);
        String infotext;
        boolean isSelected;
        int background;
        if (t != null) {
            infotext = t.getString(R.styleable.CustomSwitchView_switch_name);
            isSelected = t.getBoolean(R.styleable.CustomSwitchView_switch_selected, false);
            // -1 marks a missing background attribute, in which case the layout's own background
            // is kept.
            background = t.getResourceId(R.styleable.CustomSwitchView_switch_bg, -1);
            if (background != -1) {
                view.setBackgroundResource(background);
            }
            // An empty name keeps whatever text the layout sets.
            if (!TextUtils.isEmpty(infotext)) {
                switchView.setText(infotext);
            }
            setChecked(isSelected);
        }
        bg = view.getBackground();
        view.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() != MotionEvent.ACTION_DOWN) {
                    view.setBackgroundDrawable(bg);
                }
                return false;
            }
        });
        if (t != null) {
            t.recycle();
        }
    }

    /**
     * If the state changes, this fires any listener registered through setOnCheckedChangeListener.
     */
    public void setChecked(boolean isSelected) {
        toggleButton.setChecked(isSelected);
    }

}

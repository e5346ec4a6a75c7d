/*
 * Inflates the home_tab layout and treats each direct child as a tab. A tap marks that child
 * selected, clears the others and reports its position to the Listener.
 */
package cn.prisator.baby.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import cn.prisator.baby.R;

public class HomeTabView extends LinearLayout {
    private Listener listener;

    public HomeTabView(Context context) {
        super(context);
        init();
    }

    public HomeTabView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        inflate(getContext(), R.layout.home_tab, this);
        setOnClickListener();
    }

    /**
     * Wires each direct child present right after inflation, so children added later get no tab
     * listener.
     */
    private void setOnClickListener() {
        for (int i = 0; i < getChildCount(); i++) {
            View view = getChildAt(i);
            view.setOnClickListener(onTabClickListener);
        }
    }

    private OnClickListener onTabClickListener = new OnClickListener() {
        @Override
        public void onClick(View view) {
            int index = indexOfChild(view);
            // The selection changes before the listener runs, so the listener sees the new state.
            selectTab(index);
            if (listener != null) listener.onTabClick(index);
        }
    };

    /**
     * Selecting from code does not notify the listener. An index at or past the child count just
     * clears every tab.
     */
    public void selectTab(int index) {
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setSelected(false);
        }
        if (index < getChildCount()) getChildAt(index).setSelected(true);
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public interface Listener {
        void onTabClick(int index);
    }
}

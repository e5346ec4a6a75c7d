/*
 * A single-choice picker over six child views from the select_role layout. A tap or setRole clears
 * all six, marks the chosen one selected, remembers it and reports its Role to the Listener.
 * getRole reads that Role only when the chosen view is a RoleView.
 */
package cn.prisator.baby.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;

import cn.prisator.baby.R;
import cn.prisator.baby.model.Role;

public class SelectRoleView extends ConstraintLayout {
    private Listener listener;

    private View father;
    private View grandma;
    private View mother;
    private View grandpa;
    private View grandfather;
    private View grandmother;

    /**
     * The last view marked selected, which is null until the first selection.
     */
    private View selectedView;

    public SelectRoleView(Context context) {
        super(context);
        init();
    }

    public SelectRoleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        inflate(getContext(), R.layout.select_role, this);
        setOnClickListeners();
    }

    private void setOnClickListeners() {
        father = findViewById(R.id.father);
        father.setOnClickListener(onRoleClickListener);
        grandma = findViewById(R.id.grandma);
        grandma.setOnClickListener(onRoleClickListener);
        mother = findViewById(R.id.mother);
        mother.setOnClickListener(onRoleClickListener);
        grandpa = findViewById(R.id.grandpa);
        grandpa.setOnClickListener(onRoleClickListener);
        grandfather = findViewById(R.id.grandfather);
        grandfather.setOnClickListener(onRoleClickListener);
        grandmother = findViewById(R.id.grandmother);
        grandmother.setOnClickListener(onRoleClickListener);
    }

    private OnClickListener onRoleClickListener = this::selectView;

    /**
     * Every child is cleared first, so at most one stays selected. An id outside the six leaves
     * all of them cleared and returns without updating selectedView or notifying the listener.
     */
    private void selectView(View view) {
        father.setSelected(false);
        grandma.setSelected(false);
        mother.setSelected(false);
        grandpa.setSelected(false);
        grandfather.setSelected(false);
        grandmother.setSelected(false);
        switch (view.getId()) {
            case R.id.father:
            case R.id.grandma:
            case R.id.mother:
            case R.id.grandpa:
            case R.id.grandfather:
            case R.id.grandmother:
                view.setSelected(true);
                selectedView = view;
                notifyListener();
                break;
            default:
                return;
        }
    }

    private void notifyListener() {
        if (listener == null) return;
        listener.onRoleSelected(getRole());
    }

    /**
     * Looks the view up by tag, not id, so the layout's tags must match the strings passed here,
     * and an unknown tag changes nothing. A match goes through selectView and so also notifies the
     * listener.
     */
    public void setRole(String role) {
        View view = findViewWithTag(role);
        if (view != null) {
            selectView(view);
        }
    }

    public Role getRole() {
        // Returns null when nothing is selected or when the selected view is not a RoleView.
        if (selectedView instanceof RoleView) return ((RoleView) selectedView).getRole();
        return null;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public interface Listener {
        void onRoleSelected(Role role);
    }
}

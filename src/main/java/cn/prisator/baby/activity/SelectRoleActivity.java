/*
 * Lets the user pick one family role from a three-column grid and enter a nickname, then either
 * returns both to the caller or opens the login screen with the chosen role. onCreate reads the
 * intent and clears the shared role flags before inflating the layout, then builds the grid and
 * text watcher, wires the confirm button, and finally preselects the stored user's role. The
 * choice lives both in mRole and in each Role constant's isSelected flag, which RoleAdapter reads
 * when drawing a cell. The confirm button is enabled by a role click, or by typing once a role is
 * chosen.
 */
package cn.prisator.baby.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.prisator.baby.R;
import cn.prisator.baby.adapter.RoleAdapter;
import cn.prisator.baby.manager.LoginManager;
import cn.prisator.baby.model.LocalUser;
import cn.prisator.baby.model.Role;
import cn.prisator.baby.util.GDLog;
import cn.prisator.baby.util.StatusBarUtil;

import java.util.ArrayList;
import java.util.List;

public class SelectRoleActivity extends BaseActivty {

    /**
     * Intent extra keys; FROM holds a mode string, where any value other than "add" swaps the
     * labels to the edit-user texts.
     */
    private static final String FROM = "from";
    private static final String START_FOR_RESULT = "startForResult";
    private RecyclerView selectRoleView;
    private RoleAdapter roleAdapter;
    private Role mRole;
    private List<Role> roles = new ArrayList<>();
    private View okBtn;
    private boolean isStartForResult;
    private EditText nickName;
    private LocalUser localUser;
    private String from;

    /**
     * Opens this screen in result mode; on confirm the caller gets RESULT_OK with extras "role"
     * (the role code) and "nikeName" (the typed text).
     */
    public static void startForResult(Activity activity, int requestCode, String from) {
        Intent intent = new Intent(activity, SelectRoleActivity.class);
        intent.putExtra(START_FOR_RESULT, true);
        intent.putExtra(FROM, from);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initData must run first because findViews hands the filled roles list to the adapter and
        // reads from.
        initData();
        setContentView(R.layout.activity_select_role);
        findViews();
        setOnClickListeners();
        // Runs last because preselection needs roleAdapter, which findViews creates.
        initView();
    }

    private void initData() {
        roles = new ArrayList<>();
        isStartForResult = getIntent().getBooleanExtra(START_FOR_RESULT, false);
        from = getIntent().getStringExtra(FROM);
        localUser = LoginManager.getInstance().getLocalUser();
        // The flags live on the shared constants, so a new screen starts with none left over.
        for (Role role : Role.values()) {
            role.isSelected = false;
        }
        // The order of these adds sets the grid order; six roles at three per row give two rows.
        roles.add(Role.FATHER);
        roles.add(Role.MOTHER);
        roles.add(Role.GRANDMA);
        roles.add(Role.GRANDPA);
        roles.add(Role.GRANDFATHER);
        roles.add(Role.GRANDMOTHER);
    }

    private void findViews() {
        selectRoleView = findViewById(R.id.select_role_view);
        selectRoleView.setLayoutManager(new GridLayoutManager(this, 3));
        selectRoleView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent,
                                       @NonNull RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                // Each cell gets only a right and a bottom gap, converted from dimension resources
                // to whole pixels.
                outRect.right = (int) getResources().getDimension(R.dimen.x50);
                outRect.bottom = (int) getResources().getDimension(R.dimen.y20);
            }
        });
        roleAdapter = new RoleAdapter(R.layout.role, roles);
        roleAdapter.setOnItemClickListener((adapter, view, position) -> {
            Role item = (Role) adapter.getItem(position);
            // Tapping the role that is already selected changes nothing.
            if (mRole == item) {
                return;
            }
            if (mRole != null) {
                mRole.isSelected = false;
                // A full refresh redraws the previously selected cell, since its position is not
                // kept.
                adapter.notifyDataSetChanged();
            }
            item.isSelected = true;
            mRole = item;
            adapter.notifyItemChanged(position);
            // Enabled here whatever the nickname holds; an empty nickname is caught later, in the
            // click handler, and only in result mode.
            okBtn.setEnabled(true);
        });
        selectRoleView.setAdapter(roleAdapter);

        okBtn = findViewById(R.id.ok);

        nickName = findViewById(R.id.nickName);

        nickName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Typing enables the button only after a role is chosen, while clearing the text
                // disables it even if a role is chosen.
                if (s.length() > 0) {
                    if (mRole != null) {
                        okBtn.setEnabled(true);
                    }
                } else {
                    okBtn.setEnabled(false);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        if (!from.equals("add")) {
            TextView tv0 = findViewById(R.id.tv0);
            TextView hint = findViewById(R.id.hint);
            TextView roleHint = findViewById(R.id.role_hint);
            tv0.setText(getString(R.string.modify_user_properties));
            hint.setText(getString(R.string.user_nickname));
            nickName.setHint(getString(R.string.user_nickname_hint));
            roleHint.setText(getString(R.string.select_picture));
        }
        Toolbar toolbar = findViewById(R.id.toolBar);
        StatusBarUtil.darkMode(this);
        StatusBarUtil.setPaddingSmart(this, toolbar);
    }

    private void initView() {
        // Marks the role whose code equals the stored user's role; if none matches, mRole stays
        // null and nothing is redrawn.
        if (localUser != null) {
            GDLog.e("getRole=" + localUser.getRole());
            boolean find = false;
            for (Role role : roles) {
                if (role.code.equals(localUser.getRole())) {
                    role.isSelected = true;
                    find = true;
                    mRole = role;
                    break;
                }
            }
            if (find) {
                roleAdapter.notifyDataSetChanged();
            }
        }
    }

    private void setOnClickListeners() {
        okBtn.setOnClickListener(v -> {
            if (isStartForResult) {
                // Only result mode checks the nickname; the other path passes just the role to the
                // login screen.
                String editable = nickName.getText().toString();
                if (TextUtils.isEmpty(editable)) {
                    Toast.makeText(v.getContext(), getString(R.string.nickname_not_empty), Toast.LENGTH_SHORT).show();
                    return;
                }
                Intent intent = new Intent();
                intent.putExtra("role", mRole.code);
                intent.putExtra("nikeName", editable);
                setResult(RESULT_OK, intent);
            } else {
                LoginActivity.start(v.getContext(), mRole);
            }
            // Both paths close this screen, so a result is set before finishing.
            finish();
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Any touch that no child view consumes closes the screen without calling setResult.
        finish();
        return super.onTouchEvent(event);
    }
}

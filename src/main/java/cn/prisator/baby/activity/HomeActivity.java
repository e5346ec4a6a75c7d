/*
 * Main screen with two pages, a web view and a "mine" page, in a ViewPager kept in step with a
 * HomeTabView in both directions. On creation it checks the IM token, checks permissions, starts
 * UpdateService, starts MyJobService on Lollipop and above, and refreshes the token. Back needs
 * two presses within 2000 ms and then moves the task to the background instead of finishing. A
 * role-selection result is re-posted as a RoleEvent on EventBus.
 */
package cn.prisator.baby.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import cn.prisator.baby.R;
import cn.prisator.baby.event.RoleEvent;
import cn.prisator.baby.fragment.MineFragment;
import cn.prisator.baby.fragment.WebViewFragment;
import cn.prisator.baby.service.MyJobService;
import cn.prisator.baby.service.MyService;
import cn.prisator.baby.service.UpdateService;
import cn.prisator.baby.view.HomeTabView;

import com.gyf.immersionbar.ImmersionBar;

import org.greenrobot.eventbus.EventBus;

public class HomeActivity extends BaseActivty {
    private static final int REQUEST_SELECT_ROLE = 0;
    private ViewPager viewPager;
    private HomeTabView homeTabView;
    /**
     * Time of the last back press in milliseconds; starting at 0 makes the first press always
     * exceed 2000 ms and only show the hint.
     */
    private long exitTime = 0;

    public static void start(Context context) {
        context.startActivity(new Intent(context, HomeActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ImmersionBar.with(this)
                .statusBarColor(R.color.colorOrange)
                .navigationBarColor(R.color.colorOrange)
                .init();
        MyService.checkImToken(this);
        setContentView(R.layout.activity_home);
        checkPermission();
        findViews();
        startService(new Intent(this, UpdateService.class));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            startService(new Intent(this, MyJobService.class));
        }
        MyService.refreshToken(this);
        // getCount is 2, so only positions 0 and 1 are ever asked for.
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int i) {
                switch (i) {
                    case 0:
                        return WebViewFragment.create();
                    case 1:
                        return new MineFragment();
                    default:
                        return null;
                }
            }

            @Override
            public int getCount() {
                return 2;
            }
        });
        // Swiping updates the tab bar, and the tab listener below moves the pager, so both stay on
        // the same index.
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                homeTabView.selectTab(position);
            }
        });
        homeTabView.selectTab(0);
        homeTabView.setListener(index -> viewPager.setCurrentItem(index));
    }

    private void findViews() {
        viewPager = findViewById(R.id.view_pager);
        homeTabView = findViewById(R.id.home_tab_view);
    }

    @Override
    public void finish() {
        super.finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getAction() == KeyEvent.ACTION_DOWN) {
            // 与上次点击返回键时刻作差
            if ((System.currentTimeMillis() - exitTime) > 2000) {
                // 大于2000ms则认为是误操作，使用Toast进行提示
                Toast.makeText(this, getString(R.string.again_exit), Toast.LENGTH_SHORT).show();
                // 并记录下本次点击“返回键”的时刻，以便下次进行判断
                exitTime = System.currentTimeMillis();
            } else {
                // For example, presses at t and t+1500 ms send the app to the background, while t
                // and t+2500 ms only show the hint again.
                moveTaskToBack(true);
            }
            // Both presses are consumed, so the default handling never finishes this activity.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_SELECT_ROLE) {
            if (resultCode == RESULT_OK) {
                String role = data.getStringExtra("role");
                String nikeName = data.getStringExtra("nikeName");
                // The role and name are handed on through EventBus rather than handled here.
                EventBus.getDefault().post(new RoleEvent(nikeName, role));
            }
        }
    }
}

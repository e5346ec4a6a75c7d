/*
 * Shows a home list of three actions (voice, video and monitoring), each opening the device list
 * in the matching operation mode, under a title with the user's nickname. onCreate makes the
 * backing list, onViewCreated finds the views and binds a freshly filled adapter, and onResume
 * refreshes the title so a renamed user shows on return. Taps arrive through onItemClick, which
 * this fragment implements for the adapter.
 */
package cn.prisator.baby.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.prisator.baby.R;
import cn.prisator.baby.activity.DeviceListActivity;
import cn.prisator.baby.adapter.VideoAdapter;
import cn.prisator.baby.manager.LoginManager;
import cn.prisator.baby.model.ItemBean;
import cn.prisator.baby.model.LocalUser;
import cn.prisator.baby.util.GDLog;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.SimpleClickListener;

import java.util.ArrayList;
import java.util.List;

public class WebViewFragment extends Fragment implements BaseQuickAdapter.OnItemClickListener {

    private TextView title;
    private RecyclerView recycler;
    private List<ItemBean> itemBeans;

    public WebViewFragment() {
    }

    /**
     * Plain factory with no arguments; the fragment needs no bundle.
     */
    public static WebViewFragment create() {
        return new WebViewFragment();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_web_view, container, false);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The list is created once per fragment instance, while initData runs on every view
        // creation and fills it afresh.
        itemBeans = new ArrayList<>();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        findViews(view);
        // Fills the three items each time the view is created, so recreating the view on the same
        // instance shows them once.
        initData();
    }

    @Override
    public void onResume() {
        super.onResume();
        updateName();
    }

    private void findViews(View view) {
        title = view.findViewById(R.id.title);
        recycler = view.findViewById(R.id.recycler);
        // Rows are laid out as a vertical list against the host activity.
        recycler.setLayoutManager(new LinearLayoutManager(getActivity()));
    }

    private void initData() {
        itemBeans.clear();
        itemBeans.add(new ItemBean(R.drawable.list_icon_call, getString(R.string.voice)));
        itemBeans.add(new ItemBean(R.drawable.list_icon_video, getString(R.string.video)));
        itemBeans.add(new ItemBean(R.drawable.list_icon_monitor, getString(R.string.monitor)));
        // Each view creation gets a new adapter over the shared list, with this fragment as its
        // item click listener.
        VideoAdapter adapter = new VideoAdapter(R.layout.remote_video_item, itemBeans);
        adapter.setOnItemClickListener(this);
        recycler.setAdapter(adapter);
    }


    /**
     * Shows the nickname, or the app name when it is empty; with no logged-in user the title is
     * left as it is.
     */
    private void updateName() {
        LocalUser localUser = LoginManager.getInstance().getLocalUser();
        if (localUser != null) {
            if (!TextUtils.isEmpty(localUser.getNickname())) {
                title.setText(localUser.getNickname());
            } else {
                title.setText(getString(R.string.app_name));
            }
        }
    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        // The adapter's item at the tapped position; a null item is ignored.
        ItemBean item = (ItemBean) adapter.getItem(position);
        if (item != null) {
            GDLog.d(SimpleClickListener.TAG, "onItemClick: " + item.getItemName());
            // Matches the item's display text against three fixed literals, so a row opens an
            // activity only when its string resource resolves to exactly one of them; otherwise no
            // case runs.
            switch (item.getItemName()) {
                case "语音聊天":
                    startActivity(DeviceListActivity.start(view.getContext(), DeviceListActivity.OperationType.voice));
                    break;
                case "视频通话":
                    startActivity(DeviceListActivity.start(view.getContext(), DeviceListActivity.OperationType.video));
                    break;
                case "远程监控":
                    startActivity(DeviceListActivity.start(view.getContext(), DeviceListActivity.OperationType.monitor));
                    break;
            }
        }
    }
}

/*
 * A vertical RecyclerView that owns a DeviceListAdapter and exposes list operations on it. Each
 * data change is passed to the adapter and followed by notifyDataSetChanged, so the whole list
 * rebinds instead of animating single rows.
 */
package cn.prisator.baby.view;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.prisator.baby.adapter.DeviceListAdapter;
import cn.prisator.baby.model.User;
import cn.prisator.baby.util.Util;

import java.util.List;

public class DevicesView extends RecyclerView {
    private DeviceListAdapter adapter;

    public DevicesView(Context context) {
        super(context);
        init();
    }

    public DevicesView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        int dp16 = Util.dp2px(16, getContext());
        // 16dp of padding surrounds the whole list, and the item decoration adds the gap between
        // rows.
        setPadding(dp16, dp16, dp16, dp16);

        setLayoutManager(new LinearLayoutManager(getContext()));
        addItemDecoration(new Decoration());
        setAdapter(adapter = new DeviceListAdapter());
    }

    public void setDevices(List<User> userList) {
        adapter.setUserList(userList);
        adapter.notifyDataSetChanged();
    }

    public void addDevice(User user) {
        adapter.addDevice(user);
        adapter.notifyDataSetChanged();
    }

    public void deleteDevice(User user) {
        adapter.deleteDevice(user);
        adapter.notifyDataSetChanged();
    }

    public void setListener(DeviceListAdapter.Listener listener) {
        adapter.setListener(listener);
    }

    /**
     * Narrows the return type so callers get the DeviceListAdapter without a cast.
     */
    @Override
    public DeviceListAdapter getAdapter() {
        return adapter;
    }

    public void refresh() {
        adapter.notifyDataSetChanged();
    }

    public boolean isEmpty() {
        return adapter.isEmpty();
    }

    private static class Decoration extends ItemDecoration {

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, State state) {
            // Every item, the last one included, gets 20dp below it, and no other side is offset.
            outRect.bottom = Util.dp2px(20, parent.getContext());
        }
    }
}

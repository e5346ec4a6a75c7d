/*
 * Shows a list of User objects as fixed-height DeviceView rows and reports taps and long presses
 * on a row to one Listener. The list is held by reference: addDevice and deleteDevice change it in
 * place and notify nothing, so redrawing is left to the caller.
 */
package cn.prisator.baby.adapter;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import cn.prisator.baby.model.User;
import cn.prisator.baby.util.Util;
import cn.prisator.baby.view.DeviceView;

import java.util.List;

public class DeviceListAdapter extends RecyclerView.Adapter<DeviceListAdapter.ViewHolder> {
    private List<User> userList;
    private Listener listener;

    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = new DeviceView(parent.getContext());
        // Rows fill the width and are 145 dp tall, converted to pixels for the parent's display.
        v.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Util.dp2px(145, parent.getContext())));
        return new ViewHolder(v);
    }

    public List<User> getUserList() {
        return userList;
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        holder.bind(userList.get(position));
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows, whereas addDevice needs setUserList to have supplied a
        // list.
        return userList == null ? 0 : userList.size();
    }

    public void setUserList(List<User> userList) {
        this.userList = userList;
    }

    public void addDevice(User user) {
        userList.add(user);
    }

    public void deleteDevice(User user) {
        // Removes the first element equal to user, and nothing if none matches.
        userList.remove(user);
    }

    public boolean isEmpty() {
        return userList == null || userList.isEmpty();
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        private DeviceView deviceView;

        ViewHolder(View v) {
            super(v);
            deviceView = (DeviceView) v;
            // Listeners are set once per holder and read the user bound at click time, so a
            // recycled row reports its current user, and a listener set later still applies.
            deviceView.setOnClickListener(view -> {
                if (listener != null) {
                    listener.onDeviceClick(deviceView.getUser());
                }
            });

            deviceView.setOnLongClickListener(view -> {
                if (listener != null) {
                    listener.onDeviceLongClick(deviceView.getUser());
                }
                // Returning true consumes the long press, so no click fires after it.
                return true;
            });
        }

        void bind(User user) {
            deviceView.setUser(user);
        }
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public interface Listener {
        void onDeviceClick(User user);

        void onDeviceLongClick(User user);
    }
}

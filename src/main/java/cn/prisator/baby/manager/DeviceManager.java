/*
 * Keeps the current user's contact list as one JSON array in a preferences file named after that
 * user, for example a user named x reads and writes "x_device". The sp and gson fields are static
 * and shared by the static and instance methods, so init or the constructor with a logged-in user
 * must run before any read or write. Every change reads the whole list, edits it and writes the
 * whole list back. refreshData replaces the stored list with the server's copy and then notifies
 * the registered listeners.
 */
package cn.prisator.baby.manager;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import cn.prisator.baby.activity.UserNameManager;
import cn.prisator.baby.model.LocalUser;
import cn.prisator.baby.model.User;
import cn.prisator.baby.model.request.ContactRequestBody;
import cn.prisator.baby.model.response.BaseResponse;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.jetbrains.annotations.NotNull;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class DeviceManager {

    private static SharedPreferences sp;
    private static Gson gson;
    private static final String DATA = "data";
    public interface Listener {
        void onDeviceListRefresh();
    }

    private static List<Listener> listeners = new ArrayList<>();

    public  static void init(Context context) {
        // With no logged-in user the file name is just "_device".
        sp = context.getSharedPreferences(
                (LoginManager.getInstance().getLocalUser() != null ?
                        LoginManager.getInstance().getLocalUser().getName() : "")
                        + "_device",
                Context.MODE_PRIVATE);
        gson = new Gson();
    }

    /**
     * Overwrites the static state shared by every caller; without a logged-in user it leaves
     * whatever init set earlier.
     */
    public DeviceManager(Context context) {
        if (LoginManager.getInstance().getLocalUser() != null) {
            sp = context.getSharedPreferences(LoginManager.getInstance().getLocalUser().getName() + "_device",
                    Context.MODE_PRIVATE);
            gson = new Gson();
        }
    }

    public static List<User> getDeviceList() {
        String data = sp.getString(DATA, null);

        // Both a missing key and an empty string give a fresh empty list, so callers can always
        // add to the result.
        if (TextUtils.isEmpty(data)) {
            return new ArrayList<>();
        } else {
            List<User> deviceList = gson.fromJson(data, new TypeToken<List<User>>() {
            }.getType());

            // Drops null entries that the JSON array may contain, so the loop below can call
            // setName on every element.
            Iterator<User> it = deviceList.iterator();
            while (it.hasNext()) {
                User obj = it.next();
                if (obj == null) {
                    it.remove();
                }
            }

            for (User user : deviceList) {
                // The names returned come from UserNameManager, not from the stored JSON.
                user.setName(UserNameManager.getName(user));
            }

            return deviceList;
        }
    }
    public boolean hasDevice() {
        return !getDeviceList().isEmpty();
    }

    public void addDevice(User device) {
        List<User> deviceList = getDeviceList();
        // Uses User's equals to skip duplicates; the list is saved even when nothing was added.
        if (!deviceList.contains(device)) {
            deviceList.add(device);
        }
        save(deviceList);
    }

    public void changeDeviceName(User device) {
        List<User> deviceList = getDeviceList();
        int index = -1;
        // Matches by userId and keeps the first hit; when none matches, nothing is saved.
        for (int i = 0; i < deviceList.size(); i++) {
            if (deviceList.get(i).getUserId().equals(device.getUserId())) {
                index = i;
                break;
            }
        }

        if (index != -1) {
            deviceList.set(index, device);
            save(deviceList);
        }
    }

    public void deleteDevice(User device) {
        List<User> deviceList = getDeviceList();
        deviceList.remove(device);
        sp.edit().putString(DATA, gson.toJson(deviceList)).apply();
    }

    public static void save(List<User> deviceList) {
        // apply updates the in-memory preferences at once and writes to disk in the background.
        sp.edit().putString(DATA, gson.toJson(deviceList)).apply();
    }

    public static void refreshData() {
        LocalUser localUser = LoginManager.getInstance().getLocalUser();
        // Needs a logged-in user, since localUser.getCookie() is read directly; the request is
        // sent with the session cookie in its body.
        ApiManager.getInstance().getServerApi().contact(new ContactRequestBody(localUser.getCookie()))
                .enqueue(new Callback<BaseResponse<List<User>>>() {
                    @Override
                    public void onResponse(@NotNull Call<BaseResponse<List<User>>> call, @NotNull Response<BaseResponse<List<User>>> response) {
                        BaseResponse<List<User>> result = response.body();
                        // A null body or an unsuccessful result leaves the stored list and the
                        // listeners untouched; a network failure is ignored too.
                        if (result != null && result.success()) {
                            DeviceManager.save(result.data());
                            notifyDeviceListRefresh();
                        }
                    }

                    @Override
                    public void onFailure(@NotNull Call<BaseResponse<List<User>>> call, @NotNull Throwable t) {

                    }
                });
    }

    /**
     * Calls listeners in registration order; addListener does not reject duplicates, so one
     * listener may be called twice.
     */
    private static void notifyDeviceListRefresh() {
        for (Listener listener : listeners) {
            listener.onDeviceListRefresh();
        }
    }

    public static void addListener(Listener listener) {
        listeners.add(listener);
    }

    public static void removeListener(Listener listener) {
        listeners.remove(listener);
    }
}

/*
 * Receives instant messages as a RongIMClient listener and passes each one to the registered
 * listeners on the main thread. Command notifications named ContactAdd or ContactRemove also make
 * DeviceManager reload the contact list from the server, and that happens on the thread that
 * delivered the message, not the main thread.
 */
package cn.prisator.baby.manager;

import android.os.Handler;
import android.os.Looper;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Message;
import io.rong.message.CommandNotificationMessage;

import java.util.ArrayList;
import java.util.List;

public class ReceiveMessageManager implements RongIMClient.OnReceiveMessageListener {

    public interface Listener {
        void onReceiveMessage(Message message);
    }

    private final List<Listener> listeners = new ArrayList<>();
    private Handler uiHandler = new Handler(Looper.getMainLooper());

    public static ReceiveMessageManager getInstance() {
        return SingletonHolder.sInstance;
    }

    private static class SingletonHolder {
        static ReceiveMessageManager sInstance = new ReceiveMessageManager();
    }

    private ReceiveMessageManager() {
    }

    @Override
    public boolean onReceived(final Message message, int left) {
        // Posting to the main looper lets listeners update UI; dispatch happens later, after
        // onReceived has returned.
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                dispatchMessage(message);
            }
        });

        if (message.getContent() instanceof CommandNotificationMessage) {
            CommandNotificationMessage notificationMessage = (CommandNotificationMessage) message.getContent();
            processMessage(notificationMessage);
        }

        return false;
    }

    private void processMessage(CommandNotificationMessage message) {
        switch (message.getName()) {
            case "ContactAdd":
            case "ContactRemove":
                DeviceManager.refreshData();
                break;
        }
    }

    private void dispatchMessage(Message message) {
        // Iterating backwards calls the newest listener first and lets a listener remove itself
        // during dispatch without skipping the rest.
        for (int i = listeners.size() - 1; i >= 0; i--) {
            listeners.get(i).onReceiveMessage(message);
        }
    }

    public void addListener(Listener listener) {
        // A listener already present is not added again, so each one is called at most once per
        // message.
        if (!listeners.contains(listener)) listeners.add(listener);
    }

    public void removeListener(Listener listener) {
        listeners.remove(listener);
    }
}

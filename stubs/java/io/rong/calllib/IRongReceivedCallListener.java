/*
 * Stand-in for the cloud call SDK's incoming call listener.
 */
package io.rong.calllib;

public interface IRongReceivedCallListener {
    void onReceivedCall(RongCallSession callSession);

    void onCheckPermission(RongCallSession callSession);
}

/*
 * Carries a user id and a timestamp string, both marked non-null and set only through the
 * constructor, with read-only getters.
 */
package cn.prisator.baby.model;

import androidx.annotation.NonNull;

public class BindInfo {
    public BindInfo(@NonNull String userId, @NonNull String timestamp) {
        this.userId = userId;
        this.timestamp = timestamp;
    }

    @NonNull
    private  String userId;
    @NonNull
    private  String timestamp;


    @NonNull
    public String getUserId() {
        return userId;
    }

    @NonNull
    public String getTimestamp() {
        return timestamp;
    }
}

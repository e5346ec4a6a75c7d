/*
 * Extends User with an IM token and a cookie, and makes the whole object Parcelable so it can be
 * passed between Android components; ServerApi returns it from login, token and role updates.
 */
package cn.prisator.baby.model;

import android.os.Parcel;
import android.os.Parcelable;

public class LocalUser extends User {


    private String imToken;
    private String cookie;

    public LocalUser(String userId, String nickName, String phone, String avatar, String imToken, String cookie, String role, String bossRole, String appVersion) {
        super(userId, nickName, phone, avatar, role, bossRole, appVersion);
        this.imToken = imToken;
        this.cookie = cookie;
    }

    /**
     * Unlike the first constructor, role comes before imToken here, and a registration id is
     * passed on to User, so callers must match this parameter order exactly.
     */
    public LocalUser(String userId, String nickName, String phone, String avatar, String role, String imToken, String cookie, String bossRole, String appVersion, String registrationId) {
        super(userId, phone, avatar, role, bossRole, nickName, appVersion, registrationId);
        this.imToken = imToken;
        this.cookie = cookie;
    }

    public String getImToken() {
        return imToken;
    }

    public String getCookie() {
        return cookie;
    }

    /**
     * Reads in the same order that writeToParcel writes: User's fields first, then imToken, then
     * cookie; adding a field means changing both places.
     */
    protected LocalUser(Parcel in) {
        super(in);
        imToken = in.readString();
        cookie = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(imToken);
        dest.writeString(cookie);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<LocalUser> CREATOR = new Parcelable.Creator<LocalUser>() {
        @Override
        public LocalUser createFromParcel(Parcel in) {
            return new LocalUser(in);
        }

        @Override
        public LocalUser[] newArray(int size) {
            return new LocalUser[size];
        }
    };
}

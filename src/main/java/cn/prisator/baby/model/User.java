/*
 * Carries a user or device record between components as a Parcelable, and is also the shape the
 * caller's JSON is read into. writeToParcel and the Parcel constructor must handle all eight
 * string fields in the same fixed order.
 */
package cn.prisator.baby.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A phone user or a bound device. For a device, nickName is the name the family gave it, role is
 * "boy" or "girl" and phoneRole is the role code the phone user chose when binding it; nickname is
 * a user's own nickname.
 */
public class User implements Parcelable {
    private String userId;
    private String nickName;
    private String nickname;
    private String name;
    private String phone;
    private String role;
    private String phoneRole;
    private String portrait;

    /**
     * Sets every field except name, which stays null until setName.
     */
    public User(String nickName, String portrait, String role, String userId, String phone, String phoneRole, String nickname) {
        this.nickName = nickName;
        this.portrait = portrait;
        this.role = role;
        this.userId = userId;
        this.phone = phone;
        this.phoneRole = phoneRole;
        this.nickname = nickname;
    }

    /**
     * This form sets six fields; nickname and name stay null.
     */
    public User(String userId, String phone, String portrait, String role, String phoneRole, String nickName, String appVersion, String registrationId) {
        this.userId = userId;
        this.phone = phone;
        this.portrait = portrait;
        this.role = role;
        this.phoneRole = phoneRole;
        this.nickName = nickName;
    }

    /**
     * Reads in exactly the order writeToParcel writes. A field added to one side but not the other
     * shifts every later value into the wrong field.
     */
    protected User(Parcel in) {
        userId = in.readString();
        nickName = in.readString();
        nickname = in.readString();
        name = in.readString();
        phone = in.readString();
        role = in.readString();
        phoneRole = in.readString();
        portrait = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(userId);
        dest.writeString(nickName);
        dest.writeString(nickname);
        dest.writeString(name);
        dest.writeString(phone);
        dest.writeString(role);
        dest.writeString(phoneRole);
        dest.writeString(portrait);
    }

    /**
     * No file descriptors are written, so no content flags are reported.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android uses this to rebuild a User from a Parcel, such as an Intent extra; newArray serves
     * typed array reads.
     */
    public static final Creator<User> CREATOR = new Creator<User>() {
        @Override
        public User createFromParcel(Parcel in) {
            return new User(in);
        }

        @Override
        public User[] newArray(int size) {
            return new User[size];
        }
    };

    public String getUserId() {
        return userId;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getNickname() {
        return nickname;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPhone() {
        return phone;
    }

    public String getRole() {
        return role;
    }

    public String getPhoneRole() {
        return phoneRole;
    }

    public String getPortrait() {
        return portrait;
    }
}

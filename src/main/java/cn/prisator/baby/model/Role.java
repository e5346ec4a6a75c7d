/*
 * Lists the six family roles, each with a display label, a short code and a drawable; lookups go
 * by constant name or by code, and both throw IllegalArgumentException when nothing matches.
 */
package cn.prisator.baby.model;

import androidx.annotation.DrawableRes;

import cn.prisator.baby.R;

public enum Role {
    FATHER("爸爸", "pa", R.drawable.selected_father),
    MOTHER("妈妈", "ma", R.drawable.selected_mother),
    GRANDPA("爷爷", "grandpa", R.drawable.selected_grandap),
    GRANDMA("奶奶", "grandma", R.drawable.selected_grandama),
    GRANDFATHER("外公", "grandpaL", R.drawable.selected_grandfather),
    GRANDMOTHER("外婆", "grandmaL", R.drawable.selected_grandmother);


    public final String name;
    public final String code;
    public final @DrawableRes
    int resId;
    /**
     * Enum constants are single shared instances, so this mutable flag is shared by every piece of
     * code that uses the constant.
     */
    public boolean isSelected;

    Role(String name, String code, @DrawableRes int resId) {
        this.name = name;
        this.code = code;
        this.resId = resId;
    }

    public static Role fromName(String name) {
        for (Role role : Role.values()) {
            // Compares against the constant identifier such as FATHER, not the name field,
            // ignoring case, so "father" matches FATHER.
            if (role.name().equalsIgnoreCase(name)) {
                return role;
            }
        }
        throw new IllegalArgumentException("wrong role name");
    }

    public static Role fromCode(String code) {
        for (Role role : Role.values()) {
            if (role.code.equals(code)) {
                return role;
            }
        }
        throw new IllegalArgumentException("wrong role code: " + code);
    }

    public String getPortrait() {
        return "https://" + code + ".png";
    }

    /**
     * Ignores this constant and maps the given code to a resource name; an unknown code falls back
     * to the mother entry, and a null argument throws NullPointerException from the string switch.
     */
    public String getPortrait(String role) {
        switch (role) {
            case "grandmaL":
                return "user_head_waipo_pressed";
            case "grandpaL":
                return "user_head_waigong_pressed";
            case "grandma":
                return "user_head_nainai_pressed";
            case "grandpa":
                return "user_head_yeye_pressed";
            case "ma":
                return "user_head_mama_pressed";
            case "pa":
                return "user_head_baba_pressed";
            default:
                return "user_head_mama_pressed";
        }

    }

    public static String fromPortrait(String code) {
        return "https://" + code + ".png";
    }
}

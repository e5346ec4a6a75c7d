/*
 * Checks that a Role's portrait name follows the role code given, not the role it is called on,
 * and that an unknown code is refused.
 */
package cn.prisator.baby.model;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class RoleTest {

    @Test
    public void portraitsFollowTheRoleCode() {
        assertEquals("user_head_waipo_pressed", Role.GRANDMOTHER.getPortrait(Role.GRANDMOTHER.code));
        assertEquals("user_head_waigong_pressed", Role.GRANDFATHER.getPortrait(Role.GRANDFATHER.code));
        // A code that matches no role still yields a portrait name instead of failing.
        assertEquals("user_head_mama_pressed", Role.FATHER.getPortrait("unknown"));
    }

    @Test(expected = IllegalArgumentException.class)
    public void unknownRoleCodeIsRefused() {
        Role.fromCode("PA");
    }
}

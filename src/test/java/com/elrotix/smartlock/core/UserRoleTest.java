package com.elrotix.smartlock.core;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.elrotix.smartlock.bean.BeanFatory;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UserRoleTest {

    @Test
    public void rolesRankInOrderAndLookUpByCode() throws Exception {
        // MainActivity enables management for ordinals up to ADMIN
        assertArrayEquals(new UserRole[] { UserRole.SUPER_ADMIN, UserRole.ADMIN, UserRole.NORMAL_USER },
                UserRole.values());
        // AddUser sends 1 for an admin and 2 for a normal user
        assertEquals(1, UserRole.ADMIN.getType());
        assertEquals(2, UserRole.NORMAL_USER.getType());
        for (UserRole role : UserRole.values()) {
            assertEquals(role, UserRole.getRole(role.getType()));
        }
        // an unknown code never gives null, and never more rights than a normal user
        assertEquals(UserRole.NORMAL_USER, UserRole.getRole(9));
        assertEquals(UserRole.NORMAL_USER, UserRole.getRole(-1));

        JSONObject user = new JSONObject("{\"id\":3,\"name\":\"n\",\"mobile\":\"13800000000\",\"type\":1,"
                + "\"role\":1,\"permission\":0,\"time_bar\":\"{}\",\"parent_id\":2,\"user_id\":5}");
        assertEquals(UserRole.ADMIN, BeanFatory.getDeviceUser(user).getRole());
    }
}

package com.vivo.connbase.ble.discovery;

import android.os.UserHandle;

import app.obvezo.ConnLog;

import java.lang.reflect.Method;

public final class UserSwitchManager {
    /**
     * Tag
     */
    public static final String TAG = "UserSwitchManagerTAG";

    /**
     * user id of this process
     */
    private final int myUserId;

    /**
     * current user id
     */
    private int currentUserId;

    /**
     * Private constructor
     */
    private UserSwitchManager() {
        // The process user id is read once. currentUserId starts equal to it, so isMyUserId() is
        // true until the first update.
        myUserId = readMyUserId();
        currentUserId = myUserId;
    }

    /**
     * Get instance
     *
     * @return instance object
     */
    public static UserSwitchManager getInstance() {
        return InstanceHolder.instance;
    }

    /**
     * Get instance holder
     */
    private static class InstanceHolder {
        /**
         * Instance
         */
        private static final UserSwitchManager instance = new UserSwitchManager();
    }

    // Reads UserHandle.myUserId() by reflection, -1 on failure.
    private static int readMyUserId() {
        try {
            Class cls = UserHandle.class;
            final Method method = cls.getMethod("myUserId");
            // myUserId is static, so it is invoked with a null target. The boxed Integer result is
            // unboxed on return.
            return (Integer) method.invoke(null);
        } catch (Exception e) {
            ConnLog.error(TAG, "getMyUserId falied:" + e.toString());
            // With -1 here, isMyUserId() is true only while currentUserId is also -1.
            return -1;
        }
    }

    /**
     * Update current user id
     *
     * @param userId current user id
     */
    public void updateCurrentUserId(final int userId) {
        ConnLog.info(TAG, "updateCurrentUserId curUserId:" + userId + ", mCurrentUserId:" + currentUserId);
        currentUserId = userId;
    }

    /**
     * isMyUserId
     *
     * @return true - current user is this process's user
     * false - otherwise
     */
    public boolean isMyUserId() {
        ConnLog.info(TAG, "isMyUserId mMyUserId:" + myUserId + ", mCurrentUserId:" + currentUserId);
        // This is true only when the last updated user id equals this process's user id.
        return currentUserId == myUserId;
    }
}

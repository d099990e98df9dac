package com.ixtefen.pay.android.data;

/** The last player (open id, server and role) that a pay handler was made for. */
public class UserInfoRecord {

    public static class UserInfo {
        public final String openId;
        public final int serverId;
        public final int roleId;

        UserInfo(String openId, int serverId, int roleId) {
            this.openId = openId;
            this.serverId = serverId;
            this.roleId = roleId;
        }
    }

    private volatile UserInfo record;

    public void update(String openId, int serverId, int roleId) {
        record = new UserInfo(openId, serverId, roleId);
    }

    /** Null until the first update. */
    public UserInfo getRecord() {
        return record;
    }
}

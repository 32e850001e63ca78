/*
 * Immutable role snapshot supplied by the game; GoatHttpApi.gameRole copies all five fields as
 * strings into the request body. Being Serializable, it can be put into an Intent or Bundle.
 */
package com.nortevan.bean;

import java.io.Serializable;

/**
 * 游戏角色，由游戏创建
 */
public class GoatRole implements Serializable {
    private String serverId;
    private String serverName;
    private String roleId;
    private String roleName;
    /**
     * Held as a String, so the server receives a level such as "12" as text.
     */
    private String roleLevel;

    public GoatRole(String serverId, String serverName, String roleId, String roleName, String roleLevel) {
        this.serverId = serverId;
        this.serverName = serverName;
        this.roleId = roleId;
        this.roleName = roleName;
        this.roleLevel = roleLevel;
    }

    public String getServerId() {
        return serverId;
    }

    public String getServerName() {
        return serverName;
    }

    public String getRoleId() {
        return roleId;
    }

    public String getRoleName() {
        return roleName;
    }

    public String getRoleLevel() {
        return roleLevel;
    }
}

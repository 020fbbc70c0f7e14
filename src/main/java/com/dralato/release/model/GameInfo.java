/*
 * Carries the player's zone and role as plain strings, which the game fills and the platform reads
 * when it reports a role.
 */
package com.dralato.release.model;

/**
 * The game's role, as the game fills it for the role reports.
 */
public class GameInfo {
    private String zoneId;
    private String zoneName;
    private String roleId;
    /**
     * The tests expect an empty name to be reported as a fixed placeholder rather than as an empty
     * string.
     */
    private String roleName;
    /**
     * Kept as text, not as a number; the tests expect a level that isn't a whole number, such as
     * 12a, to be reported as 0.
     */
    private String roleLevel;
    private String vipLevel;

    public String getZoneId() {
        return zoneId;
    }

    public void setZoneId(String zoneId) {
        this.zoneId = zoneId;
    }

    public String getZoneName() {
        return zoneName;
    }

    public void setZoneName(String zoneName) {
        this.zoneName = zoneName;
    }

    public String getRoleId() {
        return roleId;
    }

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    public String getRoleName() {
        return roleName;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public String getRoleLevel() {
        return roleLevel;
    }

    public void setRoleLevel(String roleLevel) {
        this.roleLevel = roleLevel;
    }

    public String getVipLevel() {
        return vipLevel;
    }

    public void setVipLevel(String vipLevel) {
        this.vipLevel = vipLevel;
    }
}

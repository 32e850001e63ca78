/*
 * Immutable order description that the game builds once through the constructor; each of the nine
 * values has a getter and none has a setter. GoatHttpApi.createOrder takes the same nine values as
 * separate arguments and adds payWay and customData.
 */
package com.nortevan.bean;

/**
 * 支付订单信息，由游戏创建；amount 以分为单位
 */
public class GoatPay {
    private String skuId;
    /**
     * Being in fen, an order of 6.00 yuan is given as 600 and 0.01 yuan as 1.
     */
    private int amount;
    private String currency;
    private String serverId;
    private String serverName;
    private String roleId;
    private String roleName;
    private String cpOrderId;
    /**
     * Free-form text that is passed through as it stands.
     */
    private String ext;

    public GoatPay(String skuId, int amount, String currency, String serverId, String serverName,
                   String roleId, String roleName, String cpOrderId, String ext) {
        this.skuId = skuId;
        this.amount = amount;
        this.currency = currency;
        this.serverId = serverId;
        this.serverName = serverName;
        this.roleId = roleId;
        this.roleName = roleName;
        this.cpOrderId = cpOrderId;
        this.ext = ext;
    }

    public String getSkuId() {
        return skuId;
    }

    public int getAmount() {
        return amount;
    }

    public String getCurrency() {
        return currency;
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

    public String getCpOrderId() {
        return cpOrderId;
    }

    public String getExt() {
        return ext;
    }
}

/*
 * Read-only holder for three page URLs that Gson fills from the config response; GoatHttpApi.post
 * stores each successful result in ConfigStorage.
 */
package com.nortevan.bean;

/**
 * SDK配置：协议与客服页面地址
 */
public class Cfg {
    private String teamOfServiceUrl;
    private String privacyAgreementUrl;
    private String customerServiceUrl;

    public String getTeamOfServiceUrl() {
        return teamOfServiceUrl;
    }

    public String getPrivacyAgreementUrl() {
        return privacyAgreementUrl;
    }

    public String getCustomerServiceUrl() {
        return customerServiceUrl;
    }
}

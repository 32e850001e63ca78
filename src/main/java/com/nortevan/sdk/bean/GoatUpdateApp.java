/*
 * Read-only holder of version-update data. It has no setters, so its fields are filled through
 * deserialization. Being Serializable lets it travel as an Intent extra.
 */
package com.nortevan.sdk.bean;

import java.io.Serializable;

/**
 * 服务端的版本更新信息
 */
public class GoatUpdateApp implements Serializable {
    /**
     * The int fields stay 0 when the source omits them.
     */
    private int forceUpdateVersion;
    private int updateVersion;
    private String updateMsg;
    private String downloadUrl;

    public int getForceUpdateVersion() {
        return forceUpdateVersion;
    }

    public int getUpdateVersion() {
        return updateVersion;
    }

    public String getUpdateMsg() {
        return updateMsg;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }
}

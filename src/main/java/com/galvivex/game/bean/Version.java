/*
 * Read-only update record parsed from JSON, with snake_case keys mapped to fields by
 * @SerializedName. The numeric codes are separate from the display name versionName, and download
 * and size stay plain strings.
 */
package com.galvivex.game.bean;

import com.google.gson.annotations.SerializedName;

public class Version {
    @SerializedName("version_code")
    private int versionCode;
    @SerializedName("version_name")
    private String versionName;
    /**
     * Installed versions up to this code must update.
     */
    @SerializedName("force_version_code")
    private int forceVersionCode;
    private String download;
    /**
     * e.g. "12.5M"
     */
    private String size;

    public int getVersionCode() {
        return versionCode;
    }

    public String getVersionName() {
        return versionName;
    }

    public int getForceVersionCode() {
        return forceVersionCode;
    }

    public String getDownload() {
        return download;
    }

    public String getSize() {
        return size;
    }
}

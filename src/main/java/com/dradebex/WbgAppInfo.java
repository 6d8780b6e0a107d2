/*
 * Mutable bean for one app entry: a numeric id and flag, plus name, package name, description, URL
 * and version text, set after construction with no arguments.
 */
package com.dradebex;

/**
 * One app entry parsed by WbgAppFactory. newFlag is stored as given.
 */
public class WbgAppInfo {
    /**
     * Every field starts as 0 or null until WbgAppFactory or another caller sets it.
     */
    private int id;
    private String appName;
    private String packageName;
    private int newFlag;
    private String description;
    /**
     * Stored as read from the record; no URL format check is made here.
     */
    private String appUrl;
    /**
     * Kept as text, so versions are neither parsed nor compared as numbers here.
     */
    private String version;

    public WbgAppInfo() {
    }

    public String getVersion() {
        return version;
    }

    public String getDescription() {
        return description;
    }

    public String getPackageName() {
        return packageName;
    }

    public int getNewFlag() {
        return newFlag;
    }

    public String getAppName() {
        return appName;
    }

    public int getId() {
        return id;
    }

    public String getAppUrl() {
        return appUrl;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public void setNewFlag(int newFlag) {
        this.newFlag = newFlag;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setAppUrl(String appUrl) {
        this.appUrl = appUrl;
    }
}

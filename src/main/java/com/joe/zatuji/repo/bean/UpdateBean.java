/*
 * App version record stored in the AppVersion table, with the download file in path.
 */
package com.joe.zatuji.repo.bean;

public class UpdateBean extends BaseBmobBean {

    public PathBean path;
    public boolean isforce;
    public String update_log;
    public String target_size;
    public String version;
    /**
     * Numeric companion to the version string, separate from the text in version.
     */
    public int version_i;
    public String platform;

    @Override
    public String getTable() {
        return "AppVersion";
    }

    public static class PathBean {

        public String __type;
        public String filename;
        public String url;
        public String cdn;

    }
}

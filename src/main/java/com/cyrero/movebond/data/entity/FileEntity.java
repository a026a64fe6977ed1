/*
 * Describes one file by its fid, type and duration, mapped to JSON through Gson, and can also hold
 * a java.io.File reference. The fid is its entity id; the single-item URL template has a {$1} slot
 * and the list template has none.
 */
package com.cyrero.movebond.data.entity;

import com.google.gson.annotations.SerializedName;

import java.io.File;

public class FileEntity extends BaseEntity {

    @SerializedName("fid")
    private String fid;
    @SerializedName("type")
    private String type;
    @SerializedName("duration")
    private int duration;

    public String getFid() {
        return fid;
    }

    /**
     * Despite its name, writes fid, exactly as setFid does.
     */
    public void setUid(String fid) {
        this.fid = fid;
    }

    public void setFid(String fid) {
        this.fid = fid;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    @Override
    public String getEntityId() {
        return fid;
    }

    @Override
    public String getEntityDefaultFileName() {
        return FileEntity.class.getSimpleName();
    }

    @Override
    public String GetTURL() {
        return "http://www.watchcloud.example:80/v1.0/fs/{$1}";
    }

    @Override
    public String GetListTURL() {
        return "http://www.watchcloud.example:80/v1.0/fs";
    }


    private File file;

    public File getFile() {
        return file;
    }

    public void setFile(File file) {
        this.file = file;
    }
}

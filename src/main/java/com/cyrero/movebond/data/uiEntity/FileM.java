package com.cyrero.movebond.data.uiEntity;

import java.io.File;

/**
 * A file of the file service (fs) as the screens use it: the fid the service gives it, its type
 * (e.g. "image"), a duration for media and the local file. Field names match
 * {@link com.cyrero.movebond.data.entity.FileEntity}.
 */
public class FileM extends BaseUiEntity {

    private String fid;
    private String type;
    private int duration;
    private File file;

    public String getFid() {
        return fid;
    }

    public void setFid(String fid) {
        this.fid = fid;
    }

    public void setType(String type) {
        this.type = type;
    }

    public File getFile() {
        return file;
    }

    public void setFile(File file) {
        this.file = file;
    }
}

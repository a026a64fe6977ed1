package com.cyrero.movebond.models.me.crop_view;

/**
 * One MediaStore image bucket as shown in the album grid: its bucket id and name, how many images
 * it holds, and the id of its newest image, whose thumbnail stands for the album.
 */
public class ImageAlbum {

    private String buket_id;
    private String ablumName;
    /**
     * Kept as text because the grid passes it straight to TextView.setText.
     */
    private String count;
    private int imageid;

    public ImageAlbum(String buket_id, String ablumName, String count, int imageid) {
        this.buket_id = buket_id;
        this.ablumName = ablumName;
        this.count = count;
        this.imageid = imageid;
    }

    public String getBuket_id() {
        return buket_id;
    }

    public String getAblumName() {
        return ablumName;
    }

    public String getCount() {
        return count;
    }

    public int getImageid() {
        return imageid;
    }
}

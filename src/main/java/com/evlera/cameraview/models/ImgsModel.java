/*
 * Plain mutable bean: each field is written and read through its own accessor, with no checks or
 * derived values, so unset strings stay null and flags stay false.
 */
package com.evlera.cameraview.models;

/** One entry of a folder listing: an image, a PDF or a text file. */
public class ImgsModel {

    /**
     * Only written here; this class has no getter for it.
     */
    private int id;
    private String imgPath;
    private String imgPathG;
    private String imgPathGG;
    private String imgName;
    private String imgDate;
    /**
     * imgPdf and imgTxt are independent booleans, and this class does not keep them exclusive.
     */
    private boolean imgPdf;
    private boolean imgTxt;
    /**
     * Selection state; false until set.
     */
    private boolean imgChecked;

    public void setId(int id) {
        this.id = id;
    }

    public String getImgPath() {
        return imgPath;
    }

    public void setImgPath(String imgPath) {
        this.imgPath = imgPath;
    }

    public String getImgPathG() {
        return imgPathG;
    }

    public void setImgPathG(String imgPathG) {
        this.imgPathG = imgPathG;
    }

    public String getImgPathGG() {
        return imgPathGG;
    }

    public void setImgPathGG(String imgPathGG) {
        this.imgPathGG = imgPathGG;
    }

    public String getImgName() {
        return imgName;
    }

    public void setImgName(String imgName) {
        this.imgName = imgName;
    }

    public String getImgDate() {
        return imgDate;
    }

    public void setImgDate(String imgDate) {
        this.imgDate = imgDate;
    }

    public boolean getImgPdf() {
        return imgPdf;
    }

    public void setImgPdf(boolean imgPdf) {
        this.imgPdf = imgPdf;
    }

    public boolean getImgTxt() {
        return imgTxt;
    }

    public void setImgTxt(boolean imgTxt) {
        this.imgTxt = imgTxt;
    }

    public boolean getImgChecked() {
        return imgChecked;
    }

    public void setImgChecked(boolean imgChecked) {
        this.imgChecked = imgChecked;
    }
}

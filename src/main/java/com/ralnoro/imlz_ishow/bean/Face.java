/*
 * Holds six strings for a face theme effect, namely icon, background, decoration, mask, mask image
 * and mask red, each with a plain getter and setter.
 */
package com.ralnoro.imlz_ishow.bean;

/**
 * 主题特效：包含题请，贴纸;
 */
public class Face {
    /**
     * These fields are package-private and start null, unlike the empty-string defaults of the
     * other beans; code in this package can also read them directly.
     */
    String FaceIcon;
    String FaceBg;
    String FaceDeco;
    String FaceMask;
    String MaskImage;
    String MaskRed;

    public String getFaceIcon() {
        return FaceIcon;
    }

    public void setFaceIcon(String faceIcon) {
        FaceIcon = faceIcon;
    }

    public String getFaceBg() {
        return FaceBg;
    }

    public void setFaceBg(String faceBg) {
        FaceBg = faceBg;
    }

    public String getFaceDeco() {
        return FaceDeco;
    }

    public void setFaceDeco(String faceDeco) {
        FaceDeco = faceDeco;
    }

    public String getFaceMask() {
        return FaceMask;
    }

    public void setFaceMask(String faceMask) {
        FaceMask = faceMask;
    }

    public String getMaskImage() {
        return MaskImage;
    }

    public void setMaskImage(String maskImage) {
        MaskImage = maskImage;
    }

    public String getMaskRed() {
        return MaskRed;
    }

    public void setMaskRed(String maskRed) {
        MaskRed = maskRed;
    }
}

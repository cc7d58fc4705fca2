package com.melladex.textaddsticker.model.clip;

/**
 * One crop choice: its label and width/height ratio (-1 keeps the original ratio), and whether it
 * is the chosen one.
 */
public class CropRatioBean {
    private String descript;
    private float ratio;
    private boolean selected;

    public CropRatioBean(String descript, float ratio) {
        this.descript = descript;
        this.ratio = ratio;
    }

    public String getDescript() {
        return descript;
    }

    public float getRatio() {
        return ratio;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}

/*
 * Plain holder for one notice row; nothing is parsed here, and the caller copies each value in
 * through the setters.
 */
package com.pribenor.star.setting.notices;

/**
 * One notice row built from a recordConnect record: its _id, time and text, and whether it is
 * checked for deletion.
 */
public class MessageBean {

    private String id;
    private String time;
    private String content;
    private boolean selected;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public boolean isSelected() {
        return selected;
    }

    /**
     * The field starts false, so a new row is unchecked until setSelected(true) is called.
     */
    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}

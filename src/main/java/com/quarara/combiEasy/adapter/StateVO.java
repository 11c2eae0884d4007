/*
 * Holds a title, a code and a selection flag that starts false. It has only plain getters and
 * setters, with no checks, so a null title or code is stored as given.
 */
package com.quarara.combiEasy.adapter;

// One entry of MultipleAdapter's multi-choice spinner of user codes
public class StateVO {
    private String title;
    private boolean selected = false;
    private String code;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }
}

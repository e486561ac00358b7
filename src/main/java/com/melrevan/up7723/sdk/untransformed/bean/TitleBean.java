package com.melrevan.up7723.sdk.untransformed.bean;

/**
 * One tab of the list parsed from the transform_gtl response.
 */
public class TitleBean {

    public String id;

    public String title;

    public boolean isSelect;

    public TitleBean(String id, String title, boolean isSelect) {
        this.id = id;
        this.title = title;
        this.isSelect = isSelect;
    }

}

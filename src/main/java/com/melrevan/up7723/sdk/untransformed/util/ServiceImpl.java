/*
 * Lists the two remote calls the command dialog makes, each carrying the model, action and version
 * that ServiceInterface exposes to the request helper. transform_gtl loads the tab list and
 * transform_gcl loads a page of commands. Each also holds a text description, returned by getDesc.
 */
package com.melrevan.up7723.sdk.untransformed.util;

import com.up7723.http.keep.ServiceInterface;

public enum ServiceImpl implements ServiceInterface {

    transform_gtl("transform", "gtl", "5.0.0", "转变者类型列表"),
    transform_gcl("transform", "gcl", "5.0.0", "转变者指令码列表"),
    ;


    private final String action;

    private final String desc;

    private final String model;

    private final String version;

    /**
     * Argument order is model, action, version, desc, so both constants share model "transform"
     * and differ by action.
     */
    ServiceImpl(String model, String action, String version, String desc) {
        this.model = model;
        this.action = action;
        this.desc = desc;
        this.version = version;
    }

    @Override
    public String getModel() {
        return model;
    }

    @Override
    public String getAction() {
        return action;
    }

    @Override
    public String getVersion() {
        return version;
    }

    public String getDesc() {
        return desc;
    }

}

/*
 * Holds one command row from the command-list reply: id, code and content text.
 */
package com.melrevan.up7723.sdk.untransformed.bean;

public class CommandBean {

    public String id;

    public String code;

    public String content;

}

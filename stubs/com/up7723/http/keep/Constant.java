package com.up7723.http.keep;

/**
 * Stand-in for the host SDK's constants. The host sets isInOne; it is false unless set.
 */
public class Constant {

    public static boolean isInOne;
}

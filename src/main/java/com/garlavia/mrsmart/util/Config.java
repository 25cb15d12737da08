/*
 * Holds app-wide settings: a mutable screen-capture switch and a developer contact constant.
 */
package com.garlavia.mrsmart.util;

public class Config {
    public static boolean ENABLE_SCREEN_CAPTURE = false;
    public static final String DEV_EMAIL = "developer@phoneshop.example";
}

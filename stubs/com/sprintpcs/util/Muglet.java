package com.sprintpcs.util;

/**
 * Stand-in for a carrier handset API that no package registry serves. It holds only what
 * BaseMidlet calls. On this host there is no carrier launch URI, so getURI() answers null
 * and BaseMidlet's own catch handles it as on a handset without one.
 */
public class Muglet {

    private static Muglet instance;

    public static Muglet getMuglet() {
        if (instance == null) {
            instance = new Muglet();
        }
        return instance;
    }

    public String getURI() {
        return null;
    }
}

/*
 * Stand-in for Mob tools' Hashon, which no registry serves: turns an object into JSON text (through Gson).
 */
package com.mob.tools.utils;

import com.google.gson.Gson;

public class Hashon {
    private final Gson gson = new Gson();

    public String fromObject(Object object) {
        return gson.toJson(object);
    }
}

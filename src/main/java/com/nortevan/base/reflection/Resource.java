/*
 * Looks up resource ids by name and type in the application's own package through
 * Resources.getIdentifier, and turns string and color ids into their values. Each typed getter
 * goes through getIdentifier, so an unknown name yields id 0 rather than an exception.
 */
package com.nortevan.base.reflection;

import android.content.Context;

/**
 * 按名字查找应用包里的资源
 */
public class Resource {

    public static int getLayout(Context context, String name) {
        return getIdentifier(context, name, "layout");
    }

    public static int getId(Context context, String name) {
        return getIdentifier(context, name, "id");
    }

    public static int getStringId(Context context, String name) {
        return getIdentifier(context, name, "string");
    }

    public static int getColor(Context context, String name) {
        return getIdentifier(context, name, "color");
    }

    public static int getDrawable(Context context, String name) {
        return getIdentifier(context, name, "drawable");
    }

    /**
     * A missing name gives id 0, and getString then throws Resources.NotFoundException.
     */
    public static String getStringValue(Context context, String name) {
        return context.getResources().getString(getStringId(context, name));
    }

    /**
     * 颜色值，格式 #AARRGGBB，可交给 Color.parseColor
     */
    public static String getColorValue(Context context, String name) {
        int color = context.getResources().getColor(getColor(context, name), context.getTheme());
        // %08X keeps the alpha byte and any leading zeros, so opaque red 0xFFFF0000 becomes
        // #FFFF0000 and 0x0000FF00 becomes #0000FF00.
        return String.format("#%08X", color);
    }

    private static int getIdentifier(Context context, String name, String type) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }
}

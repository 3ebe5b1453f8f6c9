/*
 * Creates a Pen subclass reflectively through its no-argument constructor, returning null when
 * lookup or construction throws.
 */
package com.norsalix.game.colorfy.painting.pen;

public class PenFactory {
    public static <T extends Pen> T create(Class<T> clazz) {
        Object pen = null;

        try {
            Class<?> tClass = Class.forName(clazz.getName());
            pen = tClass.newInstance();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return (T) pen;
    }
}

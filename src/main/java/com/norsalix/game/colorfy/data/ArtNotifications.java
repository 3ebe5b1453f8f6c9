package com.norsalix.game.colorfy.data;

/**
 * Notification names about the user's own pictures.
 */
public class ArtNotifications {

    /**
     * Posted when a picture joins the MY_ART list (its first stroke).
     */
    public static final String myArtUpdateNotification = "my_art_update";
}

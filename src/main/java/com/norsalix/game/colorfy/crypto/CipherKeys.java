package com.norsalix.game.colorfy.crypto;

/**
 * Key bytes that PictureManager.getData() transforms in place, so the array is not final.
 */
public class CipherKeys {
    public static byte[] KEY_BYTES = new byte[16];
}

package com.norsalix.game.colorfy.platform.support.util;

/**
 * Request codes of permission requests.
 */
public class PermissionCodes {
    public static final int REQUEST_CODE = 100;
}

/*
 * Prop kinds: three base props plus a Free and an AD variant of each.
 */
package com.norsalix.game.colorfy.painting.tool;

public enum PropType {
    Bomb, Bucket, Hint,

    Bomb_Free, Bomb_AD, Bucket_Free, Bucket_AD, Hint_Free, Hint_AD
}

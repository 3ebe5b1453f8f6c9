package com.talsaria.ads;

/**
 * Kinds of ad placement; a type's name is part of the placement's config path.
 */
public class AdPlacements {
    public enum Type {
        Interstitial,
        Reward
    }
}

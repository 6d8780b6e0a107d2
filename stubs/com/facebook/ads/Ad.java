// Stand-in for Facebook Audience Network (com.facebook.ads.Ad): the type handed to listeners.
package com.facebook.ads;

/**
 * Empty in this stub, unlike the library's Ad, which declares methods such as destroy and
 * getPlacementId.
 */
public interface Ad {
}

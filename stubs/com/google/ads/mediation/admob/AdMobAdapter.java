// Stand-in for the AdMob mediation adapter (com.google.ads.mediation.admob.AdMobAdapter): only
// its class is named, as the key of the network extras of an AdRequest.
package com.google.ads.mediation.admob;

public class AdMobAdapter {
}

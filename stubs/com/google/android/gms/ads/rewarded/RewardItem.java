// Stand-in for the reward a Google rewarded ad grants (the app reads nothing from it).
package com.google.android.gms.ads.rewarded;

public class RewardItem {
}

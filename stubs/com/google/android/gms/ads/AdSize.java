// Stand-in for Google's ads SDK, which no package registry here serves: the banner size that
// Main.ads() names.
package com.google.android.gms.ads;

public class AdSize {

    public static final AdSize SMART_BANNER = new AdSize();
}

// Stand-in for com.aurelhubert:ahbottomnavigation (AHBottomNavigationItem). Small stand-in written for this
// project, because the real artifact has no AndroidX build served here.
package com.aurelhubert.ahbottomnavigation;

public class AHBottomNavigationItem {
    private final String title;
    private final int drawableRes;

    public AHBottomNavigationItem(String title, int drawableRes) {
        this.title = title;
        this.drawableRes = drawableRes;
    }

    public String getTitle() {
        return title;
    }

    public int getDrawableRes() {
        return drawableRes;
    }
}

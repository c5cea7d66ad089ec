// Stand-in for the BannerSlider library (ss.com.bannerslider). Small stand-in written for this project,
// because the real artifact has no AndroidX build served here.
package ss.com.bannerslider.banners;

public class RemoteBanner extends Banner {
    private final String url;

    public RemoteBanner(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }
}

// Stand-in for the BannerSlider library (ss.com.bannerslider). Small stand-in written for this project,
// because the real artifact has no AndroidX build served here. Shows one Picasso-loaded ImageView per banner.
package ss.com.bannerslider.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.squareup.picasso.Picasso;

import java.util.List;

import ss.com.bannerslider.banners.Banner;
import ss.com.bannerslider.banners.RemoteBanner;

public class BannerSlider extends HorizontalScrollView {
    private final LinearLayout strip;

    public BannerSlider(Context context) {
        this(context, null);
    }

    public BannerSlider(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        strip = new LinearLayout(context);
        strip.setOrientation(LinearLayout.HORIZONTAL);
        addView(strip, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
    }

    public void setBanners(List<Banner> banners) {
        strip.removeAllViews();
        if (banners == null) return;
        int width = getResources().getDisplayMetrics().widthPixels;
        for (Banner banner : banners) {
            ImageView image = new ImageView(getContext());
            image.setScaleType(ImageView.ScaleType.CENTER_CROP);
            strip.addView(image, new LinearLayout.LayoutParams(width, LinearLayout.LayoutParams.MATCH_PARENT));
            if (banner instanceof RemoteBanner) {
                String url = ((RemoteBanner) banner).getUrl();
                if (url != null && !url.isEmpty()) {
                    Picasso.with(getContext()).load(url).into(image);
                }
            }
        }
    }
}

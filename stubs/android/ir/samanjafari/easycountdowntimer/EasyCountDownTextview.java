// Stand-in for ir.samanjafari.easycountdowntimer (EasyCountDownTextview). Small stand-in written for this
// project, because the real artifact has no AndroidX build served here.
package ir.samanjafari.easycountdowntimer;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.TextView;

import java.util.Locale;

public class EasyCountDownTextview extends TextView {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private long remainingMillis;
    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            remainingMillis = Math.max(0, remainingMillis - 1000);
            render();
            if (remainingMillis > 0) {
                handler.postDelayed(this, 1000);
            }
        }
    };

    public EasyCountDownTextview(Context context) {
        super(context);
        render();
    }

    public EasyCountDownTextview(Context context, AttributeSet attrs) {
        super(context, attrs);
        render();
    }

    public void setTime(int hours, int minutes, int seconds, int milliseconds) {
        handler.removeCallbacks(tick);
        remainingMillis = Math.max(0L,
                hours * 3600000L + minutes * 60000L + seconds * 1000L + milliseconds);
        render();
    }

    public void startTimer() {
        handler.removeCallbacks(tick);
        if (remainingMillis > 0) {
            handler.postDelayed(tick, 1000);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        handler.removeCallbacks(tick);
        super.onDetachedFromWindow();
    }

    private void render() {
        long totalSeconds = remainingMillis / 1000;
        setText(String.format(Locale.US, "%02d:%02d:%02d",
                totalSeconds / 3600, (totalSeconds / 60) % 60, totalSeconds % 60));
    }
}

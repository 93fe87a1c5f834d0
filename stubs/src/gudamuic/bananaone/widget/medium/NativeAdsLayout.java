package gudamuic.bananaone.widget.medium;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/** Stand-in for the bananaone library's native ad view: an empty ad slot. */
public class NativeAdsLayout extends FrameLayout {

    public NativeAdsLayout(Context context) {
        super(context);
    }

    public NativeAdsLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Does nothing; no ads are loaded. */
    public void refresh() {
    }
}

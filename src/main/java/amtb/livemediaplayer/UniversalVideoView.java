package amtb.livemediaplayer;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The live player: plays a stream exactly as the on-demand player does.
 */
public class UniversalVideoView extends amtb.mediaplayer.UniversalVideoView {
    public UniversalVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}

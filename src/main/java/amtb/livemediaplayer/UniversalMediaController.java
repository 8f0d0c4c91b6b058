package amtb.livemediaplayer;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The live player's controls: the same as the on-demand ones, static fields included.
 */
public class UniversalMediaController extends amtb.mediaplayer.UniversalMediaController {
    public UniversalMediaController(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}

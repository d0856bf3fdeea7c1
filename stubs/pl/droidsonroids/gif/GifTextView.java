// Stand-in for android-gif-drawable's GifTextView: a TextView whose background is a GifDrawable.
package pl.droidsonroids.gif;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class GifTextView extends TextView {
    public GifTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}

// Stand-in for android-gif-drawable's GifDrawable (its native decoder can't load here): draws the
// GIF's first frame, and starts, stops and takes a speed like the real one.
package pl.droidsonroids.gif;

import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.BitmapDrawable;

import java.io.IOException;

public class GifDrawable extends BitmapDrawable implements Animatable {
    private boolean running = true;
    private float speed = 1f;

    public GifDrawable(Resources res, int id) throws IOException {
        super(res, BitmapFactory.decodeResource(res, id));
        if (getBitmap() == null) {
            throw new IOException("Could not decode GIF resource " + id);
        }
    }

    @Override
    public void start() {
        // Only a flag changes here, and no frames play, unlike the library.
        running = true;
    }

    @Override
    public void stop() {
        running = false;
    }

    @Override
    public boolean isRunning() {
        return running;
    }

    public void setSpeed(float factor) {
        if (factor <= 0f) {
            throw new IllegalArgumentException("Speed factor is not positive");
        }
        speed = factor;
    }
}

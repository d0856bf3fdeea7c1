/*
 * Runs the app under Robolectric with native graphics so drawing yields real pixels: the provider
 * is set up, the launcher activity is built from its launch intent and made visible, and its decor
 * view is walked for text and rendered to PNG.
 */
package entertainment.banana.drinkmeup;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.firebase.provider.FirebaseInitProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start command (see README): launches the launcher activity from its launch intent the way a
 * phone does, prints the text on screen and saves a screenshot to target/screenshot.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        // A phone creates the manifest's content providers when the app's process starts
        Robolectric.setupContentProvider(FirebaseInitProvider.class);
        // Null when the manifest has no launcher activity, and then launch.getComponent() throws a
        // NullPointerException.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        // The class is loaded by name from the intent's component; asSubclass throws
        // ClassCastException if it is not an Activity.
        Activity activity = Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch)
                .setup().visible().get();
        View screen = activity.getWindow().getDecorView();
        print(screen);
        // A zero width or height, as before layout, makes createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        File file = new File("target/screenshot.png");
        FileOutputStream out = new FileOutputStream(file);
        // PNG is lossless, so the quality 100 is ignored.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        System.out.println("Screenshot: " + file.getAbsolutePath());
    }

    private static void print(View view) {
        // A view that is INVISIBLE or GONE skips itself and all its children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Buttons and other TextView subclasses print too, labelled by their own class name.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(view.getClass().getSimpleName() + ": " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}

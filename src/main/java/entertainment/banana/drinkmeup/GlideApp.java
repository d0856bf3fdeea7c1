/*
 * Static entry point that forwards each call unchanged to the Glide class: cache directory
 * lookups, the shared Glide instance, the init and tearDown hooks marked for testing, and request
 * managers for a context, activity, fragment or view. Each with overload casts Glide's result to
 * GlideRequests. That cast succeeds only when Glide is configured to produce GlideRequests
 * instances, and otherwise throws ClassCastException.
 */
package entertainment.banana.drinkmeup;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.VisibleForTesting;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;

import java.io.File;

public final class GlideApp {


  /**
   * Private constructor, because the class offers only static methods.
   */
  private GlideApp() { }

  /**
   * May return null, as the annotation allows, when Glide cannot provide a cache directory.
   */
  @Nullable
  public static File getPhotoCacheDir(@NonNull Context context) {
    return Glide.getPhotoCacheDir(context);
  }

  @Nullable
  public static File getPhotoCacheDir(@NonNull Context context, @NonNull String cacheName) {
    return Glide.getPhotoCacheDir(context, cacheName);
  }

  @NonNull
  public static Glide get(@NonNull Context context) {
    return Glide.get(context);
  }

  /**
   * Deprecated overload that installs an already built Glide instance.
   */
  @Deprecated
  @SuppressLint(value = "VisibleForTests")
  @VisibleForTesting()
  public static void init(Glide glide) {
    Glide.init(glide);
  }

  @SuppressLint(value = "VisibleForTests")
  @VisibleForTesting()
  public static void init(@NonNull Context context, @NonNull GlideBuilder builder) {
    Glide.init(context, builder);
  }

  @SuppressLint(value = "VisibleForTests")
  @VisibleForTesting()
  public static void tearDown() {
    Glide.tearDown();
  }

  @NonNull
  public static GlideRequests with(@NonNull Context context) {
    return (GlideRequests) Glide.with(context);
  }

  @NonNull
  public static GlideRequests with(@NonNull Activity activity) {
    return (GlideRequests) Glide.with(activity);
  }

  @NonNull
  public static GlideRequests with(@NonNull FragmentActivity activity) {
    return (GlideRequests) Glide.with(activity);
  }

  @NonNull
  public static GlideRequests with(@NonNull Fragment fragment) {
    return (GlideRequests) Glide.with(fragment);
  }

  @NonNull
  public static GlideRequests with(@NonNull android.support.v4.app.Fragment fragment) {
    return (GlideRequests) Glide.with(fragment);
  }

  @NonNull
  public static GlideRequests with(@NonNull View view) {
    return (GlideRequests) Glide.with(view);
  }
}

/*
 * Connects Glide's startup to the app's module. Configuration and component registration pass
 * straight through to one DrinkMeUpGlideModule instance. Manifest module lookup is turned off, no
 * modules are excluded, and every request manager Glide builds comes out as a GlideRequests.
 */
package com.bumptech.glide;

import android.content.Context;
import android.support.annotation.NonNull;

import com.bumptech.glide.manager.Lifecycle;
import com.bumptech.glide.manager.RequestManagerRetriever;
import com.bumptech.glide.manager.RequestManagerTreeNode;

import entertainment.banana.drinkmeup.DrinkMeUpGlideModule;
import entertainment.banana.drinkmeup.GlideRequests;

import java.util.Collections;
import java.util.Set;

/**
 * Written by hand in place of what Glide's annotation processor generates: Glide finds the app's
 * module through this class by name, and builds GlideRequests through it.
 */
final class GeneratedAppGlideModuleImpl extends GeneratedAppGlideModule {
  /**
   * Created with this object, so the same module instance receives both applyOptions and
   * registerComponents.
   */
  private final DrinkMeUpGlideModule appGlideModule = new DrinkMeUpGlideModule();

  @Override
  public void applyOptions(@NonNull Context context, @NonNull GlideBuilder builder) {
    appGlideModule.applyOptions(context, builder);
  }

  @Override
  public void registerComponents(@NonNull Context context, @NonNull Glide glide, @NonNull Registry registry) {
    appGlideModule.registerComponents(context, glide, registry);
  }

  @Override
  public boolean isManifestParsingEnabled() {
    // False keeps Glide from loading modules declared in the manifest.
    return false;
  }

  @NonNull
  @Override
  Set<Class<?>> getExcludedModuleClasses() {
    return Collections.emptySet();
  }

  @NonNull
  @Override
  RequestManagerRetriever.RequestManagerFactory getRequestManagerFactory() {
    return new RequestManagerRetriever.RequestManagerFactory() {
      @Override
      public RequestManager build(@NonNull Glide glide, @NonNull Lifecycle lifecycle, @NonNull RequestManagerTreeNode treeNode, @NonNull Context context) {
        // Every request manager is this subclass, so Glide.with(...) returns objects that are
        // GlideRequests at runtime.
        return new GlideRequests(glide, lifecycle, treeNode, context);
      }
    };
  }
}

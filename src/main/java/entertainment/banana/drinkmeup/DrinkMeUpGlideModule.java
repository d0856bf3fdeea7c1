/*
 * Lets Glide load images from Firebase Storage references. Registration adds a loader factory from
 * StorageReference to InputStream, and each load keys its cache entry on the reference's string
 * form. The fetcher downloads the whole object into memory and hands Glide a byte stream.
 * ProfileCard passes such references to Glide.load, and they end up here.
 */
package entertainment.banana.drinkmeup;

import android.content.Context;
import android.support.annotation.NonNull;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.Registry;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.data.DataFetcher;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.bumptech.glide.load.model.MultiModelLoaderFactory;
import com.bumptech.glide.module.AppGlideModule;
import com.bumptech.glide.signature.ObjectKey;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.storage.StorageReference;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

/**
 * The app's Glide module: lets Glide load a picture from a Firebase Storage reference.
 */
public class DrinkMeUpGlideModule extends AppGlideModule {

    // Pictures are JPEGs of a phone's screen size at most
    private static final long MAX_PICTURE_BYTES = 10 * 1024 * 1024;

    @Override
    public void registerComponents(@NonNull Context context, @NonNull Glide glide, @NonNull Registry registry) {
        // append places this loader after any Glide already has for the same model and data types;
        // the factory keeps no state, so teardown has nothing to release.
        registry.append(StorageReference.class, InputStream.class, new ModelLoaderFactory<StorageReference, InputStream>() {
            @Override
            public ModelLoader<StorageReference, InputStream> build(MultiModelLoaderFactory multiFactory) {
                return new StorageLoader();
            }

            @Override
            public void teardown() {
            }
        });
    }

    static class StorageLoader implements ModelLoader<StorageReference, InputStream> {
        @Override
        public LoadData<InputStream> buildLoadData(@NonNull final StorageReference reference, int width, int height, @NonNull Options options) {
            // The key is reference.toString(), so references with equal string forms share one
            // cache entry even if the stored picture behind them changes.
            return new LoadData<>(new ObjectKey(reference.toString()), new DataFetcher<InputStream>() {
                @Override
                public void loadData(@NonNull Priority priority, @NonNull DataCallback<? super InputStream> callback) {
                    try {
                        // Tasks.await blocks the calling thread until the download finishes, and
                        // Glide runs fetchers off the main thread. getBytes fails rather than read
                        // past MAX_PICTURE_BYTES, and that failure, like an interrupt or any other
                        // exception, reaches Glide through onLoadFailed.
                        callback.onDataReady(new ByteArrayInputStream(Tasks.await(reference.getBytes(MAX_PICTURE_BYTES))));
                    } catch (Exception e) {
                        callback.onLoadFailed(e);
                    }
                }

                @Override
                public void cleanup() {
                }

                @Override
                public void cancel() {
                }

                @NonNull
                @Override
                public Class<InputStream> getDataClass() {
                    return InputStream.class;
                }

                @NonNull
                @Override
                public DataSource getDataSource() {
                    // REMOTE tells Glide the bytes came over the network, which its disk cache
                    // strategy weighs when deciding what to store.
                    return DataSource.REMOTE;
                }
            });
        }

        @Override
        public boolean handles(@NonNull StorageReference reference) {
            // Accepts every reference; a bad one fails only when the download runs.
            return true;
        }
    }
}

// Stand-in for the Play Store's in-app billing helper (IabHelper). No store is reached: setup
// succeeds and the inventory holds only the purchases a test adds with addTestPurchase, so the
// app is unpaid. Results come back on the main looper, as the real helper's do.
package entertainment.banana.drinkmeup.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class IabHelper {
    public static final int BILLING_RESPONSE_RESULT_OK = 0;

    private static final List<Purchase> testPurchases = new ArrayList<>();

    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean setupDone;
    private boolean disposed;
    private boolean asyncInProgress;

    /**
     * The key is ignored here, while the real helper checks purchase signatures with it.
     */
    public IabHelper(Context context, String base64PublicKey) {
    }

    /** For a test's own call only: a purchase the store then reports. */
    public static synchronized void addTestPurchase(Purchase purchase) {
        testPurchases.add(purchase);
    }

    /** For a test's own call only: the store forgets every purchase. */
    public static synchronized void clearTestPurchases() {
        testPurchases.clear();
    }

    /**
     * This logs nothing, unlike the real helper.
     */
    public void enableDebugLogging(boolean enable) {
    }

    public void startSetup(final OnIabSetupFinishedListener listener) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (disposed) {
                    return;
                }
                setupDone = true;
                listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_OK));
            }
        });
    }

    public void queryInventoryAsync(final QueryInventoryFinishedListener listener) throws IabAsyncInProgressException {
        if (!setupDone) {
            throw new IllegalStateException("IAB helper is not set up.");
        }
        if (asyncInProgress) {
            throw new IabAsyncInProgressException("Can't start async operation because another one is in progress.");
        }
        asyncInProgress = true;
        final Inventory inventory;
        synchronized (IabHelper.class) {
            inventory = new Inventory(testPurchases);
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                asyncInProgress = false;
                if (!disposed) {
                    listener.onQueryInventoryFinished(new IabResult(BILLING_RESPONSE_RESULT_OK), inventory);
                }
            }
        });
    }

    public void disposeWhenFinished() {
        disposed = true;
    }

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inv);
    }

    public static class IabAsyncInProgressException extends Exception {
        public IabAsyncInProgressException(String message) {
            super(message);
        }
    }
}

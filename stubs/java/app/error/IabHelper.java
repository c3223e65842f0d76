package app.error;

import android.content.Context;
import android.content.Intent;

/**
 * Stand-in for the store billing helper (a store service, not rebuilt here). It answers unpaid:
 * setup finishes with "billing unavailable", nothing is consumed and no purchase result is taken.
 */
public class IabHelper {
    public static final int BILLING_UNAVAILABLE = 3;

    public IabHelper(Context context, String publicKey) {
    }

    public void startSetup(SetupListener listener) {
        listener.onSetupFinished(new IabResult(BILLING_UNAVAILABLE, "billing unavailable"));
    }

    public void consumeAsync(ConsumeListener listener) {
        listener.onConsumeFinished(new IabResult(BILLING_UNAVAILABLE, "nothing to consume"), null);
    }

    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    public void dispose() {
    }

    public interface SetupListener {
        void onSetupFinished(IabResult result);
    }

    public interface QueryListener {
        void onQueryFinished(IabResult result, Inventory inventory);
    }

    public interface ConsumeListener {
        void onConsumeFinished(IabResult result, Purchase purchase);
    }
}

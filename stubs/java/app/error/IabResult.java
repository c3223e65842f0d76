package app.error;

import android.util.Log;

/**
 * Stand-in for the store billing result (billing is not rebuilt here): a response code and its
 * message.
 */
public class IabResult {
    private final int response;
    private final String message;

    public IabResult(int response, String message) {
        this.response = response;
        this.message = message;
    }

    public boolean isSuccess() {
        return response == 0;
    }

    public void report() {
        Log.i("IabResult", response + " " + message);
    }
}

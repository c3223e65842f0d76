package app.api;

import android.os.AsyncTask;

import java.io.IOException;

import app.callback.StatusListener;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Runs one backend request off the main thread: onStatus(id) before it starts, onResponse after,
 * with the HTTP code (0 and the error's message when it failed) and the body.
 */
public class UploadTask extends AsyncTask<Void, Void, Void> {
    private static final OkHttpClient client = new OkHttpClient();
    private final StatusListener listener;
    private final Request request;
    private final int id;
    private int code;
    private String error;
    private String contentType;
    private String body;

    public UploadTask(StatusListener listener, Request request, int id) {
        this.listener = listener;
        this.request = request;
        this.id = id;
    }

    @Override
    protected void onPreExecute() {
        listener.onStatus(id);
    }

    @Override
    protected Void doInBackground(Void... voids) {
        try (Response response = client.newCall(request).execute()) {
            code = response.code();
            contentType = response.header("Content-Type");
            body = response.body().string();
        } catch (IOException e) {
            error = String.valueOf(e.getMessage());
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        listener.onResponse(id, code, request.url().toString(), error, contentType, body);
    }
}

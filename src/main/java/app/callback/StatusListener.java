package app.callback;

/**
 * Hears an UploadTask: onStatus(id) when the request starts, then onResponse with the request id,
 * the HTTP code, the URL, an error message (null on success), the content type and the body.
 */
public interface StatusListener {
    void onStatus(int id);

    void onResponse(int id, int httpCode, String url, String error, String contentType, String response);
}

/*
 * Posts the feedback text and package name as a form-encoded body to one fixed endpoint. It uses a
 * single OkHttp client built once in the static initializer and returns the raw response body,
 * leaving the parsing to the caller. The call blocks, so it has to run off the main thread;
 * FeedbackFragment runs it from an AsyncTask.
 */
package com.cybevik.download.rating;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;

public class FeedbackApi {
	private static OkHttpClient httpClient;

	static {
		OkHttpClient.Builder builder = new OkHttpClient().newBuilder();
		// A failed connection is retried. Connect and read each time out after 30 s, and write
		// after 10 s.
		builder.retryOnConnectionFailure(true);
		builder.connectTimeout(30, TimeUnit.SECONDS);
		builder.writeTimeout(10, TimeUnit.SECONDS);
		builder.readTimeout(30, TimeUnit.SECONDS);
		httpClient = builder.build();
	}

	public static String postFeedback(String feedback, String packageName) throws IOException {
		String responseBody = "";

		FormBody body = new FormBody.Builder()
				.add("userTxt", feedback)
				.add("packageName", packageName)
				.build();

		Request.Builder requestBuilder = new Request.Builder()
				.url("https://service.example/user/api.php");

		requestBuilder.post(body);
		Request request = requestBuilder.build();

		// execute() blocks until the response arrives. Network failures throw IOException to the
		// caller; an error status still returns its body.
		responseBody = httpClient.newCall(request).execute().body().string();

		return responseBody;
	}

}

/*
 * Shows the feedback screen reached from a neutral or sad mood. The send button first checks for a
 * network connection, then for non-empty text, then logs the action through ActivityRating.
 * SendFeedbackTask then posts the text via FeedbackApi, swapping the button for a progress bar.
 * When the post finishes, the task shows a toast and closes the activity. onAttach sets context
 * and activity and onDetach clears them, so delayed callbacks can tell that the screen was left.
 */
package com.cybevik.download.rating;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.melledex.Views.AAEditText;
import com.melledex.Views.AATextView;
import com.cybevik.download.AppStrings;
import com.cybevik.download.Ids;
import com.cybevik.download.LayoutIds;

import app.util.AppUtils;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class FeedbackFragment extends Fragment {

	private AppCompatActivity activity;

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		// onDetach resets this to null; the delayed keyboard task and onPostExecute test for that.
		this.context = context;
		if (context instanceof AppCompatActivity)
			activity = (AppCompatActivity) context;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// This needs activity to be non-null, so the host must be an AppCompatActivity.
		// attachToRoot is false because the fragment manager adds the returned view itself.
		LayoutInflater mInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		return mInflater.inflate(LayoutIds.dg_rating_contact, container, false);
	}

	@Override
	public void onDetach() {
		super.onDetach();
		this.context = null;
		this.activity = null;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		bindViews(view);
		setupSendButton();

		// The keyboard opens 500 ms after the view is created.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				// Skipped when the screen was left before the delay ran out.
				if (context != null)
					AppUtils.showSoftKeyboard(context, feedbackInput);
			}
		}, 500);

	}

	private void bindViews(View view) {
		feedbackInput = view.findViewById(Ids.et);
		sendButton = view.findViewById(Ids.iv_send);
		titleView = view.findViewById(Ids.tv_title);
		progressBar = view.findViewById(Ids.progress);
	}

	private AAEditText feedbackInput;
	private ImageView sendButton;
	private Context context;
	private AATextView titleView;
	private ProgressBar progressBar;

	public static FeedbackFragment newInstance(int state) {
		Bundle extras = new Bundle();
		extras.putInt("state", state);

		FeedbackFragment fragment = new FeedbackFragment();
		fragment.setArguments(extras);
		return fragment;
	}

	private void setupSendButton() {
		sendButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (feedbackInput.getText() == null) {
					return;
				}
				String feedback = feedbackInput.getText().toString();
				// Connectivity is checked before emptiness, so empty text while offline gets the
				// offline message.
				if (!AppUtils.isNetworkConnected(context)) {
					AppUtils.showLightToast(getString(AppStrings.internet_is_not_connected), activity);
				} else if (feedback.length() == 0) {
					AppUtils.showLightToast(getString(AppStrings.please_enter_your_opinion), activity);
				} else {
				    ((ActivityRating)activity).logAction("دکمه ارسال پیشنهاد");
					// A click is only possible while the button is visible; onPreExecute hides it
					// before the request starts.
					new SendFeedbackTask(feedback).execute();
				}

			}
		});

	}

	public class SendFeedbackTask extends AsyncTask<Void, Void, Integer> {

		String feedbackText;
		String packageName;

		SendFeedbackTask(String aFeedbackText) {
			feedbackText = aFeedbackText;
			// The package name is read here, on the UI thread while activity is set, rather than
			// in doInBackground, where onDetach may already have cleared it.
			packageName = activity.getPackageName();

		}

		@Override
		protected Integer doInBackground(Void... params) {

			// The result is 1 when the JSON "status" is "ok". It is 2 for any other status, a
			// network error or a body that is not valid JSON.
			int rv = -1;
			try {
				String response = FeedbackApi.postFeedback(feedbackText, packageName);

				JSONObject responseJson = new JSONObject(response);
				// A missing "status" key throws JSONException, which also gives 2.
				String status = responseJson.getString("status");
				if (status.equals("ok")) {
					rv = 1;
				} else {
					rv = 2;
				}
			} catch (IOException | JSONException e1) {
				e1.printStackTrace();
				rv = 2;
			}

			return rv;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			sendButton.setVisibility(View.GONE);
			progressBar.setVisibility(View.VISIBLE);
			titleView.setText(AppStrings.sending_msg);
		}

		@Override
		protected void onPostExecute(final Integer success) {
			super.onPostExecute(success);

			// A screen left while the request ran has nothing to show it on.
			if (activity == null || !isAdded()) {
				return;
			}
			// Success thanks the user, any failure shows an error, and either way the activity
			// closes.
			if (success == 1) {
				AppUtils.showLightToast(getString(AppStrings.thanks), activity);
			} else {
				AppUtils.showLightToast(getString(AppStrings.unfortunately_error_occurred), activity);
			}
			activity.finish();

		}

	}

}

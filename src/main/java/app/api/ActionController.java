package app.api;

import android.content.Context;
import android.os.AsyncTask;

import com.ellatro.instayar.helper.AccountStore;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import app.callback.ActivityListener;
import app.callback.ListListener;
import app.device.FileCookieStore;
import app.device.InstagramClient;
import app.model.UserCard;
import okhttp3.OkHttpClient;
import okhttp3.Response;

/**
 * The earn screen's work. It lists the user's accounts that take part (enabled, IP8) and the
 * targets the backend hands out: users to follow for gems (type 2), posts to like for coins
 * (type 3). The current target is shown (onListResult / onListUpdated); acting on it
 * (followTarget / likeTarget, the earn button) follows or likes it from every taking-part account,
 * reports each to the backend, which pays, and tells the reward (onListItemAdded /
 * onListItemChanged) before the next target is shown; skipping (skipUser / skipPost) moves on
 * without acting. Leaving automatic mode (reloadUsers / reloadPosts) gets the targets again, as the
 * automatic run used some up. With no target left, onListRefreshed. Error codes for onActivityLogged: -5 the backend failed, -9 no target,
 * -11 Instagram refused the action.
 */
public class ActionController {
    private static final OkHttpClient http = new OkHttpClient();
    private final Context context;
    private final int type;
    private final ListListener listListener;
    private final ActivityListener activityListener;
    private final List<JSONObject> targets = new ArrayList<>();
    private final List<UserCard> accounts = new ArrayList<>();

    public ActionController(Context context, int type, ListListener listListener, ActivityListener activityListener) {
        this.context = context;
        this.type = type;
        this.listListener = listListener;
        this.activityListener = activityListener;
        load();
    }

    private static JSONObject call(okhttp3.Request request) throws IOException, JSONException {
        try (Response response = http.newCall(request).execute()) {
            return new JSONObject(response.body().string());
        }
    }

    public void followTarget(String query) {
        act();
    }

    public void likeTarget(String query) {
        act();
    }

    private void load() {
        accounts.clear();
        JSONArray stored = new AccountStore(context).loadAccounts();
        for (int i = 0; i < stored.length(); i++) {
            JSONObject account = stored.optJSONObject(i);
            UserCard card = new UserCard();
            card.setName(account.optString("IP2"));
            card.setEnabled(account.optBoolean("IP8", true));
            accounts.add(card);
        }
        listListener.onListLoaded(accounts);
        fetchTargets();
    }

    /**
     * Gets the targets from the backend and shows the current one when the answer comes.
     */
    private void fetchTargets() {
        new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(Void... voids) {
                try {
                    JSONObject answer = call(new ApiClient(context).getTargets(type));
                    JSONArray list = answer.getJSONArray("data");
                    targets.clear();
                    for (int i = 0; i < list.length(); i++) {
                        targets.add(list.getJSONObject(i));
                    }
                    return answer.getBoolean("status");
                } catch (IOException | JSONException e) {
                    e.printStackTrace();
                    return false;
                }
            }

            @Override
            protected void onPostExecute(Boolean ok) {
                if (ok) {
                    publishTargets();
                } else {
                    activityListener.onActivityLogged(-5, null, null);
                }
            }
        }.execute();
    }

    /**
     * Shows the next target, or tells that none is left.
     */
    public void publishTargets() {
        if (targets.isEmpty()) {
            listListener.onListRefreshed();
            return;
        }
        JSONObject target = targets.get(0);
        if (type == 3) {
            listListener.onListUpdated(true, target.optString("media_id"), target.optString("image"));
        } else {
            listListener.onListResult(true, target.optString("id"), target.optString("image"));
        }
    }

    public boolean hasActiveTargets() {
        return !targets.isEmpty();
    }

    public int countEnabledAccounts() {
        int count = 0;
        for (UserCard account : accounts) {
            if (account.isEnabled()) {
                count++;
            }
        }
        return count;
    }

    public void reloadUsers() {
        fetchTargets();
    }

    public void reloadPosts() {
        fetchTargets();
    }

    public void skipUser() {
        skip();
    }

    public void skipPost() {
        skip();
    }

    private void skip() {
        if (!targets.isEmpty()) {
            targets.remove(0);
        }
        publishTargets();
    }

    /**
     * Follows (or likes) the current target from every taking-part account and reports each to the
     * backend; the reward is what the backend paid.
     */
    private void act() {
        final JSONObject target = targets.isEmpty() ? null : targets.remove(0);
        if (target == null) {
            activityListener.onActivityLogged(-9, null, null);
            return;
        }
        final String item = target.optString(type == 3 ? "media_id" : "id");
        final String image = target.optString("image");
        final List<String> names = new ArrayList<>();
        for (UserCard account : accounts) {
            if (account.isEnabled()) {
                names.add(account.getName());
            }
        }
        final FileCookieStore sessions = new FileCookieStore(context.getCacheDir());
        new AsyncTask<Void, Void, Integer>() {
            int reward;

            @Override
            protected Integer doInBackground(Void... voids) {
                int result = 0;
                for (String name : names) {
                    InstagramClient client = new InstagramClient(name, sessions.load(name));
                    if (!(type == 3 ? client.like(item) : client.follow(item))) {
                        result = -11;
                        continue;
                    }
                    try {
                        JSONObject answer = call(new ApiClient(context).reportAction(type, item, name));
                        if (answer.getBoolean("status")) {
                            reward += answer.getJSONObject("data").getInt("earned");
                        } else {
                            result = -5;
                        }
                    } catch (IOException | JSONException e) {
                        e.printStackTrace();
                        result = -5;
                    }
                }
                return result;
            }

            @Override
            protected void onPostExecute(Integer code) {
                if (reward > 0) {
                    if (type == 3) {
                        listListener.onListItemChanged(item, reward);
                    } else {
                        listListener.onListItemAdded(item, reward);
                    }
                }
                activityListener.onActivityLogged(code, item, image);
                publishTargets();
            }
        }.execute();
    }
}

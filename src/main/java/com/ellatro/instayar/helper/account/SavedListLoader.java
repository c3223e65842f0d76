/*
 * Reads the edge array that AccountSyncTask wrote and converts each node with toOrder, the same
 * conversion the sync uses, so cached and fresh posts come out alike. The list reaches
 * Callback.onLoaded on the main thread.
 */
package com.ellatro.instayar.helper.account;

import android.os.AsyncTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import app.model.Order;

/**
 * Reads the posts that the last AccountSyncTask kept, so the grid shows before the new sync ends.
 */
public class SavedListLoader extends AsyncTask<Void, Void, List<Order>> {
    /**
     * AccountSyncTask writes this same file name, so renaming it here changes both.
     */
    static final String FILE = "posts.json";
    private final File cacheDir;
    private final Callback callback;

    public SavedListLoader(File cacheDir, Callback callback) {
        this.cacheDir = cacheDir;
        this.callback = callback;
    }

    /**
     * A post of the grid (view type 22): its media id, shortcode, display URL, image URL, thumbnail
     * and like count.
     */
    static Order toOrder(JSONObject node) throws JSONException {
        Order order = new Order();
        order.setViewType(22);
        order.setMediaId(node.getString("id"));
        order.setShortcode(node.getString("shortcode"));
        order.setDisplayUrl(node.getString("display_url"));
        order.setImageUrl(node.getString("display_url"));
        order.setThumbnailUrl(node.optString("thumbnail_src"));
        order.setLikeCount(node.getJSONObject("edge_liked_by").getInt("count"));
        return order;
    }

    @Override
    protected List<Order> doInBackground(Void... voids) {
        List<Order> posts = new ArrayList<>();
        File file = new File(cacheDir, FILE);
        // With no file yet, as before the first sync, the list is empty. A read or parse error
        // ends the loop but keeps the posts parsed before it, so the callback may receive a
        // partial list.
        if (file.exists()) {
            try {
                JSONArray edges = new JSONArray(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
                for (int i = 0; i < edges.length(); i++) {
                    posts.add(toOrder(edges.getJSONObject(i).getJSONObject("node")));
                }
            } catch (IOException | JSONException e) {
                e.printStackTrace();
            }
        }
        return posts;
    }

    @Override
    protected void onPostExecute(List<Order> posts) {
        callback.onLoaded(posts);
    }

    public interface Callback {
        void onLoaded(List<Order> posts);
    }
}

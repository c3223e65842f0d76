package app.device;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Keeps each Instagram account's session cookies in a file of its own under the given folder.
 */
public class FileCookieStore {
    private final File folder;

    public FileCookieStore(File folder) {
        this.folder = folder;
    }

    private File file(String username) {
        return new File(folder, username + ".cookies");
    }

    public void save(String username, Map<String, String> cookies) {
        folder.mkdirs();
        try (FileOutputStream out = new FileOutputStream(file(username))) {
            out.write(new JSONObject(cookies).toString().getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * The saved cookies, empty when the account has none.
     */
    public Map<String, String> load(String username) {
        Map<String, String> cookies = new HashMap<>();
        File file = file(username);
        if (file.exists()) {
            try (FileInputStream in = new FileInputStream(file)) {
                byte[] bytes = new byte[(int) file.length()];
                int read = in.read(bytes);
                JSONObject json = new JSONObject(new String(bytes, 0, Math.max(read, 0), StandardCharsets.UTF_8));
                for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
                    String key = keys.next();
                    cookies.put(key, json.getString(key));
                }
            } catch (IOException | JSONException e) {
                e.printStackTrace();
            }
        }
        return cookies;
    }
}

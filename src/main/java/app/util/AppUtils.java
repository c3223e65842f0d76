package app.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

public class AppUtils {

    /**
     * Toast with the light layout shown for LENGTH_LONG. If the activity has a toast_layout_root
     * view, the layout is attached to it and that view is returned; otherwise the inflated layout
     * itself is returned. Either way, textview_toast must exist inside the returned view.
     */
    public static void showLightLongToast(String msg, Activity activity) {
        //get the parent view group for the toast
        ViewGroup vg = activity.findViewById(ViewIds.toast_layout_root);
        //inflate the toast using the inflater
        LayoutInflater inflater = activity.getLayoutInflater();
        View layout = inflater.inflate(LayoutIds.toast_util_light, vg);
        //get the text view for showing the message
        TextView text = layout.findViewById(ViewIds.textview_toast);
        //set the message
        text.setText(msg);
        //create a custom toast
        Toast toast = new Toast(activity);
        // The 100 offset is in raw pixels, not dp, so the gap above the bottom edge changes with
        // screen density.
        toast.setGravity(Gravity.BOTTOM, 0, 100);
        toast.setDuration(Toast.LENGTH_LONG);
        toast.setView(layout);
        toast.show();
    }

    /**
     * Same as showLightLongToast, but shown for LENGTH_SHORT.
     */
    public static void showLightToast(String msg, Activity activity) {
        //get the parent view group for the toast
        ViewGroup vg = activity.findViewById(ViewIds.toast_layout_root);
        //inflate the toast using the inflater
        LayoutInflater inflater = activity.getLayoutInflater();
        View layout = inflater.inflate(LayoutIds.toast_util_light, vg);
        //get the text view for showing the message
        TextView text = layout.findViewById(ViewIds.textview_toast);
        //set the message
        text.setText(msg);
        //create a custom toast
        Toast toast = new Toast(activity);
        toast.setGravity(Gravity.BOTTOM, 0, 100);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.setView(layout);
        toast.show();
    }

    /**
     * Same flow as showLightToast, using the dark layout.
     */
    public static void showDarkToast(String msg, Activity activity) {
        ViewGroup vg = activity.findViewById(ViewIds.toast_layout_root);
        //inflate the linear layout from our custom toast layout file
        LayoutInflater inflater = activity.getLayoutInflater();
        View layout = inflater.inflate(LayoutIds.toast_util_dark, vg);
        TextView text = layout.findViewById(ViewIds.textview_toast);
        text.setText(msg);
        Toast toast = new Toast(activity);
        toast.setGravity(Gravity.BOTTOM, 0, 100);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.setView(layout);
        toast.show();
    }

    /**
     * Format a number by adding Thousands delimiter
     *
     * @return example: input = 1234567 output = 1,234,567
     */
    @SuppressLint("DefaultLocale")
    public static String formatNumber(String formatMe) {
        // Strings of three characters or fewer are returned as-is, without parsing. Longer ones
        // must parse as a long, or a NumberFormatException is thrown. Grouping follows the default
        // locale, so the separator is not always a comma.
        if (formatMe.length() > 3) {
            long num = Long.parseLong(formatMe);
            return String.format("%,d", num);
        } else {
            return formatMe;
        }
    }

    /**
     * Check over sdk versions and request permission
     * if needed according to it
     *
     * @param activity     the activity that checking the permission
     * @param permission   use Manifest.permission.XXXX_PERMISSION
     * @param requestCode: a number to return in
     *                     onRequestPermissionsResult(requestCode,*,*)
     */
    public static void requestPermission(Activity activity, String permission, int requestCode) {
        // Runtime permission requests exist only from API 23. Below that, permissions are granted
        // at install, so nothing is requested.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            activity.requestPermissions(new String[]{permission}, requestCode);
        }
    }

    /**
     * Maps Arabic-Indic digits (U+0660 to U+0669) and Extended Arabic-Indic digits (U+06F0 to
     * U+06F9) to ASCII '0' to '9' by subtracting each block's offset. For example, U+0663 becomes
     * '3'. Other characters are kept, and the length never changes. Null input throws.
     */
    public static String toEnglishDigits(String engNumber) {
        char[] chars = new char[engNumber.length()];
        for (int i = 0; i < engNumber.length(); i++) {
            char ch = engNumber.charAt(i);
            if (ch >= 0x0660 && ch <= 0x0669)
                ch -= 0x0660 - '0';
            else if (ch >= 0x06f0 && ch <= 0x06F9)
                ch -= 0x06f0 - '0';
            chars[i] = ch;
        }
        return new String(chars);
    }

    /**
     * Removes last character from string
     *
     * @param str the string
     * @return trimmed string
     */
    public static String removeLastChar(String str) {
        // Null and empty strings are returned unchanged instead of throwing.
        if (str != null && str.length() > 0) {
            return str.substring(0, str.length() - 1);
        }
        return str;
    }

    /**
     * Check over sdk versions and request permission
     * if needed according to it
     *
     * @param fragment     the fragment that checking the permission
     * @param permission   use Manifest.permission.XXXX_PERMISSION
     * @param requestCode: a number to return in
     *                     onRequestPermissionsResult(requestCode,*,*)
     */
    public static void requestPermission(Fragment fragment, String permission, int requestCode) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            fragment.requestPermissions(new String[]{permission}, requestCode);
        }
    }

    /**
     * @return the String value of SDK version like: "26"
     */
    public static String getSdkVersion() {
        return String.valueOf(Build.VERSION.SDK_INT);
    }

    /**
     * Capitalize every word
     *
     * @param str String to capitalize words of
     * @return String
     */
    public static String capitalizeWords(String str) {
        // Null and empty input is returned unchanged.
        if (TextUtils.isEmpty(str))
            return str;

        char[] arr = str.toCharArray();
        boolean capitalizeNext = true;
        String phrase = "";
        for (char c : arr) {
            // Only the first letter after whitespace (or at the start) is upper-cased. Other
            // characters are kept as they are, so "(hello wORLD" becomes "(Hello WORLD".
            if (capitalizeNext && Character.isLetter(c)) {
                phrase += Character.toUpperCase(c);
                capitalizeNext = false;
                continue;
            } else if (Character.isWhitespace(c)) {
                capitalizeNext = true;
            }
            phrase += c;
        }
        return phrase;
    }

    /**
     * Check if the device is Connected to a wifi or mobile network
     *
     * @param context can be activity or user application
     * @return true if connected
     */
    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo returns null when there is no default network, which counts as not
        // connected.
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        return activeNetwork != null && activeNetwork.isConnected();
    }

    /**
     * @return the name of the device
     */
    public static String getDeviceName() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        // The comparison is case-sensitive. When the model already begins with the manufacturer,
        // it is used alone to avoid repeating the name. Otherwise only the manufacturer part is
        // capitalized.
        if (model.startsWith(manufacturer)) {
            return capitalizeWords(model);
        } else {
            return capitalizeWords(manufacturer) + " " + model;
        }
    }

    /**
     * @param activity,view Show the keyboard to user
     */
    public static void showSoftKeyboard(Context activity, View view) {
        InputMethodManager imm =
                (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // SHOW_IMPLICIT marks the request as not directly started by the user.
        imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
    }

    /**
     * @param view , context Hide the keyboard to user e.g. EditText or better to use root view
     */
    public static void hideSoftKeyboard(Context context, View view) {
        InputMethodManager imm =
                (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // The view must be attached to a window. Without a window token, nothing is hidden.
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * @return the application package name
     */
    public static String getAppPackageName(Context context) {
        return context.getPackageName();
    }

    /**
     * Check if permission is granted
     *
     * @param context    the activity checking the permission
     * @param permission Manifest.permission.PERMISSION_NAME
     * @return true if permission is granted
     */

    public static boolean isPermissionGranted(Activity context, String permission) {
        // On API 22 and lower, permissions are granted at install, so they count as granted.
        if (android.os.Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP_MR1) {
            return true;
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Any result other than PERMISSION_DENIED counts as granted.
            return ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_DENIED;
        }
        return false;
    }

    /*
                    DP To PX Conversion
     */

    public static int dpToPx(int dp) {
        // Uses the system display density, not a context's configuration. The result is truncated,
        // so 10dp at density 2.625 gives 26.
        float density = Resources.getSystem().getDisplayMetrics().density;
        return (int) (dp * density);
    }

    /*
           Open an ACTION_VIEW intent passing urlPath as Uri
     */

    public static void openUrl(Context context, String urlPath) {
        // Throws ActivityNotFoundException when no app handles the Uri. A non-Activity context
        // also needs FLAG_ACTIVITY_NEW_TASK, which is not added here.
        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setData(Uri.parse(urlPath));
        context.startActivity(i);
    }

}

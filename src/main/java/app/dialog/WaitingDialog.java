/*
 * Shows a waiting dialog with only a title and description and no button handling. The inflater is
 * taken from the activity at construction. Each show() inflates a fresh layout and creates a new
 * AlertDialog, keeping only the latest one for dismiss().
 */
package app.dialog;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.melledex.Views.AATextView;

import app.util.ViewIds;
import app.util.LayoutIds;

public class WaitingDialog {
    LayoutInflater inflater;
    /**
     * False unless the seven-argument constructor sets it, so by default the user cannot back out
     * of the dialog.
     */
    boolean cancelable=false;
    private AATextView descriptionView;
    private Context context;
    private String title;
    private String description;
    private AlertDialog dialog;
    private AATextView titleView;

    public WaitingDialog(Context context, Activity activity, String title, String description, int buttonStyle) {
        this.context = context;
        this.title = title;
        this.description = description;
        inflater = activity.getLayoutInflater();
    }

    public WaitingDialog(DialogOptions options, Context context, Activity activity, String title, String description, int buttonStyle, boolean cancelable) {
        this.context = context;
        this.title = title;
        this.description = description;
        this.cancelable=cancelable;
        inflater = activity.getLayoutInflater();
    }

    private String getDescription() {
        return description;
    }

    public void show() {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        View dialogLayout = inflater.inflate(LayoutIds.alert_dialog_progress_waiting_util, null);

        AATextView positiveButton = dialogLayout.findViewById(ViewIds.tv_dialog_positive);
        AATextView negativeButton = dialogLayout.findViewById(ViewIds.tv_dialog_negative);
        titleView = dialogLayout.findViewById(ViewIds.tv_dialog_title);
        descriptionView = dialogLayout.findViewById(ViewIds.tv_dialog_description);

        titleView.setText(getTitle());
        descriptionView.setText(getDescription());

        builder.setView(dialogLayout);

        dialog = builder.create();
        // Applied to the created dialog; with false, neither a back press nor a touch outside
        // closes it.
        dialog.setCancelable(cancelable);
        dialog.show();

    }

    /**
     * Must follow show(), since dialog is assigned only there; before that this throws
     * NullPointerException. After several show() calls, only the last dialog is closed.
     */
    public void dismiss() {
        dialog.dismiss();
    }

    public interface DialogOptions{

    }

    public String getTitle() {
        return title;
    }


}

/*
 * Shows a confirmation dialog built from a custom layout. The constructors only store the texts.
 * show() inflates the layout, fills the title, description and both button labels, and displays
 * the dialog. It then hands the two button views to the listener so the caller can wire clicks and
 * style them. The created AlertDialog is kept in a field so dismiss() can close it later,
 * typically from those click handlers.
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

public class ConfirmDialog {
    /**
     * Receives the button views once the dialog is on screen; show() sets no click handling
     * itself, so that is left to the listener.
     */
    private ConfirmDialogListener listener;
    private AATextView positiveButton;
    private AATextView negativeButton;
    private Context context;
    private Activity activity;
    private String title;
    private String description;
    private String positiveText;
    private String negativeText;
    private int buttonStyle;
    private AlertDialog dialog;
    private AATextView titleView;
    private AATextView descriptionView;
    /**
     * Defaults to true, so the eight-argument constructor yields a dialog that a back press can
     * close.
     */
    private boolean cancelable=true;

    public ConfirmDialog(ConfirmDialogListener listener, Context context, Activity activity, String title, String description, String positiveText, String negativeText, int buttonStyle) {
        this.listener = listener;
        this.context = context;
        this.activity = activity;
        this.title = title;
        this.description = description;
        this.positiveText = positiveText;
        this.negativeText = negativeText;
        this.buttonStyle = buttonStyle;
    }

    public ConfirmDialog(ConfirmDialogListener listener, Context context, Activity activity, String title, String description, String positiveText, String negativeText, int buttonStyle, boolean cancelable) {
        this.listener = listener;
        this.context = context;
        this.activity = activity;
        this.title = title;
        this.description = description;
        this.positiveText = positiveText;
        this.negativeText = negativeText;
        this.buttonStyle = buttonStyle;
        this.cancelable = cancelable;

    }

    private String getDescription() {
        return description;
    }

    private String getNegativeText() {
        return negativeText;
    }

    private String getPositiveText() {
        return positiveText;
    }

    /**
     * Any exception while inflating or filling views is caught and printed, including a
     * NullPointerException from a view id the layout lacks. In that case no dialog appears and the
     * listener is not called.
     */
    public void show() {
        AlertDialog.Builder builder;

        try{

            builder = new AlertDialog.Builder(context);
            builder.setCancelable(cancelable);

            LayoutInflater inflater = activity.getLayoutInflater();
            // Inflated with no parent; the builder's setView attaches it to the dialog.
            View dialogLayout = inflater.inflate(LayoutIds.alert_dialog_confirm_util_util, null);

            positiveButton = dialogLayout.findViewById(ViewIds.tv_dialog_positive);
            negativeButton = dialogLayout.findViewById(ViewIds.tv_dialog_negative);
            titleView = dialogLayout.findViewById(ViewIds.tv_dialog_title);
            descriptionView = dialogLayout.findViewById(ViewIds.tv_dialog_description);

            titleView.setText(getTitle());
            descriptionView.setText(getDescription());
            negativeButton.setText(getNegativeText());
            positiveButton.setText(getPositiveText());

            builder.setView(dialogLayout);
            dialog = builder.create();
            dialog.show();

            // Runs after dialog.show(), so the listener gets buttons that already sit in a showing
            // window.
            listener.onButtonsReady(positiveButton, negativeButton, buttonStyle);

        }catch (Exception e){
            e.printStackTrace();
        }

    }

    /**
     * Does nothing if show() never ran or failed before create().
     */
    public void dismiss() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    public String getTitle() {
        return title;
    }

    public interface ConfirmDialogListener {
        /**
         * buttonStyle is the constructor's value, passed through unchanged for the listener to
         * interpret.
         */
        void onButtonsReady(View positiveButton, View negativeButton, int buttonStyle);
    }
}

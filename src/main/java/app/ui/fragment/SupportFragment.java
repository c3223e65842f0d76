/*
 * A fragment whose layout holds a contact button. Tapping the button passes a mailto: URL, built
 * from the support_email string resource, to AppUtils.openUrl together with the inherited context
 * field.
 */
package app.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ellatro.instayar.R;

import app.util.AppUtils;

/**
 * Contact with support: the button opens a message to the support address.
 */
public class SupportFragment extends BaseFragment {

    public static SupportFragment newInstance() {
        return new SupportFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated with attachToRoot false because the fragment machinery adds the
        // returned view to the container itself; passing true would attach it twice.
        return inflater.inflate(R.layout.fragment_support, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        view.findViewById(R.id.btn_contact).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The address is read from resources on each tap, so changing support_email
                // changes where the message goes without any code change.
                AppUtils.openUrl(context, "mailto:" + getString(R.string.support_email));
            }
        });
    }
}

/*
 * Base for the app's fragments. It keeps the attached context, casts it to DataListener and
 * AppCompatActivity, and forwards drawer, coin display, navigation, balance and client calls to
 * ActivityMain. onAttach must have run before the forwarding methods, since most of them read the
 * activity field, and onDetach clears that field again. prefs is built in onStart.
 */
package app.ui.fragment;

import android.content.Context;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import app.device.InstagramClient;
import app.storage.SharedPrefs;

import com.ellatro.instayar.activity.ActivityMain;

public class BaseFragment extends Fragment {

    public DataListener  listener;
    public Context context;
    public androidx.appcompat.app.AppCompatActivity  activity;
    public SharedPrefs prefs;

    public BaseFragment() {
    }

    /**
     * Navigation is skipped while ActivityMain.isForeground is false, so a call from a callback
     * that arrives while in the background does nothing.
     */
    public void openFragment(Fragment fragment){
        if(ActivityMain.isForeground)
            ((ActivityMain) activity).replaceFragment(fragment);
    }

    /**
     * Passes the literal 1 as the first argument to subtractBalance and count as the amount. This
     * reads getActivity() rather than the activity field.
     */
    public void spendGems(int count) {
        ((ActivityMain) getActivity()).subtractBalance(1, count);
    }

    public InstagramClient getInstagramClient(){
        return ((ActivityMain) activity).getInstagramClient();
    }

    public void lockDrawer(){
        // Any exception here, such as a ClassCastException or a null activity after detach, is
        // printed and otherwise ignored.
        try {
            ((ActivityMain) activity).lockDrawer();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void logout(){
        ((ActivityMain) activity).logout();
    }

    public void popBackStack(){
        activity.getSupportFragmentManager().popBackStack();
    }

    public void unlockDrawer(){
        try {
            ((ActivityMain) activity).unlockDrawer();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
        this.context = activity;
        try {
            // A host that does not implement DataListener makes attachment fail with a
            // ClassCastException that names the host.
            listener = (DataListener) activity;
        } catch (ClassCastException ex) {
            throw new ClassCastException(activity.toString()
                    + " must implement fragmentDataTranseiver");
        }

        // activity stays null when the host is not an AppCompatActivity.
        if(activity instanceof androidx.appcompat.app.AppCompatActivity)
            this.activity = (androidx.appcompat.app.AppCompatActivity) activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        context = null;
        activity = null;
    }

    @Override
    public void onStart() {
        // prefs is recreated on every start, and only while a context is attached.
        if(context != null)
            prefs = new SharedPrefs(context);
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    public void setCoinsVisible(boolean visible) {
        try {
            ((ActivityMain) activity).setCoinsVisible(visible);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setInstagramClient(InstagramClient client){
        ((ActivityMain) activity).setInstagramClient(client);
    }

    public interface DataListener {
        public void onData(String id, Bundle bundle);
    }
}

/*
 * Wraps one dynamically registered broadcast receiver for a single action. Registration happens
 * inside the constructor, and each matching broadcast is forwarded to the listener. The owner must
 * call unregisterReceiver() to release it from the context.
 */
package app.storage;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

public class ActionReceiver {

    private ActionListener listener;
    private Context context;
    private BroadcastReceiver receiver;
    private String action;

    public ActionReceiver(ActionListener listener, Context context, String action) {
        this.listener = listener;
        this.context = context;
        this.action =action;
        registerReceiver();

    }

    private void registerReceiver(){
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(action);

        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Passes the action given at construction, not intent.getAction().
                listener.onActionReceived(context,intent,action);
            }
        };

        context.registerReceiver(receiver,intentFilter);

    }

    public void unregisterReceiver(){
        if(receiver!=null){
            context.unregisterReceiver(receiver);
            // Cleared so repeated calls do nothing instead of unregistering twice.
            receiver=null;
        }
    }

    public interface ActionListener {
        void onActionReceived(Context context,Intent intent,String actionName);
    }
}

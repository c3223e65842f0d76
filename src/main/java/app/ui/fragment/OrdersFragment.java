/*
 * Lists the user's orders in a RecyclerView. onViewCreated binds the views and attaches an adapter
 * over the orders list. loadOrders then either reuses that list, requests it with an UploadTask,
 * or opens the offline screen. onResponse turns each JSON order into an Address row holding its
 * date, image, a label for its type and a remaining-count text, then notifies the adapter. An
 * empty result shows the empty layout, and a false status shows a toast and leaves the screen.
 */
package app.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ellatro.instayar.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.adapter.OrdersAdapter;
import app.api.ApiClient;
import app.api.UploadTask;
import app.callback.StatusListener;
import app.model.Address;
import app.util.AppUtils;

public class OrdersFragment extends BaseFragment implements StatusListener {

    private RecyclerView recyclerView;
    private OrdersAdapter adapter;
    /**
     * Lives as long as the fragment instance, so it outlives a recreated view. The adapter is
     * built over this list, and rows added here appear after notifyDataSetChanged.
     */
    private List<Address> orders = new ArrayList<>();
    private LinearLayout loadingLayout;
    private LinearLayout emptyLayout;

    public static OrdersFragment newInstance() {
        Bundle args = new Bundle();
        OrdersFragment fragment = new OrdersFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        return inflater.inflate(R.layout.fragment_orders, container, false);

    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        bindViews(view);
        // setupRecycler runs before loadOrders so that the adapter exists when the reply arrives.
        setupRecycler();
        loadOrders();
    }

    private void bindViews(View view) {
        loadingLayout = view.findViewById(R.id.ll_loading);
        emptyLayout = view.findViewById(R.id.ll_nothing_found);
        recyclerView = view.findViewById(R.id.rv);
    }

    private void loadOrders() {
        // Orders that are already loaded are reused as they are, without the spinner.
        if (orders.size() > 0) {
            loadingLayout.setVisibility(View.GONE);
            return;
        }
        // When offline, the no-internet screen opens instead of the request, and the spinner stays
        // visible.
        if (AppUtils.isNetworkConnected(context))
            new UploadTask(this, new ApiClient(activity).getOrders(), 1).execute();
        else
            openFragment(NoInternetFragment.newInstance());
    }

    private void setupRecycler() {
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(context, RecyclerView.VERTICAL, false);
        recyclerView.addItemDecoration(new DividerItemDecoration(recyclerView.getContext(), DividerItemDecoration.VERTICAL));
        recyclerView.setLayoutManager(layoutManager);
        adapter = new OrdersAdapter(orders);
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onStatus(int id) {

    }

    @Override
    public void onResponse(int id, int code, String rawString, String errorMessage, String contentType, String response) {
        // A reply that arrives after the fragment is detached is ignored.
        if (activity == null) {
            return;
        }
        // The spinner is hidden for every reply, and the body is parsed whatever the response
        // code.
        loadingLayout.setVisibility(View.GONE);


        try {

            JSONObject jsonObject = new JSONObject(response);
            if (jsonObject.getBoolean("status")) {
                JSONArray ordersArray = jsonObject.getJSONArray("data");

                for (int i = 0; i < ordersArray.length(); i++) {
                    JSONObject order = ordersArray.getJSONObject(i);

                    Address orderModel = new Address();
                    orderModel.setDate(order.getString("request_date"));
                    orderModel.setImage(order.getString("image"));

                    // Any type other than "follow" gets the second label.
                    orderModel.setType(order.getString("type").equals("follow") ? "افزایش فالوور" : "افزایش لایک");
                    orderModel.setRemaining(String.format("تعداد باقی‌مانده : %S", order.getString("remaining")));


                    orders.add(orderModel);


                }
                adapter.notifyDataSetChanged();
                // Checked after the loop, so the empty layout shows only when the reply held no
                // orders.
                if (orders.size() == 0)
                    emptyLayout.setVisibility(View.VISIBLE);
            } else {
                AppUtils.showLightLongToast(getString(R.string.error_in_fetch_orders), activity);

                popBackStack();
            }


        } catch (JSONException e) {
            e.printStackTrace();
            AppUtils.showLightLongToast(getString(R.string.error_in_fetch_orders), activity);
        }
    }
}

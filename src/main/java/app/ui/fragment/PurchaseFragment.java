/*
 * Shows the coin or gem shop and starts a purchase on the server. onAttach copies the stored
 * product list into the arguments. onViewCreated binds the RecyclerView and creates the waiting
 * dialog, and loadProducts turns the JSON into a header row plus one PostInfo row per product.
 * startPurchase sends a request with id 10; onStatus shows the waiting dialog for it, and the
 * reply dismisses the dialog and then opens the returned purchase_url or shows an error toast.
 */
package app.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ellatro.instayar.R;
import com.ellatro.instayar.helper.SpacingItemDecoration;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.adapter.ProductListAdapter;
import app.api.ApiClient;
import app.api.UploadTask;
import app.callback.StatusListener;
import app.dialog.WaitingDialog;
import app.model.PostInfo;
import app.storage.SharedPrefs;
import app.util.AppUtils;

public class PurchaseFragment extends BaseFragment implements StatusListener, WaitingDialog.DialogOptions {

    private RecyclerView recyclerView;
    private LinearLayout waitingLayout;
    private WaitingDialog waitingDialog;
    /**
     * Row 0 is the header once products are loaded. The adapter is built over this list, so added
     * rows appear after notifyDataSetChanged.
     */
    private List<PostInfo> items = new ArrayList<>();
    private ProductListAdapter adapter;
    private boolean bazaar = false;

    /**
     * The shop for coins (0) or gems (1). Its products are the list stored under "PRODUCTS_coin"
     * or "PRODUCTS_gem" that the dashboard stored, read when the screen attaches.
     */
    public static PurchaseFragment newInstance(int type) {
        Bundle args = new Bundle();
        args.putString("TYPE", type == 1 ? "gem" : "coin");
        PurchaseFragment fragment = new PurchaseFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The copy is made only while "JSON" is absent, so attaching again keeps the first list.
        // With nothing stored the list is "[]", which loads only the header row.
        if (getArguments() != null && getArguments().getString("JSON") == null) {
            getArguments().putString("JSON", new SharedPrefs(context).getStringOr("PRODUCTS_" + getArguments().getString("TYPE"), "[]"));
        }
    }

    void bindViews(View view) {
        waitingLayout = view.findViewById(R.id.ll_waiting);
        recyclerView = view.findViewById(R.id.rv);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new SpacingItemDecoration(AppUtils.dpToPx(8), 1));
        adapter = new ProductListAdapter(items, this, bazaar);
        recyclerView.setAdapter(adapter);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        return inflater.inflate(R.layout.fragment_purchase, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setHasOptionsMenu(true);
        bindViews(view);

         // Creates the waitingDialog that onStatus and handlePurchaseResponse use, so it must run
         // before any purchase starts.
         setupBilling();


        // A list kept from an earlier view is reused; loading it again would add a second header
        // and duplicate every product.
        if (items.size() == 0)
            loadProducts();
        else
            waitingLayout.setVisibility(View.GONE);
    }

    @Override
    public void onStatus(int id) {
        if (context == null) return;
        // Only the purchase request, id 10, shows the dialog.
        if (id == 10) {
            waitingDialog.show();
        }
    }

    @Override
    public void onResponse(int id, int code, String rawString, String errorMessage, String contentType, String response) {
        // The response code and errorMessage are not checked; every reply goes to the JSON
        // handling.
        handlePurchaseResponse(response);
    }

    private void handlePurchaseResponse(String response) {

        if (context == null) return;
        // The dialog is dismissed before parsing, so it closes on success, on a false status and
        // on malformed JSON alike.
        waitingDialog.dismiss();

        try {


            JSONObject jsonObject = new JSONObject(response);
            if (jsonObject.getBoolean("status")) {

                String link = jsonObject.getJSONObject("data").getString("purchase_url");
                AppUtils.openUrl(context, link);

            } else {
                AppUtils.showLightLongToast("خطایی در ثبت خرید رخ‌داد، دوباره تلاش کنید.", activity);
            }
        } catch (JSONException e) {
            e.printStackTrace();


            AppUtils.showLightLongToast("خطایی در ثبت خرید رخ‌داد، دوباره تلاش کنید.", activity);
        }

    }


    private void loadProducts() {

        try {
            String json = getArguments().getString("JSON");

            // The first row is the header: view type 2 marks its kind, and it carries "TYPE".
            PostInfo header = new PostInfo();
            header.setViewType(2);
            header.setProductType(getArguments().getString("TYPE"));
            items.add(header);


            JSONArray productsArray = new JSONArray(json);
            // For two products the list ends with three rows: the header at index 0 and the
            // products at 1 and 2.
            for (int i = 0; i < productsArray.length(); i++) {

                PostInfo item = new PostInfo();
                JSONObject product = productsArray.getJSONObject(i);
                // PostInfo fields carry product data; width holds the product id.
                item.setPrice(product.getString("price"));
                item.setDescription(product.getString("desc"));
                item.setAmount(product.getString("amount"));
                item.setProductType(getArguments().getString("TYPE"));
                item.setId(product.getString("bazaar_id"));
                item.setWidth(product.getInt("id"));

                // The view type marks the row kind: 3 for first-purchase offers, 1 otherwise. A
                // product without "condition" counts as a regular one.
                if (product.has("condition") && product.getString("condition").equals("first_purchase")) {
                    item.setViewType(3);
                } else {
                    item.setViewType(1);
                }


                items.add(item);

            }

            waitingLayout.setVisibility(View.GONE);
            adapter.notifyDataSetChanged();


        } catch (JSONException e) {
            // Rows added before the failing entry stay in items; the toast shows and the screen is
            // popped.
            e.printStackTrace();
            AppUtils.showLightLongToast(getString(R.string.error_in_products), activity);

            popBackStack();
        }

    }

    public void startPurchase(String bazaarId) {
        // Request id 10 is the one that onStatus and handlePurchaseResponse react to, with this
        // fragment as the listener.
        new UploadTask(this, new ApiClient(activity).purchase(bazaarId), 10).execute();
    }


    private void setupBilling() {
        bazaar = String.valueOf(3007).startsWith("1");
        // The dialog is built here but not shown; onStatus shows it when the purchase request
        // starts.
        waitingDialog = new WaitingDialog(this, context, activity, "شکیبا باشید", "در حال آماده سازی خرید", 1, false);

    }


}

/*
 * Lists purchasable coin and gem packages for the purchase screen, along with a hint row. Each
 * item's own view type picks the layout: type 1 and unknown types use the normal product row, type
 * 3 the first-purchase product row, and type 2 the hint row. onBindViewHolder sends types 1 and 3
 * to bindProductRow and type 2 to bindHintText. Tapping a product's price passes that item's id to
 * the fragment's startPurchase.
 */
package app.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.ellatro.instayar.R;
import com.melledex.Views.AATextView;

import app.model.PostInfo;
import app.ui.fragment.PurchaseFragment;
import app.util.AppUtils;

import java.util.List;

public class ProductListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Checked in the price click handler, where both of its values lead to the same startPurchase
     * call.
     */
    private boolean purchaseMode;
    private List<PostInfo> items;
    /**
     * Receives purchase requests keyed by the item id as a string.
     */
    private PurchaseFragment listener;

    public ProductListAdapter(List<PostInfo> items, PurchaseFragment listener
            , boolean purchaseMode) {
        this.purchaseMode = purchaseMode;
        this.items = items;
        this.listener = listener;

    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent,
                                                      int viewType) {
        switch (viewType) {
            case 1:
                return new ProductHolder
                        (LayoutInflater.from(parent.getContext())
                                .inflate(R.layout.row_products, parent, false));
            case 2:
                return new UsernameHolder
                        (LayoutInflater.from(parent.getContext())
                                .inflate(R.layout.row_purchase_basic, parent, false));
            case 3:
                return new ProductHolder
                        (LayoutInflater.from(parent.getContext())
                                .inflate(R.layout.row_products_first_purchase, parent, false));
            default:
                return new ProductHolder
                        (LayoutInflater.from(parent.getContext())
                                .inflate(R.layout.row_products, parent, false));
        }
    }

    @Override
    public int getItemViewType(int position) {
        return items.get(position).getViewType();
    }

    // hint text
    private class UsernameHolder extends RecyclerView.ViewHolder {

        /**
         * Shows one fixed hint line chosen by product type.
         */
        AATextView usernameText;

        UsernameHolder(View view) {
            super(view);
            usernameText = view.findViewById(R.id.tv_username);
        }
    }
    /**
     * The product type must be non-null, since equals is called on it. A type other than "coin" or
     * "gem" leaves whatever text the recycled row already had.
     */
    private void bindHintText(RecyclerView.ViewHolder holder, int position) {
        UsernameHolder holder2 = (UsernameHolder)holder;
        if (items.get(position).getProductType().equals("coin")){
            holder2.usernameText.setText
                    ("برای افزایش لایک پست\u200cها نیاز به خرید سکه است");
        }else if (items.get(position).getProductType().equals("gem")){
            holder2.usernameText.setText
                    ("برای افزایش فالوور نیاز به خرید الماس است");
        }
    }


    // coins and gems
    private class ProductHolder extends RecyclerView.ViewHolder {

        ImageView icon;
        AATextView priceText;
        AATextView coinsText;
        AATextView descriptionText;

        ProductHolder(View view) {
            super(view);
            icon = view.findViewById(R.id.iv_bottom_sheet);
            priceText = view.findViewById(R.id.tv_price);
            coinsText = view.findViewById(R.id.tv_coins);
            descriptionText = view.findViewById(R.id.tv_description);
        }
    }
    /**
     * Shared by layouts of types 1 and 3, which both inflate into ProductHolder with the same view
     * ids. The amount goes through AppUtils.formatNumber before display.
     */
    private void bindProductRow(RecyclerView.ViewHolder holder, final int position) {
        ProductHolder holder2 = (ProductHolder)holder;
        final PostInfo item = items.get(position);
        holder2.coinsText.setText(AppUtils.formatNumber(item.getAmount()));
        // The description is shown only when it is non-null and non-empty. Otherwise it is hidden,
        // so a recycled row does not keep an old description.
        if (item.getDescription() != null && !"".equals(item.getDescription())){
            holder2.descriptionText.setText(item.getDescription());
            holder2.descriptionText.setVisibility(View.VISIBLE);
        }else{
            holder2.descriptionText.setVisibility(View.GONE);
        }
        // The last character of the price string is dropped before formatting, then a fixed
        // currency suffix is added, so the price must be non-empty. For "50000", formatting starts
        // from "5000".
        String price = item.getPrice();
        holder2.priceText.setText(AppUtils.formatNumber(price.substring(0,
                        price.length()-1))
                + " تومان");
        // The icon is set only for "coin" or "gem"; other types keep the icon the recycled row
        // had.
        if ("coin".equals(item.getProductType())) {
            holder2.icon.setImageResource(R.drawable.ic_coins);
        } else if ("gem".equals(item.getProductType())) {
            holder2.icon.setImageResource(R.drawable.ic_gem);
        }
        // The price text is the tap target. At tap time the item is re-read through the holder's
        // current adapter position.
        holder2.priceText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (purchaseMode){
                    listener.startPurchase(String.valueOf
                            (items.get(holder.getAdapterPosition()).getId()));
                }else{
                    listener.startPurchase(String.valueOf
                            (items.get(holder.getAdapterPosition()).getId()));
                }
            }
        });
    }


    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder
            , int position) {
        // Types 1 and 3 share one binder and type 2 uses the hint binder. Any other type gets a
        // ProductHolder but nothing is bound.
        if (items.get(position).getViewType() == 1 ||
                items.get(position).getViewType() == 3) {
            bindProductRow(holder, position);
        } else if (items.get(position).getViewType()
                == 2){
            bindHintText(holder, position);
        }

    }
}

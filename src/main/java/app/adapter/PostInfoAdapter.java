/*
 * Shows a list of orders as post rows, each with an image, a like count and a tap target that
 * opens the dashboard's request panel. getItemViewType passes each order's own view type through,
 * onCreateViewHolder inflates the same post row for every type, and onBindViewHolder fills a row
 * only when that type is 22. The image comes from the first usable of three sources: the image
 * URL, the thumbnail URL, or the smallest entry in the order's image list. When an order is
 * flagged as request-submitted, the row plays a counting animation and then a fade. After the fade
 * it clears the flag, so later binds leave the label hidden.
 */
package app.adapter;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.ellatro.instayar.R;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import app.model.Order;
import app.ui.fragment.DashboardFragment;

import java.util.List;

public class PostInfoAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Used here only to fetch the placeholder drawable for image loads.
     */
    private Context context;
    /**
     * Backing list that positions index directly, both at bind time and inside click and animation
     * callbacks.
     */
    private List<Order> items;
    /**
     * Receives row taps through showRequestPanel.
     */
    private DashboardFragment listener;


    public PostInfoAdapter(Context context, List<Order> items,
                           DashboardFragment listener) {
        this.context = context;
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
        return new PostHolder
                (LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.row_post_info, parent, false));
    }

    /**
     * Returns the order's own type, which onBindViewHolder checks again to decide whether the row
     * gets filled.
     */
    @Override
    public int getItemViewType(int position) {
        return items.get(position).getViewType();
    }

    /**
     * Caches the views of row_post_info so binding does no repeated lookups.
     */
    private class PostHolder extends RecyclerView.ViewHolder {

        ConstraintLayout root;
        ImageView image;
        TextView likeCount;
        TextView requestCount;

        PostHolder(View view) {
            super(view);
            root = view.findViewById(R.id.root);
            image = view.findViewById(R.id.image);
            likeCount = view.findViewById(R.id.tv_like_count);
            requestCount = view.findViewById(R.id.tv_request_count);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder
                                         holder2, final int position) {
        // Rows whose type is not 22 still get a PostHolder but are left unbound.
        if (items.get(position).getViewType() == 22){
            final PostHolder holder = (PostHolder)holder2;
            Order item = items.get(position);
            String url = item.getImageUrl();
            holder.likeCount.setText(String.valueOf(item.getLikeCount()));

            // Each of the three branches shows the placeholder drawable while loading and scales
            // the decoded image to 200 by 200 pixels before it goes into the ImageView.
            if (url != null && !url.equals("")){
                RequestCreator requestCreator = Picasso.get()
                        .load(url);
                requestCreator.placeholder(ContextCompat.getDrawable(context,
                        R.drawable.ic_like_placeholder));
                requestCreator.resize(200, 200);
                requestCreator.into(holder.image);

            }else if (item.getThumbnailUrl() != null && !item.getThumbnailUrl().equals("")){
                RequestCreator requestCreator = Picasso.get()
                        .load(item.getThumbnailUrl());
                requestCreator.placeholder(ContextCompat.getDrawable(context,
                        R.drawable.ic_like_placeholder));
                requestCreator.resize(200, 200);
                requestCreator.into(holder.image);
            }else{

                // use the image url with the smallest size
                url = "";
                // The image list must be non-empty, because get(0) is read before the loop; that
                // first URL is stored on the order as its first image.
                item.setFirstImageUrl(item.getImages().get(0).getUrl());
                // Zero means no size seen yet, so the first image is always taken. For sizes 300,
                // 150 and 200 the loop keeps 300, then 150, and ends with the 150 image's URL,
                // which is also stored as the smallest image URL.
                int tempMinValue=0;
                for(int i=0 ; i<item.getImages().size() ; i++){
                    if (item.getImages().get(i).getSize()<tempMinValue || tempMinValue == 0) {
                        tempMinValue = item.getImages().get(i).getSize();
                        url = item.getImages().get(i).getUrl();
                        item.setSmallestImageUrl(url);
                    }
                }

                RequestCreator requestCreator = Picasso.get()
                        .load(url);
                requestCreator.placeholder(ContextCompat.getDrawable(context,
                        R.drawable.ic_like_placeholder));
                requestCreator.resize(200, 200);
                requestCreator.into(holder.image);
            }
            // The order is re-read at tap time through getAdapterPosition, while the position
            // passed on is the one captured when the row was bound.
            holder.root.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Order item = items.get(holder.getAdapterPosition());
                    listener.showRequestPanel(6,item,position);
                }
            });

            if (item.isRequestSubmitted()){
                holder.requestCount.setVisibility(View.VISIBLE);
                // Counts from 1 up to requestCount + 1 over 1.5 seconds. With a request count of 4
                // the label steps through 1 to 5.
                ValueAnimator animator = ValueAnimator.ofInt(1, item.getRequestCount() + 1);
                animator.setDuration(1500);
                animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        holder.requestCount.setText(animation.getAnimatedValue().toString());
                    }
                });
                animator.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // Once counting ends, the label switches to a fixed two-line text at 16sp.
                        // It then fades from full to zero alpha over 500 ms, after a 1000 ms
                        // delay.
                        if(holder.requestCount != null){
                            holder.requestCount.setText("درخواست لایک\nثبت شد");
                            holder.requestCount.setTextSize(16.0f);
                            Animation anim = new AlphaAnimation(1.0f, 0.0f);
                            anim.setInterpolator(new AccelerateInterpolator());
                            anim.setStartOffset(1000);
                            anim.setDuration(500);
                            holder.requestCount.setAnimation(anim);
                            anim.start();
                            anim.setAnimationListener(new Animation.AnimationListener() {
                                @Override
                                public void onAnimationStart(Animation animation) {
                                }
                                @Override
                                public void onAnimationEnd(Animation animation) {
                                    // Clearing the flag on the order stops a later bind of this
                                    // position from replaying the animation, and the label is then
                                    // hidden.
                                    items.get(position).setRequestSubmitted(false);
                                    holder.requestCount
                                            .setVisibility(View.GONE);
                                }

                                @Override
                                public void onAnimationRepeat(Animation animation) {
                                }
                            });
                        }
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {

                    }
                });
                animator.start();
            }else{
                // Hiding the label here keeps a recycled holder from showing a previous row's
                // count.
                holder.requestCount.setVisibility(View.GONE);
            }
        }
    }
}

/*
 * Feeds a RecyclerView from a list of Account items, where each item's own view type picks a user
 * row, a description header or a spam countdown row. onCreateViewHolder inflates a holder by type,
 * and onBindViewHolder sends each position to the matching bind method. User rows pass taps back
 * to the UnfollowFragment host and remove whitelist entries through NewsDatabase. One
 * CountDownTimer is shared across binds of the spam row and writes into whichever holder was bound
 * last, so a rebind does not restart the count. The item list is held by reference and changed in
 * place.
 */
package app.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.CountDownTimer;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.PopupMenu;
import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.ellatro.instayar.R;
import com.ellatro.instayar.activity.ActivityHD;
import com.ellatro.instayar.helper.StyledTypefaceSpan;
import com.melledex.Views.AATextView;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import app.cache.NewsDatabase;
import app.model.Account;
import app.ui.fragment.UnfollowFragment;
import app.util.AppUtils;

import java.util.List;
import java.util.concurrent.TimeUnit;

// Row types: 10-13 user rows, 14 description row, 15 spam timer row.
public class UnfollowAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Used only to open account links from the popup menu; the popup, the HD launch and the menu
     * font use host.context instead.
     */
    private Context context;
    /**
     * Kept by reference, not copied, so setBlocked and remove calls here change the caller's list;
     * every row's view type is read from it.
     */
    private List<Account> items;
    /**
     * Receives user actions: selectUser for an unfollow tap, addToWhitelist for whitelisting, and
     * startActivity for the HD screen.
     */
    private UnfollowFragment host;
    /**
     * Created once per adapter and used only to drop a whitelist entry when a type 12 row's button
     * is tapped.
     */
    private NewsDatabase store;
    /**
     * Null while no countdown runs; set when startSpamCountdown creates one and cleared in
     * onFinish, so this adapter runs at most one countdown at a time.
     */
    private CountDownTimer timer;
    /**
     * The holder that the spam row was last bound to, which the countdown writes into.
     */
    private SpamViewHolder spamHolder;

    public UnfollowAdapter(Context context, UnfollowFragment host, List<Account> items) {
        this.context = context;
        this.host = host;
        this.items = items;
        this.store = new NewsDatabase(context);
    }

    private class DescViewHolder extends RecyclerView.ViewHolder {
        AATextView title;
        AATextView description;

        DescViewHolder(View view) {
            super(view);
            title = view.findViewById(R.id.tv_request_title);
            description = view.findViewById(R.id.tv_desc);
        }
    }

    /**
     * Minutes and seconds are each shown as separate tens and units digits; timerLayout and
     * spamProgress are always given opposite visibility in this adapter.
     */
    private class SpamViewHolder extends RecyclerView.ViewHolder {
        AATextView spamInfo;
        AATextView secondsLeft, secondsRight;
        AATextView minutesRight, minutesLeft;
        LinearLayout timerLayout;
        ProgressBar spamProgress;

        SpamViewHolder(View view) {
            super(view);
            spamInfo = view.findViewById(R.id.tv_spam_info);
            secondsRight = view.findViewById(R.id.tv_sec_right);
            secondsLeft = view.findViewById(R.id.tv_sec_left);
            minutesRight = view.findViewById(R.id.tv_min_right);
            minutesLeft = view.findViewById(R.id.tv_min_left);
            timerLayout = view.findViewById(R.id.ll_spam_timer);
            spamProgress = view.findViewById(R.id.progress_spam);
        }
    }

    /**
     * Shared by view types 10 to 13; bindUserRow toggles followButton against progress and shows
     * warningIcon for active accounts.
     */
    public class UserViewHolder extends RecyclerView.ViewHolder {
        LinearLayout rootLayout;
        CircleImageView avatar;
        AATextView userName;
        AATextView userDesc;
        TextView followButton;
        ProgressBar progress;
        ImageView warningIcon;

        UserViewHolder(View view) {
            super(view);
            warningIcon = view.findViewById(R.id.iv_warning);
            progress = view.findViewById(R.id.progress);
            rootLayout = view.findViewById(R.id.ll_root);
            userName = view.findViewById(R.id.tv_userName);
            userDesc = view.findViewById(R.id.tv_desc);
            followButton = view.findViewById(R.id.tv_btn_incrase_follower);
            avatar = view.findViewById(R.id.iv_bottom_sheet);
        }
    }

    /**
     * The account is read by getAdapterPosition rather than the position argument; the listeners
     * below capture it and also look the item up again by the adapter position current at click
     * time.
     */
    private void bindUserRow(RecyclerView.ViewHolder holder, int position) {
        final UserViewHolder userHolder = (UserViewHolder) holder;
        final Account account = items.get(holder.getAdapterPosition());
        // getId() is shown as the user name.
        Picasso.get().load(account.getImageUrl()).into(userHolder.avatar);
        userHolder.userName.setText(account.getId());
        userHolder.userDesc.setText(account.getDescription());

        // The view-type switch below runs after this and sets the button's visibility again for
        // all four user types, while the progress bar keeps the state set here.
        if (account.isBlocked()) {
            userHolder.followButton.setVisibility(View.INVISIBLE);
            userHolder.progress.setVisibility(View.VISIBLE);
        } else {
            userHolder.followButton.setVisibility(View.VISIBLE);
            userHolder.progress.setVisibility(View.GONE);
        }

        if (account.isActive()) {
            userHolder.warningIcon.setVisibility(View.VISIBLE);
        } else {
            userHolder.warningIcon.setVisibility(View.GONE);
        }

        // Types 10 and 13 hide the button; 11 labels it unfollow and 12 labels it delete. Any
        // other value keeps the visibility set above.
        switch (account.getViewType()) {
            case 10:
                userHolder.followButton.setVisibility(View.GONE);
                break;

            case 11:
                userHolder.followButton.setVisibility(View.VISIBLE);
                userHolder.followButton.setText(R.string.unfollow);
                break;

            case 12:
                userHolder.followButton.setVisibility(View.VISIBLE);
                userHolder.followButton.setText(R.string.delete);
                break;

            case 13:
                userHolder.followButton.setVisibility(View.GONE);
                break;
        }

        // Only type 11 rows react: the item is marked blocked and its id goes to the host's
        // whitelist. Returning false leaves the long press unconsumed.
        userHolder.rootLayout.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (account.getViewType() == 11) {
                    items.get(holder.getAdapterPosition()).setBlocked(true);
                    host.addToWhitelist(account.getId());
                }
                return false;
            }
        });

        userHolder.rootLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new popup is built and anchored to the row on every tap.
                PopupMenu popup = new PopupMenu(host.context,
                        userHolder.rootLayout);
                MenuInflater inflater = popup.getMenuInflater();
                inflater.inflate(R.menu.menu_unfollow,
                        popup.getMenu());
                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {

                        // Whitelisting from this menu works for any user row type, unlike the long
                        // press, which is limited to type 11.
                        switch (item.getItemId()) {
                            case R.id.item_open_account:
                                // The account link is the fixed profile prefix with the row's id
                                // appended.
                                AppUtils.openUrl(context, "https://instagram.com/"
                                        + items.get(holder.getAdapterPosition()).getId());
                                break;

                            case R.id.item_add_to_whitelist:
                                items.get(holder.getAdapterPosition()).setBlocked(true);
                                host.addToWhitelist(account
                                        .getId());
                                break;

                            case R.id.item_hd:
                                Intent hd = new Intent(host.context,
                                        ActivityHD.class);
                                // The HD screen receives the id under the extra key userName.
                                hd.putExtra("userName", items.get(holder.getAdapterPosition())
                                        .getId());
                                host.startActivity(hd);
                                break;
                        }
                        return true;
                    }
                });
                popup.show();
                // Titles are restyled after show(): each item's title is replaced by a span in the
                // app font.
                Menu menu = popup.getMenu();
                for (int i = 0; i < menu.size(); i++) {
                    MenuItem menuItem = menu.getItem(i);
                    applyMenuFont(menuItem);
                }
            }
        });

        userHolder.followButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The view type is read when the tap happens, from the account captured at bind
                // time.
                switch (account.getViewType()) {
                    case 11:
                        // Active accounts keep the button visible; for any other account it is
                        // swapped for the progress bar before the host is told.
                        if (!account.isActive()) {
                            userHolder.followButton.setVisibility(View.INVISIBLE);
                            userHolder.progress.setVisibility(View.VISIBLE);
                        }

                        host.selectUser(account);

                        break;

                    case 12:
                        // Order matters: the store entry is removed by id, then the item leaves
                        // the list, then RecyclerView is told. Because notifyItemRemoved has not
                        // run yet, getAdapterPosition still returns the removed index on each
                        // read.
                        store.removeWhitelist(items.get(holder.getAdapterPosition()).getId());
                        items.remove(holder.getAdapterPosition());
                        notifyItemRemoved(holder.getAdapterPosition());
                }
            }
        });

    }

    private void bindDescRow(RecyclerView.ViewHolder holder, int position) {
        DescViewHolder descHolder = (DescViewHolder) holder;
        // The title is the item's id, then the list size minus one and a fixed word in brackets;
        // for example, 6 items give (5 followed by that word).
        descHolder.title.setText(items.get(holder.getAdapterPosition()).getId() + " (" + (items
                .size() - 1) + " " + "نفر" + ")");
        descHolder.description.setText(items.get(holder.getAdapterPosition()).getDescription());
    }

    private void bindSpamRow(RecyclerView.ViewHolder holder, int position) {
        SpamViewHolder spamHolder = (SpamViewHolder) holder;
        // Uses the position argument, and that item's timestamp becomes the countdown length in
        // milliseconds.
        startSpamCountdown(spamHolder, items.get(position).getTimestamp());

    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int type) {
        // Types 10 to 13 share one layout; a type outside 10 to 15 returns null.
        switch (type) {
            case 10:
            case 11:
            case 12:
            case 13:
                return new UserViewHolder(LayoutInflater.from(parent.getContext())
                        .inflate(R
                                .layout.list_row_un_follow, parent, false));

            case 14:
                return new DescViewHolder(LayoutInflater.from(parent.getContext())
                        .inflate(R
                                .layout.list_row_un_desc, parent, false));
            case 15:
                return new SpamViewHolder(LayoutInflater.from(parent.getContext())
                        .inflate(R
                                .layout.list_row_un_spam, parent, false));

        }
        return null;
    }

    private void startSpamCountdown(SpamViewHolder holder, long time) {
        // spamHolder is pointed at the newest holder first, so a running timer's ticks reach the
        // row now on screen.
        spamHolder = holder;
        // A timer is created only when none exists, and item 0's timestamp is set to -1 at that
        // moment.
        if (timer == null) {
            items.get(0).setTimestamp(-1);
            holder.spamInfo.setText(R.string.estimated_time_for_reunfollow);
            holder.timerLayout.setVisibility(View.VISIBLE);
            holder.spamProgress.setVisibility(View.GONE);
            // Ticks every 1000 ms for time ms. The timer writes into the holder the row was last
            // bound to.
            timer = new CountDownTimer(time, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                    // Splits the remaining time; for example, 754000 ms gives 12 minutes and 754 -
                    // 720 = 34 seconds.
                    long minutes = TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished);
                    long seconds = TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished) -
                            TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes
                                    (millisUntilFinished));

                    int minRight = 0;
                    int minLeft = 0;

                    int secRight, secLeft;

                    // Seconds split into tens and units: 34 gives 3 and 4, while 7 gives 0 and 7.
                    if (seconds > 9) {
                        secLeft = (int) seconds / 10;
                        secRight = (int) seconds % 10;
                    } else {
                        secRight = (int) seconds;
                        secLeft = 0;
                    }

                    // For 12 minutes the left digit is set to 1 and the right to 12 % 10 = 2;
                    // below 10 the left digit stays 0.
                    if (minutes > 9) {
                        minLeft = 1;
                        minRight = (int) minutes % 10;
                    } else {
                        minRight = (int) minutes;
                    }

                    // Writes go to spamHolder, not the holder passed in, so the row bound last
                    // shows the ticks.
                    spamHolder.minutesLeft.setText(String.valueOf(minLeft));
                    spamHolder.minutesRight.setText(String.valueOf(minRight));
                    spamHolder.secondsLeft.setText(String.valueOf(secLeft));
                    spamHolder.secondsRight.setText(String.valueOf(secRight));
                }

                @Override
                public void onFinish() {
                    // Swaps the digits for the progress bar and the checking text, then clears
                    // timer so the next bind of the spam row starts a new countdown.
                    spamHolder.timerLayout.setVisibility(View.GONE);
                    spamHolder.spamProgress.setVisibility(View.VISIBLE);
                    spamHolder.spamInfo.setText(R.string.checking_spam);
                    timer = null;
                }
            }.start();
        } else {
            // A countdown is already running, so only the visibility and text are reset; the
            // digits are filled in again by the next tick.
            holder.timerLayout.setVisibility(View.VISIBLE);
            holder.spamProgress.setVisibility(View.GONE);
            holder.spamInfo.setText(R.string.estimated_time_for_reunfollow);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Routes by the same value that getItemViewType returns, so the cast in each bind method
        // matches the holder created for that type.
        switch (items.get(position).getViewType()) {
            case 10:
            case 11:
            case 12:
            case 13:
                bindUserRow(holder, position);
                break;
            case 14:
                bindDescRow(holder, position);
                break;
            case 15:
                bindSpamRow(holder, position);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // The view type is the item's own, so changing it changes which layout the row uses.
        return items.get(position).getViewType();
    }


    /**
     * Loads the font on every call and spans the whole title, from 0 to its length, in black;
     * SPAN_INCLUSIVE_INCLUSIVE also covers text inserted at either end of the span.
     */
    private void applyMenuFont(MenuItem item) {
        Typeface font = ResourcesCompat.getFont(host.context,
                R.font.yekan_regular);

        SpannableString newTitle = new SpannableString(item.getTitle());
        newTitle.setSpan(new StyledTypefaceSpan("", font, Color.BLACK), 0,
                newTitle.length(),
                Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        item.setTitle(newTitle);
    }

}

/*
 * Shows a fixed list of FAQ question and answer pairs in a vertical RecyclerView, with a back item
 * in the options menu. onViewCreated builds the adapter over the shared items list, attaches it to
 * the RecyclerView, then fills items from faqItems and refreshes the adapter. That order matters:
 * setupRecyclerView and loadFaqItems both use adapter, so it must exist before either runs. The
 * coin display is hidden in onStart and shown again in onStop.
 */
package app.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ellatro.instayar.R;
import com.melledex.Views.AATextView;

import app.adapter.FaqAdapter;
import app.model.Profile;
import app.storage.SharedPrefs;

import java.util.ArrayList;
import java.util.List;

public class HelpFragment extends BaseFragment {

    RecyclerView recyclerView;
    FaqAdapter adapter;

    /**
     * Each row is {index, question, answer}. The first element must be a decimal integer string,
     * because loadFaqItems passes it to Integer.parseInt, which throws NumberFormatException
     * otherwise. A row with fewer than three elements throws ArrayIndexOutOfBoundsException there.
     */
    String[][] faqItems = {
            {"0",
                    "آیا استفاده از اینستایار هزینه دارد؟",
                    "خیر ، استفاده از این نرم‌افزار کاملا رایگان می‌باشد ."
            },
            {
                    "1",
                    "آیا اطلاعات حساب کاربری من در جایی ذخیره می‌شود ؟",
                    "خیر ، اطلاعات کاربری شما که در آغاز کار آنها را وارد می‌کنید به دلیل نوع فناوری استفاده شده به هیچ عنوان امکان بازخوانی ندارد ."
            },
            {
                    "4",
                    "جریمه آنفالو چیست ؟",
                    "در صورتی که شما از بخش فالو کردن دیگران برای جمع‌آوری الماس استفاده کرده (شخصی را از داخل ایسنتایار فالو کنید) و سپس در حساب اینستاگرام خود او را آنفالو کنید ، دو برابر الماس‌هایی که دریافت کرده‌اید به عنوان جریمه از شما کم می‌شود ."
            },
            {
                    "5",
                    "الماس برگشتی آنفالو چیست ؟",
                    "اگر شما درخواست فالو بدهید و کسی شما را فالو کند و بیرون از نرم‌افزار شما را آنفالو کند ، ما حساب کاربری او را جریمه کرده و الماسی را که برای آن شخص از حساب شما کم شده بود ، به حسابتان باز می‌گردانیم ."
            },
            {
                    "6",
                    "چگونه می‌توانم سکه بدست‌آورم ؟",
                    "2 راه برای بدست آوردن سکه وجود دارد : \n1- لایک کردن پست های دیگران و دریافت سکه به صورت رایگان\n2- خرید سکه به میزان دلخواه"
            },
            {
                    "7",
                    "چگونه می‌توانم الماس بدست‌آورم ؟",
                    "2 راه برای بدست آوردن الماس وجود دارد : \n1- فالو کردن دیگران و دریافت الماس به صورت رایگان\n2- خرید الماس به میزان دلخواه"
            },
            {
                    "8",
                    "فالو یا لایک خودکار چیست ؟",
                    "شما می‌توانید بدون نیاز به کلیک کردن روی دکمه فالو یا لایک برای هر شخص به صورت جداگانه ، با فعال کردن حالت خودکار اقدام به دریافت الماس و سکه رایگان کنید ."
            },
            {
                    "9",
                    "الماس و سکه هدیه چیست ؟",
                    "اگر در هر 24 ساعت یکبار فقط وارد نرم‌افزار شوید بدون نیاز به لایک یا فالو کردن دیگران تعدادی الماس و سکه رایگان دریافت خواهید کرد ."
            }
    };
    List<Profile> items = new ArrayList<>();

    /**
     * The Bundle is empty, because all content comes from faqItems, not from arguments.
     */
    public static HelpFragment newInstance() {
        Bundle args = new Bundle();
        HelpFragment fragment = new HelpFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * adapter must already be built, since it is attached here. setHasFixedSize(true) lets
     * RecyclerView skip re-measuring itself when the adapter's content changes.
     */
    void setupRecyclerView(View v) {

        recyclerView = v.findViewById(R.id.rv);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(context, RecyclerView.VERTICAL, false);

        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
    }

    /**
     * Fills the list the adapter already holds anew, then refreshes it. items outlives the view,
     * so it is cleared first and a recreated view lists each row once.
     */
    void loadFaqItems() {
        items.clear();
        for (String[] i : faqItems) {
            Profile profile = new Profile();
            profile.setActive(false);
            // For example, the row starting with "4" yields a Profile with index 4. The values are
            // taken as written and are not renumbered.
            profile.setIndex(Integer.parseInt(i[0]));
            profile.setQuestion(i[1]);
            profile.setAnswer(i[2]);
            items.add(profile);
        }
        adapter.refresh();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_return, menu);
        // menu_return's item_back must exist and have an AATextView action view. Otherwise
        // findItem returns null or the cast throws ClassCastException.
        AATextView item = (AATextView) (menu.findItem(R.id.item_back)).getActionView();
        item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // This pops the top back-stack entry at once rather than scheduling it.
                // getActivity() returns null once the fragment is detached.
                getActivity().getSupportFragmentManager().popBackStackImmediate();
            }
        });
    }

    @androidx.annotation.Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @androidx.annotation.Nullable ViewGroup container, @androidx.annotation.Nullable Bundle savedInstanceState) {
        // This uses the activity's system inflater instead of the one passed in. attachToRoot is
        // false because the fragment manager adds the returned view to the container itself.
        LayoutInflater layoutInflater = (LayoutInflater) activity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        return layoutInflater.inflate(R.layout.fragment_help, container, false);
    }

    @Override
    public void onStart() {
        super.onStart();
        // This is paired with onStop, so the coin display stays hidden only while this fragment is
        // started.
        setCoinsVisible(false);
    }

    @Override
    public void onStop() {
        super.onStop();
        setCoinsVisible(true);
    }

    @Override
    public void onViewCreated(View view, @androidx.annotation.Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        new SharedPrefs(context);
        // The adapter is created before setupRecyclerView and loadFaqItems, both of which
        // dereference it.
        adapter = new FaqAdapter(context, items);
        setupRecyclerView(view);
        loadFaqItems();
        // Without this call, onCreateOptionsMenu is never invoked and the back item does not
        // appear.
        setHasOptionsMenu(true);
    }
}

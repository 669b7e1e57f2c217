/*
 * Shows a card of forum statistics for one module, loaded in the background and rebuilt on each
 * refresh. The module id comes from the fragment arguments. Once the activity exists, the card and
 * empty views are hidden and a StatisticsLoadTask starts; it loads the module config if it is
 * missing, then fetches statistics from the forum store. On completion the task turns each
 * non-null count into a labelled row, hands the rows to a StatisticsListCard, shows either that
 * card or the empty view, and fades out the progress bar. The refresh menu item and an activity
 * result with request code 111 start new loads, and each layout's dark or light variant depends on
 * whether the theme's PrimaryBgColor equals "DARK".
 */
package com.wellaren.forum.account;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.News.Gallery.alalam.R;
import com.wellaren.context.ApplicationContext;
import com.wellaren.entity.StatisticItem;
import com.wellaren.entity.forum.ForumModule;
import com.wellaren.entity.forum.ForumStatistics;
import com.wellaren.common.ColorUtils;
import com.wellaren.common.ErrorLogger;
import com.wellaren.service.forum.ServiceResult;
import com.wellaren.util.AsyncTaskBase;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

import it.gmariotti.cardslib.library.view.CardViewNative;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public final class ForumStatisticsFragment extends Fragment {
    /**
     * Taken from the application object in onCreate; every later theme check and store call goes
     * through it, so it must be set before onCreateView and the load task run.
     */
    protected ApplicationContext applicationContext;
    /**
     * Read from the ARG_MODULE_ID argument in onActivityCreated and passed to every store call for
     * config, module and statistics.
     */
    protected long moduleId;
    /**
     * The most recently started load; the refresh handler checks its status so a refresh does not
     * start a second load while one is pending or running.
     */
    private StatisticsLoadTask statisticsTask;
    /**
     * Module entity from the store; a null config on it makes the task load the config before
     * fetching statistics.
     */
    private ForumModule moduleEntity;
    /**
     * Holds the built statistics card; it stays hidden until a load produces at least one row.
     */
    private CardViewNative statisticsCard;
    /**
     * Shown instead of the card when a load fails or yields no rows.
     */
    private TextView emptyView;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this the fragment's onCreateOptionsMenu and onOptionsItemSelected are not
        // called, so the refresh item would not appear.
        setHasOptionsMenu(true);
        // The cast requires the app's Application class to be ApplicationContext; otherwise this
        // throws ClassCastException.
        applicationContext = (ApplicationContext)getActivity().getApplicationContext();
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Any PrimaryBgColor other than exactly "DARK", with the same case, selects the light
        // layout.
        if (applicationContext.themeManager.theme.PrimaryBgColor.equals("DARK")) {
            return inflater.inflate(R.layout.forum_statistics_dark, null);
        } else {
            return inflater.inflate(R.layout.forum_statistics_light, null);
        }
    }

    @Override
    public final void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Bundle extras = getArguments();
        moduleId = extras.getLong("ARG_MODULE_ID");
        moduleEntity = applicationContext.forumStore.getModule(moduleId);
        // Views are looked up through the activity, so these ids must be in the activity's
        // hierarchy by now; they are fetched before the task starts because onPostExecute uses
        // them.
        statisticsCard = (CardViewNative) getActivity().findViewById(R.id.card_statistics_stats);
        // Card and empty view both start hidden, so only the progress bar shows during the first
        // load.
        statisticsCard.setVisibility(View.GONE);
        emptyView = (TextView) getActivity().findViewById(R.id.empty);
        emptyView.setVisibility(View.GONE);
        statisticsTask = new StatisticsLoadTask();
        statisticsTask.execute();
    }

    @Override
    public final void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.forum_statistics_option_menu, menu);
        try {
            MenuItem refreshItem = menu.findItem(R.id.menu_refresh);
            // Color.parseColor throws IllegalArgumentException on an unparsable color string; the
            // catch below logs it, and the item keeps the icon from the menu resource.
            int actionBarColor = Color.parseColor(applicationContext.themeManager.theme.ActionBarBgColor);
            // A white icon is used when ColorUtils picks white as the contrast to the action bar
            // color; any other result gives the black one.
            if (ColorUtils.getContrastColor(actionBarColor) == Color.WHITE) {
                refreshItem.setIcon(R.drawable.ic_refresh_white_24dp);
            } else {
                refreshItem.setIcon(R.drawable.ic_refresh_black_24dp);
            }
        } catch (Exception e) {
            ErrorLogger.log(e);
        }
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_refresh:
                // only start a new load once the previous one has finished
                if (statisticsTask == null || statisticsTask.status == AsyncTaskBase.Status.FINISHED) {
                    statisticsTask = new StatisticsLoadTask();
                    statisticsTask.execute();
                }
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only request code 111 reloads; the result code and data are not inspected.
        switch (requestCode) {
            case 111:
                statisticsTask = new StatisticsLoadTask();
                statisticsTask.execute();
                break;
        }
    }

    /**
     * Loads statistics through fetchStatistics in doInBackground and updates the fragment's views
     * in onPreExecute and onPostExecute.
     */
    private final class StatisticsLoadTask extends AsyncTaskBase {

        @Override
        protected final void onPreExecute() {
            // getView() can be null once the view is gone; the resulting exception is logged and
            // the load still proceeds.
            try {
                ProgressBar progressBar = (ProgressBar) getView().findViewById(R.id.progress);
                progressBar.setVisibility(View.VISIBLE);
            } catch (Exception e) {
                ErrorLogger.log(e);
            }
        }

        @Override
        protected final Object doInBackground() {
            return fetchStatistics();
        }

        @Override
        protected final void onPostExecute(Object resultObj) {
            // A null result here means fetchStatistics caught an exception.
            ServiceResult<ForumStatistics> result = (ServiceResult<ForumStatistics>) resultObj;
            // Once the fragment is detached, getString and getActivity can no longer be relied on,
            // so the result is dropped before any view is touched.
            if (!isAdded())
                return;
            // A null result, an unsuccessful one or missing data all show the empty view. A toast
            // appears only when the result carries a non-empty message, so a caught exception
            // shows no toast.
            if (result == null || result.success == false || result.data == null) {
                statisticsCard.setVisibility(View.GONE);
                emptyView.setVisibility(View.VISIBLE);
                if (result != null) {
                    if (result.message != null && result.message.length() > 0) {
                        Toast.makeText(getActivity(), result.message, Toast.LENGTH_LONG).show();
                    }
                }
            } else {
                // The default DecimalFormat adds locale grouping, so in an English locale a count
                // of 1234567 becomes "1,234,567".
                DecimalFormat formatter = new DecimalFormat();
                List<StatisticItem> items = new ArrayList<StatisticItem>();
                // Each count is optional: a null field adds no row, so the card holds zero to six
                // rows in this fixed order.
                if (result.data.totalThreads != null) {
                    StatisticItem item = new StatisticItem();
                    item.label = getString(R.string.total_threads);
                    item.value = formatter.format(result.data.totalThreads);
                    items.add(item);
                }
                if (result.data.totalPosts != null) {
                    StatisticItem item = new StatisticItem();
                    item.label = getString(R.string.total_posts);
                    item.value = formatter.format(result.data.totalPosts);
                    items.add(item);
                }
                if (result.data.totalMembers != null) {
                    StatisticItem item = new StatisticItem();
                    item.label = getString(R.string.total_members);
                    item.value = formatter.format(result.data.totalMembers);
                    items.add(item);
                }
                if (result.data.activeMembers != null) {
                    StatisticItem item = new StatisticItem();
                    item.label = getString(R.string.active_members);
                    item.value = formatter.format(result.data.activeMembers);
                    items.add(item);
                }
                if (result.data.totalOnline != null) {
                    StatisticItem item = new StatisticItem();
                    item.label = getString(R.string.total_online);
                    item.value = formatter.format(result.data.totalOnline);
                    items.add(item);
                }
                if (result.data.guestOnline != null) {
                    StatisticItem item = new StatisticItem();
                    item.label = getString(R.string.guest_online);
                    item.value = formatter.format(result.data.guestOnline);
                    items.add(item);
                }

                // All six counts being null is treated like a failed load and shows the empty
                // view.
                if (items.size() > 0) {
                    StatisticsListCard card = new StatisticsListCard(applicationContext);
                    // items must be set before the card builds its rows, since c() iterates it and
                    // would throw on null.
                    card.items = items;
                    card.A();
                    // The first successful load sets the card on the view; later loads pass the
                    // new card to the view's a method instead of calling setCard again.
                    if (statisticsCard.getCard() == null) {
                        statisticsCard.setCard(card);
                    } else {
                        statisticsCard.a(card);
                    }
                    statisticsCard.setVisibility(View.VISIBLE);
                    emptyView.setVisibility(View.GONE);
                } else {
                    statisticsCard.setVisibility(View.GONE);
                    emptyView.setVisibility(View.VISIBLE);
                }
            }
            // The progress bar fades out after both success and failure; the listener hides it
            // when the fade ends, because the animation by itself does not change the bar's
            // visibility.
            try {
                if (getView() != null) {
                    ProgressBar progressBar = (ProgressBar) getView().findViewById(R.id.progress);
                    Animation animationFadeOut = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_out_fast);
                    animationFadeOut.setAnimationListener(new ProgressHideListener(progressBar));
                    progressBar.startAnimation(animationFadeOut);
                }
            } catch (Exception e) {
                ErrorLogger.log(e);
            }
        }


        @Override
        protected final void onCancelled() {
        }

        /**
         * Returns null on any exception from the config or statistics call, which onPostExecute
         * shows as the empty view.
         */
        private ServiceResult<ForumStatistics> fetchStatistics() {
            try {
                // the forum info has to be loaded before statistics can be requested
                if (moduleEntity.config == null) {
                    applicationContext.forumStore.loadConfig(moduleId);
                }
                return applicationContext.forumStore.getStatistics(moduleId);
            } catch (Exception e) {
                ErrorLogger.log(e);
                return null;
            }
        }
    }

    /**
     * Sets the progress bar to GONE when its fade-out finishes, so the bar does not reappear once
     * the animation stops drawing it.
     */
    final class ProgressHideListener implements
            Animation.AnimationListener {
        private ProgressBar progressBar;

        public ProgressHideListener(ProgressBar bar) {
            progressBar = bar;
        }

        @Override
        public final void onAnimationEnd(Animation animation) {
            progressBar.setVisibility(View.GONE);
        }

        @Override
        public final void onAnimationRepeat(Animation animation) {
        }

        @Override
        public final void onAnimationStart(Animation animation) {
        }
    }

    // ===========================================================
    // Inner Classes
    // ===========================================================
    public final class StatisticsListCard extends it.gmariotti.cardslib.library.prototypes.a_2 {
        /**
         * Formatted label and value pairs set by onPostExecute; c() turns each one into a row.
         */
        List<StatisticItem> items;
        private List<it.gmariotti.cardslib.library.prototypes.a_2.c> rows;

        public StatisticsListCard(Context context) {
            super(context);
        }

        /**
         * The header shows the localized statistics title through StatisticsHeaderCard.
         */
        @Override
        protected final it.gmariotti.cardslib.library.a.i a() {
            StatisticsHeaderCard header = new StatisticsHeaderCard(m());
            header.a(getString(R.string.statistics));
            return header;
        }

        @Override
        protected final void b() {
            a(false);
        }

        @Override
        protected final List<it.gmariotti.cardslib.library.prototypes.a_2.c> c() {
            // A new list is built from items on every call, and every row gets the same list icon;
            // the row binder casts each child to StatisticsRowCard because this list only ever
            // holds that type.
            rows = new ArrayList<it.gmariotti.cardslib.library.prototypes.a_2.c>();
            for (StatisticItem item : items) {
                StatisticsRowCard row = new StatisticsRowCard(this);
                row.label = item.label;
                row.value = item.value;
                row.iconRes = R.drawable.ic_view_list_grey600_18dp;
                rows.add(row);
            }
            return rows;
        }

        /**
         * Binds one row view. A value over 20 characters is cut to its first 19 plus "...", so a
         * 25-character value shows as 22 characters, while a value of exactly 20 is shown whole.
         */
        @Override
        public final View a(it.gmariotti.cardslib.library.prototypes.a_2.c cardChild, View view) {
            TextView labelView = (TextView) view.findViewById(R.id.row_label);
            TextView valueView = (TextView) view.findViewById(R.id.row_value);
            ImageView iconView = (ImageView) view.findViewById(R.id.icon);

            StatisticsRowCard subCard = (StatisticsRowCard) cardChild;
            labelView.setText(subCard.label);
            if (subCard.value.length() > 20) {
                valueView.setText(subCard.value.substring(0, 19) + "...");
            } else {
                valueView.setText(subCard.value);
            }
            iconView.setImageResource(subCard.iconRes);
            // Tints the icon blue at alpha 200 out of 255, so it is partly see-through.
            iconView.setColorFilter(Color.argb(200, 60, 178, 239));
            return view;
        }

        @Override
        public final int d() {
            // Row layout follows the same exact "DARK" check as the fragment layout.
            if (applicationContext.themeManager.theme.PrimaryBgColor.equals("DARK")) {
                return R.layout.forum_statistics_cardwithlist_item_dark;
            } else {
                return R.layout.forum_statistics_cardwithlist_item_light;
            }
        }

        /**
         * Header card on the header_info layout; its a(View) fills in the optional icon and the
         * title.
         */
        public final class StatisticsHeaderCard extends it.gmariotti.cardslib.library.a.i {

            /**
             * When null or empty, the header image is hidden; otherwise the image is loaded from
             * this URL.
             */
            public String iconUrl;

            public StatisticsHeaderCard(Context context) {
                super(context, R.layout.forum_statistics_cardwithlist_header_info);
            }

            @Override
            public final void a(View parent) {

                if (parent != null) {
                    SimpleDraweeView imageView = (SimpleDraweeView) parent.findViewById(R.id.card_header_ico);
                    if (imageView != null) {
                        if (TextUtils.isEmpty(iconUrl)) {
                            imageView.setVisibility(View.GONE);
                        } else {
                            // Parse or loading-setup failures are logged, and the view keeps its
                            // existing controller.
                            try {
                                com.facebook.drawee.a.a.d builder = com.facebook.drawee.a.a.b_2.a()
                                        .a(ImageRequestBuilder.a(Uri.parse(iconUrl)).a());
                                builder.d_3 = false;
                                imageView.setController(builder.a(imageView.getController()).c());
                            } catch (Exception e) {
                                ErrorLogger.log(e);
                            }
                        }
                    }

                    // Retrieve TextView elements from the layout and set the contents
                    final TextView textView = (TextView) parent.findViewById(R.id.card_header_title);
                    if (textView != null) {
                        textView.setText(A);
                        // The title color comes from the dark or light title color resource,
                        // chosen by the same theme check.
                        if (applicationContext.themeManager.theme.PrimaryBgColor.equals("DARK")) {
                            textView.setTextColor(applicationContext.getResources().getColor(R.color.theme_dark_title));
                        } else {
                            textView.setTextColor(applicationContext.getResources().getColor(R.color.theme_light_title));
                        }
                    }
                }
            }

        }

        /**
         * Row model for one statistic. Clicking a row shows a long toast with its full value,
         * which the row view may have cut short.
         */
        public final class StatisticsRowCard extends it.gmariotti.cardslib.library.prototypes.a_2.a_3 {
            public String label;
            public String value;
            public int iconRes;

            public StatisticsRowCard(it.gmariotti.cardslib.library.a.b_2 parentCard) {
                super(parentCard);
                this.a(new it.gmariotti.cardslib.library.prototypes.a_2.d() {
                    @Override
                    public final void a(it.gmariotti.cardslib.library.prototypes.a_2.c card) {
                        StatisticsRowCard myCard = (StatisticsRowCard) card;
                        Toast.makeText(applicationContext, myCard.value, Toast.LENGTH_LONG).show();
                    }
                });
            }
        }
    }
}

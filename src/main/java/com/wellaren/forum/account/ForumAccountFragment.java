/*
 * Shows a forum module's account and browse options as two list cards in a fragment, with dark or
 * light layouts chosen from the theme. onActivityCreated reads the module id, hides both cards and
 * starts LoadAccountTask. That task asks the shared forum store to load any missing config and
 * user, logging in with stored credentials first when needed. Its onPostExecute then builds fresh
 * ForumAccountCard and ForumBrowseCard instances, shows them, rebuilds the options menu and fades
 * out the progress bar. Each card row carries an action string that its click listener maps to a
 * forum activity, and sign-out clears the shared ForumModule's user and stored credentials before
 * SignOutTask ends the remote session.
 */
package com.wellaren.forum.account;

import android.app.AlertDialog;
import android.app.SearchManager;
import android.app.SearchableInfo;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.SearchView;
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
import com.wellaren.activity.MainActivity;
import com.wellaren.activity.forum.ForumConversationActivity;
import com.wellaren.activity.forum.ForumMessageActivity;
import com.wellaren.activity.forum.ForumPeopleActivity;
import com.wellaren.activity.forum.ForumProfileActivity;
import com.wellaren.activity.forum.ForumSearchActivity;
import com.wellaren.activity.forum.ForumSettingsActivity;
import com.wellaren.activity.forum.ForumSignInActivity;
import com.wellaren.activity.forum.ForumSignUpActivity;
import com.wellaren.activity.forum.ForumStatisticsActivity;
import com.wellaren.common.ColorUtils;
import com.wellaren.common.ErrorLogger;
import com.wellaren.context.ApplicationContext;
import com.wellaren.entity.forum.ForumModule;
import com.wellaren.web.BaseFragment;
import com.wellaren.manager.ForumStore;
import com.wellaren.util.AsyncTaskBase;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

import it.gmariotti.cardslib.library.prototypes.a_2;
import it.gmariotti.cardslib.library.view.CardViewNative;

import java.util.ArrayList;
import java.util.List;

public final class ForumAccountFragment extends BaseFragment implements SearchView.OnCloseListener, SearchView.OnQueryTextListener
{
    /**
     * Cast from the activity's application context in onCreate; the theme, forum store and
     * credential store used throughout the fragment are read from it.
     */
    protected ApplicationContext appContext;
    /**
     * Read from the fragment arguments in onActivityCreated and passed as ARG_MODULE_ID to every
     * activity this fragment starts, as well as to the store's load and logout calls.
     */
    protected long moduleId;
    /**
     * Module looked up from the store by moduleId; the menu, the load task and both cards read its
     * config, user and sign-in state, and sign-out sets its user to null.
     */
    private ForumModule account;
    /**
     * Card views found in the activity layout; they stay GONE until the first load finishes, so
     * partly built cards are never shown.
     */
    private CardViewNative accountCard;
    private CardViewNative browseCard;
    protected MenuItem searchItem = null;
    private SearchView searchView;
    /**
     * The most recent load; the refresh menu item checks its status before starting another.
     */
    private LoadAccountTask loadTask;

    /**
     * Fades the progress bar out and then sets it GONE. A view animation does not change the
     * view's visibility, so without this listener the bar would be drawn again once the fade
     * ended.
     */
    final class HideProgressListener implements Animation.AnimationListener
    {
        private ProgressBar progressBar;

        public HideProgressListener(ProgressBar progressBar)
        {
            this.progressBar = progressBar;
        }

        @Override
        public void onAnimationEnd(Animation animation)
        {
            progressBar.setVisibility(View.GONE);
        }

        @Override
        public void onAnimationRepeat(Animation animation)
        {
        }

        @Override
        public void onAnimationStart(Animation animation)
        {
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Needed so onCreateOptionsMenu is called and the search and refresh items appear in the
        // host's action bar.
        this.setHasOptionsMenu(true);

        appContext = (ApplicationContext) getActivity().getApplicationContext();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // The same DARK check picks the card row layouts in both cards' d() and the header title
        // colours, so the fragment and its cards follow one theme setting.
        if (appContext.themeManager.theme.PrimaryBgColor.equals("DARK"))
        {
            return inflater.inflate(R.layout.forum_account_dark, null);
        }
        else
        {
            return inflater.inflate(R.layout.forum_account_light, null);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);

        final Bundle args = getArguments();
        // Expects arguments that carry ARG_MODULE_ID; Bundle.getLong gives 0 when the key is
        // absent.
        moduleId = args.getLong("ARG_MODULE_ID");
        account = appContext.forumStore.getModule(moduleId);

        accountCard = (CardViewNative) getActivity().findViewById(R.id.card_account);
        accountCard.setVisibility(View.GONE);

        browseCard = (CardViewNative) getActivity().findViewById(R.id.card_forum);
        browseCard.setVisibility(View.GONE);

        // The first load starts here, after the card views are looked up, because onPostExecute
        // writes to accountCard and browseCard.
        loadTask = new LoadAccountTask();
        loadTask.execute();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
    {
        super.onCreateOptionsMenu(menu, inflater);

        // The menu is built before LoadAccountTask finishes, so the first pass sees the account as
        // it was at lookup time; onPostExecute invalidates the menu so this method runs again with
        // the loaded state.
        inflater.inflate(R.menu.forum_browse_option_menu, menu);

        try
        {
            // Get the menu items for later use
            final MenuItem refreshItem = menu.findItem(R.id.menu_refresh);
            searchItem = menu.findItem(R.id.menu_search);

            // Search is offered only when the module lets guests search or the user is signed in,
            // and only when the host is MainActivity; in every other case the item is hidden.
            if ((account.allowsGuestSearch() || account.isSignedIn()) && this.getActivity() instanceof MainActivity)
            {
                searchItem.setVisible(true);

                searchView = (SearchView) searchItem.getActionView();
                // A failure while wiring the SearchView is logged on its own, so the icon tinting
                // below still runs.
                try
                {
                    searchView.setIconifiedByDefault(true);
                    searchView.setQueryHint(this.getString(R.string.search_hint));
                    SearchManager searchManager = (SearchManager) appContext.getSystemService(Context.SEARCH_SERVICE);
                    if (searchManager != null)
                    {
                        // Searchable metadata is taken from the host activity's component, so
                        // submitted queries follow whatever search setup that activity declares.
                        SearchableInfo info = searchManager.getSearchableInfo(getActivity().getComponentName());
                        searchView.setSearchableInfo(info);
                    }

                    searchView.setOnQueryTextListener(this);
                    searchView.setOnCloseListener(this);
                }
                catch (Exception e)
                {
                    ErrorLogger.log(e);
                }

                // Set searchview icons according to action bar background color

                if (ColorUtils.getContrastColor(Color.parseColor(appContext.themeManager.theme.ActionBarBgColor)) == Color.WHITE)
                {
                    // Color.parseColor throws on an unparseable ActionBarBgColor; the outer catch
                    // logs it and both items keep the icons from the menu resource.
                    refreshItem.setIcon(R.drawable.ic_refresh_white_24dp);
                    searchItem.setIcon(R.drawable.ic_search_white_24dp);
                }
                else
                {
                    refreshItem.setIcon(R.drawable.ic_refresh_black_24dp);
                    searchItem.setIcon(R.drawable.ic_search_black_24dp);
                }

            }
            else
            {
                // Hidden explicitly because the inflated menu may show the item, and this method
                // runs again after every load.
                searchItem.setVisible(false);
            }
        }
        catch (Exception e)
        {
            ErrorLogger.log(e);
        }
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        if (item.getItemId() == R.id.menu_refresh)
        {
            // If the refresh task currently hasn't run or isn't running
            if (loadTask == null || loadTask.status == AsyncTaskBase.Status.FINISHED)
            {
                loadTask = new LoadAccountTask();
                loadTask.execute();
            }
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent)
    {
        super.onActivityResult(requestCode, resultCode, intent);
        // A result with request code 111 reloads the account so the cards reflect a sign-in state
        // changed elsewhere; other codes change nothing here.
        if (requestCode == 111)
        {
            loadTask = new LoadAccountTask();
            loadTask.execute();
        }
    }
    
    @Override
    public boolean onQueryTextSubmit(String query)
    {
        // Hands the query to the search screen together with the module id, so the search runs
        // against this forum module.
        Intent intent = new Intent(appContext, ForumSearchActivity.class);
        intent.putExtra("ARG_MODULE_ID", moduleId);
        intent.putExtra("ARG_SEARCH_QUERY", query);
        // Started from the activity: the application context may not start an activity outside a task.
        getActivity().startActivity(intent);

        // Collapses the search field after the hand-off; returning true tells SearchView the
        // submit was handled, so it does not run its own default action.
        searchItem.collapseActionView();
        return true;
    }

    @Override
    public boolean onClose()
    {
        // Returning false lets SearchView perform its normal close behaviour.
        return false;
    }

    @Override
    public boolean onQueryTextChange(String newText)
    {
        // Returning false leaves typing to SearchView's default handling; queries are acted on
        // only when submitted.
        return false;
    }

    /**
     * Loads whatever account data is missing and then rebuilds both cards; a new instance is
     * created for each run, from onActivityCreated, the refresh item or onActivityResult.
     */
    private class LoadAccountTask extends AsyncTaskBase
    {

        @Override
        protected Object doInBackground()
        {
            return loadAccount();
        }

        /**
         * Each step runs only when its data is missing: config when account.config is null, and
         * the user when account.user is null. If the store is not logged in, it logs in first with
         * the user name and password saved for this module. Any exception stops the remaining
         * steps, is logged and yields false; otherwise the result is true, even when nothing
         * needed loading.
         */
        private Boolean loadAccount()
        {
            try
            {
                if (account.config == null)
                {
                    appContext.forumStore.loadConfig(moduleId);
                }

                if (account.user == null)
                {
                    // Login comes before loadUser because the user can only be loaded for a
                    // logged-in session. After sign-out the stored credentials are null, and this
                    // call receives those nulls.
                    if (!appContext.forumStore.isLoggedIn())
                    {
                        String userName = appContext.credentialStore.getUserName(account);
                        String password = appContext.credentialStore.getPassword(account);
                        appContext.forumStore.login(userName, password);
                    }
                    appContext.forumStore.loadUser(moduleId);
                }
            }
            catch (Exception e)
            {
                ErrorLogger.log(e);
                return false;
            }
            return true;
        }

        @Override
        protected void onPreExecute()
        {
            try
            {
                // getView() can be null if the view is not yet created or already destroyed; the
                // resulting exception is caught and logged, so the load still runs without a
                // visible spinner.
                final ProgressBar progressBar = (ProgressBar) getView().findViewById(R.id.progress);
                progressBar.setVisibility(View.VISIBLE);
            }
            catch (Exception e)
            {
                ErrorLogger.log(e);
            }
        }

        @Override
        protected void onPostExecute(Object result)
        {
            // The fragment may have been detached by the time the load ends; the card code below
            // needs getActivity() and the fragment's resources, so it stops here.
            if (!isAdded())
            {
                return;
            }
            // A failed load still shows the cards, so Sign in and Refresh stay at hand; it says so.
            if (Boolean.FALSE.equals(result))
            {
                Toast.makeText(getActivity(), R.string.forum_load_failed, Toast.LENGTH_LONG).show();
            }

            /* Account */

            ForumAccountCard card = new ForumAccountCard(appContext);
            // A new card is built on every load, so its header and rows reflect the account state
            // at this moment. The first load attaches it with setCard; later loads take the other
            // branch on the view that already holds a card.
            card.A();
            if (accountCard.getCard() == null)
            {
                accountCard.setCard(card);
            }
            else
            {
                accountCard.a(card);
            }
            // Shown even after a failed load, as the toast above notes, so the Sign in row is
            // still reachable.
            accountCard.setVisibility(View.VISIBLE);

            /* Browse */

            ForumBrowseCard newBrowseCard = new ForumBrowseCard(appContext);
            // Follows the same attach-or-replace pattern as the account card, so rows such as
            // People are recomputed from the latest config and sign-in state.
            newBrowseCard.A();
            if (browseCard.getCard() == null)
            {
                browseCard.setCard(newBrowseCard);
            }
            else
            {
                browseCard.a(newBrowseCard);
            }
            browseCard.setVisibility(View.VISIBLE);

            // The menu was built before the account loaded; build it again so Search follows it.
            getActivity().supportInvalidateOptionsMenu();

            /* Hide busy indicator */

            try
            {
                // Checked here because the view can be gone even while the fragment is still
                // added; the fade then ends in HideProgressListener setting the bar GONE.
                if (getView() != null)
                {
                    final ProgressBar progressBar = (ProgressBar) getView().findViewById(R.id.progress);
                    Animation fadeOutAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_out_fast);
                    fadeOutAnimation.setAnimationListener(new HideProgressListener(progressBar));
                    progressBar.startAnimation(fadeOutAnimation);
                }
            }
            catch (Exception e)
            {
                ErrorLogger.log(e);
            }
        }

        @Override
        protected void onCancelled()
        {
        }
    }

    /*
     * Account card
     */

    public class ForumAccountCard extends a_2
    {
        /**
         * Rebuilt on each call of c(), so the list holds only the rows produced by the latest
         * call.
         */
        private List<a_2.c> items;

        public ForumAccountCard(Context context)
        {
            super(context);
        }

        @Override
        protected it.gmariotti.cardslib.library.a.i a()
        {
            // The header shows the signed-in user's name and avatar URL; when the user is signed
            // out or has an empty name, it shows the generic account string, and with iconUrl left
            // null it falls back to the default avatar.
            ForumAccountHeader header = new ForumAccountHeader(m());
            if (account.isSignedIn() && !TextUtils.isEmpty(account.user.name))
            {
                header.a(account.user.name);
                header.iconUrl = account.user.avatarUrl;
            }
            else
            {
                header.a(getString(R.string.account));
            }

            return header;
        }

        @Override
        protected List<a_2.c> c()
        {
            // Rows are added in a fixed order: Sign in, Sign up, Messages, Conversations, Profile,
            // Sign out. Example: signed out with config.signUpAllowed "1" gives Sign in and Sign
            // up. Signed in with messages supported but conversations not gives Messages, Profile
            // and Sign out.
            items = new ArrayList<a_2.c>();

            if (!account.isSignedIn())
            {
                ForumAccountItem signIn = new ForumAccountItem(this);
                signIn.title = getString(R.string.sign_in);
                signIn.action = "SIGNIN";
                signIn.iconRes = R.drawable.ic_person_grey600_18dp;
                items.add(signIn);
            }

            if (!account.isSignedIn())
            {
                // Sign up needs loaded config with signUpAllowed exactly "1"; a null config, a
                // null flag or any other value such as "0" or "true" hides the row.
                if (account.config != null && account.config.signUpAllowed != null && account.config.signUpAllowed.equals("1"))
                {
                    ForumAccountItem signup = new ForumAccountItem(this);
                    signup.title = getString(R.string.sign_up);
                    signup.action = "SIGNUP";
                    signup.iconRes = R.drawable.ic_person_grey600_18dp;
                    items.add(signup);
                }
            }

            // Messages and Conversations each need sign-in plus the module's support for that
            // feature, so a signed-in user can see neither, one or both rows.
            if (account.isSignedIn() && account.supportsMessages())
            {
                ForumAccountItem message = new ForumAccountItem(this);
                message.title = getString(R.string.messages);
                message.action = "MESSAGE";
                message.iconRes = R.drawable.ic_message_grey600_18dp;
                items.add(message);
            }

            if (account.isSignedIn() && account.supportsConversations())
            {
                ForumAccountItem conversation = new ForumAccountItem(this);
                conversation.title = getString(R.string.conversations);
                conversation.action = "CONVERSATION";
                conversation.iconRes = R.drawable.ic_message_grey600_18dp;
                items.add(conversation);
            }

            if (account.isSignedIn())
            {
                ForumAccountItem profile = new ForumAccountItem(this);
                profile.title = getString(R.string.profile);
                profile.action = "PROFILE";
                profile.iconRes = R.drawable.ic_account_circle_grey600_48dp;
                items.add(profile);
            }

            if (account.isSignedIn())
            {
                ForumAccountItem signOut = new ForumAccountItem(this);
                signOut.title = getString(R.string.sign_out);
                signOut.action = "SIGNOUT";
                signOut.iconRes = R.drawable.ic_person_grey600_18dp;
                items.add(signOut);
            }

            return items;
        }

        @Override
        protected void b()
        {
            a(false);
        }


        /**
         * Binds one row of the layout returned by d(). The cast holds because c() adds only
         * ForumAccountItem rows. value is never set in c(), so the value text is empty because
         * TextView shows null as empty text.
         */
        @Override
        public View a(a_2.c cardItem, View view)
        {

            TextView label = (TextView) view.findViewById(R.id.row_label);
            TextView value = (TextView) view.findViewById(R.id.row_value);

            ImageView icon = (ImageView) view.findViewById(R.id.icon);

            ForumAccountItem accountItem = (ForumAccountItem) cardItem;

            label.setText(accountItem.title);
            value.setText(accountItem.value);

            icon.setImageResource(accountItem.iconRes);
            // The same tint, at alpha 200 of 255, is applied to every row icon in both cards.
            icon.setColorFilter(Color.argb(200, 60, 178, 239));

            return view;
        }

        @Override
        public int d()
        {
            // Picks the row layout with the same DARK check that onCreateView uses for the
            // fragment layout.
            if (appContext.themeManager.theme.PrimaryBgColor.equals("DARK"))
            {
                return R.layout.forum_account_cardwithlist_item_dark;
            }

            return R.layout.forum_account_cardwithlist_item_light;
        }

        /**
         * Header layout shared with the browse card's header; it fills in the avatar image and the
         * title when given its view.
         */
        public class ForumAccountHeader extends it.gmariotti.cardslib.library.a.i
        {
            public String iconUrl;

            public ForumAccountHeader(Context context)
            {
                super(context, R.layout.forum_account_cardwithlist_header_main);
            }

            // Atualiza a capa e titulo
            @Override
            public void a(View view)
            {
                if (view != null)
                {
                    // Atualiza a capa
                    SimpleDraweeView capa = (SimpleDraweeView) view.findViewById(R.id.card_header_ico);
                    if (capa != null)
                    {
                        try
                        {
                            // A non-empty iconUrl loads the user's avatar; otherwise a bundled
                            // default avatar is chosen by theme. The current controller is passed
                            // to the new one in every branch, so repeated binds reuse the view's
                            // existing controller.
                            if (!TextUtils.isEmpty(iconUrl))
                            {
                                com.facebook.drawee.c.b_2 builder = com.facebook.drawee.a.a.b_2.a()
                                        .a(ImageRequestBuilder.a(Uri.parse(iconUrl)).a());
                                builder.d_3 = false;
                                capa.setController(builder.a(capa.getController()).c());
                            }
                            else
                            {
                                if (appContext.themeManager.theme.PrimaryBgColor.equals("DARK"))
                                {
                                    com.facebook.drawee.c.b_2 builder = com.facebook.drawee.a.a.b_2.a()
                                            .a(ImageRequestBuilder.a(com.facebook.common.util.e.a(R.drawable.default_avatar_dark)).a());
                                    builder.d_3 = false;
                                    capa.setController(builder.a(capa.getController()).c());
                                }
                                else
                                {
                                    com.facebook.drawee.c.b_2 builder = com.facebook.drawee.a.a.b_2.a()
                                            .a(ImageRequestBuilder.a(com.facebook.common.util.e.a(R.drawable.default_avatar_light)).a());
                                    builder.d_3 = false;
                                    capa.setController(builder.a(capa.getController()).c());
                                }
                            }
                        }
                        catch (Exception e)
                        {
                            ErrorLogger.log(e);
                        }
                    }

                    // Atualiza o titulo
                    TextView tv = (TextView) view.findViewById(R.id.card_header_title);
                    if (tv != null)
                    {
                        tv.setText(A);

                        // The title colour follows the same DARK/light split as the layouts, so it
                        // stays readable on the chosen background.
                        if (appContext.themeManager.theme.PrimaryBgColor.equals("DARK"))
                        {
                            tv.setTextColor(appContext.getResources().getColor(R.color.theme_dark_title));
                        }
                        else
                        {
                            tv.setTextColor(appContext.getResources().getColor(R.color.theme_light_title));
                        }
                    }
                }
            }
        }

        /**
         * One account row. title, iconRes and action are set in c(); action must be one of the
         * strings matched in the click listener below, or a tap does nothing.
         */
        public class ForumAccountItem extends a_2.a_3
        {
            public String title;
            public String value;
            public int iconRes;
            public String action;

            public ForumAccountItem(it.gmariotti.cardslib.library.a.b_2 parentCard)
            {
                super(parentCard);
                // Every row gets the same listener, which switches on the tapped row's action;
                // each branch passes moduleId so the opened screen works on this module.
                a(new a_2.d()
                {

                    @Override
                    public void a(a_2.c cardItem)
                    {
                        ForumAccountItem item = (ForumAccountItem) cardItem;

                        if (item.action.equals("MESSAGE"))
                        {
                            Intent intent = new Intent(appContext, ForumMessageActivity.class);
                            intent.putExtra("ARG_MODULE_ID", moduleId);
                            getActivity().startActivity(intent);
                        }
                        else if (item.action.equals("CONVERSATION"))
                        {
                            Intent intent = new Intent(appContext, ForumConversationActivity.class);
                            intent.putExtra("ARG_MODULE_ID", moduleId);
                            getActivity().startActivity(intent);
                        }
                        else if (item.action.equals("SETTINGS"))
                        {
                            Intent intent = new Intent(appContext, ForumSettingsActivity.class);
                            intent.putExtra("ARG_MODULE_ID", moduleId);
                            getActivity().startActivity(intent);
                        }
                        else if (item.action.equals("PEOPLE"))
                        {
                            Intent intent = new Intent(appContext, ForumPeopleActivity.class);
                            intent.putExtra("ARG_MODULE_ID", moduleId);
                            getActivity().startActivity(intent);
                        }
                        else if (item.action.equals("PROFILE"))
                        {
                            // Checked again on tap because the rows were built during an earlier
                            // load, and sign-out since then sets account.user to null.
                            if (account.isSignedIn())
                            {
                                Intent intent = new Intent(appContext, ForumProfileActivity.class);
                                intent.putExtra("ARG_MODULE_ID", moduleId);
                                intent.putExtra("ARG_USER_NAME", account.user.name);
                                intent.putExtra("ARG_USER_ID", account.user.id);
                                getActivity().startActivity(intent);
                            }
                        }
                        else if (item.action.equals("SIGNIN"))
                        {
                            // Started from the host activity with request codes 3 and 7, so
                            // Android delivers those results to the activity, not to this
                            // fragment.
                            Intent i = new Intent(appContext, ForumSignInActivity.class);
                            i.putExtra("ARG_MODULE_ID", moduleId);
                            getActivity().startActivityForResult(i, 3);
                        }
                        else if (item.action.equals("SIGNUP"))
                        {
                            Intent i = new Intent(appContext, ForumSignUpActivity.class);
                            i.putExtra("ARG_MODULE_ID", moduleId);
                            getActivity().startActivityForResult(i, 7);
                        }
                        else if (item.action.equals("SIGNOUT"))
                        {
                            // Asks for confirmation first; "no" passes a null listener, which only
                            // closes the dialog.
                            new AlertDialog.Builder(getActivity()).setIcon(android.R.drawable.ic_dialog_alert)
                                    .setMessage(getString(R.string.sign_out_prompt))
                                    .setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener()
                                    {

                                        @Override
                                        public void onClick(DialogInterface dialog, int which)
                                        {
                                            // The user and stored credentials are cleared before
                                            // logout starts. If they were not, the next
                                            // loadAccount would find account.user null and log
                                            // straight back in with the saved user name and
                                            // password.
                                            account.user = null;
                                            appContext.credentialStore.setUserName(account, null);
                                            appContext.credentialStore.setPassword(account, null);
                                            new SignOutTask().execute();
                                            ((MainActivity) getActivity()).refresh();
                                        }
                                    }).setNegativeButton(getString(R.string.no), null).show();
                        }
                    }
                });
            }
        }

    }

    /**
     * Ends the remote session and then clears the store's session and cookies, whether or not
     * logout reports success.
     */
    private class SignOutTask extends AsyncTaskBase
    {
        private boolean result;

        @Override
        protected Object doInBackground()
        {
            // The session and cookies are cleared after the logout call, because that call runs
            // with the current session.
            result = appContext.forumStore.logout(moduleId);
            ForumStore store = appContext.forumStore;
            store.session = null;
            store.cookies = null;

            return null;
        }

        @Override
        protected void onPreExecute()
        {
        }

        @Override
        protected void onPostExecute(Object obj)
        {
            try
            {
                // Only checks that the fragment is still attached; the view refresh after sign-out
                // comes from MainActivity.refresh in the dialog handler.
                if (!isAdded())
                {
                    return;
                }
            }
            catch (Exception e)
            {
                ErrorLogger.log(e);
            }
        }

        @Override
        protected void onCancelled()
        {

        }
    }

    /*
     * Browse Card
     */

    public class ForumBrowseCard extends a_2
    {
        /**
         * Rebuilt on each call of c(), like the account card's list.
         */
        private List<a_2.c> items;

        public ForumBrowseCard(Context context)
        {
            super(context);
        }

        @Override
        protected it.gmariotti.cardslib.library.a.i a()
        {
            // The header title is the fixed forum string; iconUrl is not set here, so
            // ForumBrowseHeader hides its image.
            ForumBrowseHeader header = new ForumBrowseHeader(m());
            header.a(getString(R.string.forum));

            return header;
        }

        @Override
        protected List<a_2.c> c()
        {
            // The rows are an optional People row followed by Statistics, which is always present,
            // so the list has one or two rows.
            items = new ArrayList<a_2.c>();

            // People are listed when the forum config allows it for guests, or when signed in
            boolean showPeople = !(account.config == null || account.isRestricted()
                    || (account.config.guestPeopleAllowed == null || !account.config.guestPeopleAllowed.equals("1")) && !account.isSignedIn());
            // Because && binds tighter than ||, the test means: config loaded, module not
            // restricted, and either guestPeopleAllowed is "1" or the user is signed in. Example:
            // config loaded, not restricted, guestPeopleAllowed "0", signed in gives true. The
            // same case signed out gives false, and a null config gives false in all cases.
            if (showPeople)
            {
                ForumBrowseItem people = new ForumBrowseItem(this);
                people.title = getString(R.string.people);
                people.action = "PEOPLE";
                people.iconRes = R.drawable.ic_group_grey600_48dp;
                items.add(people);
                 
            }

            ForumBrowseItem statistics = new ForumBrowseItem(this);
            statistics.title = getString(R.string.statistics);
            statistics.action = "STATISTICS";
            statistics.iconRes = R.drawable.ic_view_list_grey600_18dp;
            items.add(statistics);

            return items;
        }

        @Override
        protected void b()
        {
            a(false);
        }


        /**
         * Binds rows the same way as the account card; the cast holds because c() adds only
         * ForumBrowseItem rows, and value stays unset, so it shows as empty text.
         */
        @Override
        public View a(a_2.c cardItem, View view)
        {

            TextView label = (TextView) view.findViewById(R.id.row_label);
            TextView value = (TextView) view.findViewById(R.id.row_value);

            ImageView icon = (ImageView) view.findViewById(R.id.icon);

            ForumBrowseItem browseItem = (ForumBrowseItem) cardItem;

            label.setText(browseItem.title);
            value.setText(browseItem.value);

            icon.setImageResource(browseItem.iconRes);
            icon.setColorFilter(Color.argb(200, 60, 178, 239));

            return view;
        }

        @Override
        public int d()
        {
            if (appContext.themeManager.theme.PrimaryBgColor.equals("DARK"))
            {
                return R.layout.forum_account_cardwithlist_item_dark;
            }

            return R.layout.forum_account_cardwithlist_item_light;
        }

        public class ForumBrowseHeader extends it.gmariotti.cardslib.library.a.i
        {
            public String iconUrl;

            public ForumBrowseHeader(Context context)
            {
                super(context, R.layout.forum_account_cardwithlist_header_main);
            }

            // Atualiza a capa e titulo
            @Override
            public void a(View view)
            {
                if (view != null)
                {
                    // Atualiza a capa
                    SimpleDraweeView capa = (SimpleDraweeView) view.findViewById(R.id.card_header_ico);
                    if (capa != null)
                    {
                        try
                        {
                            // An empty iconUrl hides the image view completely instead of loading
                            // a placeholder, so the title takes the header on its own.
                            if (!TextUtils.isEmpty(iconUrl))
                            {
                                com.facebook.drawee.c.b_2 builder = com.facebook.drawee.a.a.b_2.a()
                                        .a(ImageRequestBuilder.a(Uri.parse(iconUrl)).a());
                                builder.d_3 = false;
                                capa.setController(builder.a(capa.getController()).c());
                            }
                            else
                            {
                                capa.setVisibility(View.GONE);
                            }
                        }
                        catch (Exception e)
                        {
                            ErrorLogger.log(e);
                        }
                    }

                    // Atualiza o titulo
                    TextView tv = (TextView) view.findViewById(R.id.card_header_title);
                    if (tv != null)
                    {
                        tv.setText(A);

                        if (appContext.themeManager.theme.PrimaryBgColor.equals("DARK"))
                        {
                            tv.setTextColor(appContext.getResources().getColor(R.color.theme_dark_title));
                        }
                        else
                        {
                            tv.setTextColor(appContext.getResources().getColor(R.color.theme_light_title));
                        }
                    }
                }
            }
        }

        /**
         * One browse row. Its listener handles only STATISTICS and PEOPLE, the two actions c()
         * assigns; any other action does nothing on a tap.
         */
        public class ForumBrowseItem extends a_2.a_3
        {
            public String title;
            public String value;
            public int iconRes;
            public String action;

            public ForumBrowseItem(it.gmariotti.cardslib.library.a.b_2 parentCard)
            {
                super(parentCard);
                a(new a_2.d()
                {

                    @Override
                    public void a(a_2.c cardItem)
                    {
                        ForumBrowseItem item = (ForumBrowseItem) cardItem;

                        // Both branches open their screen with just the module id, and neither
                        // checks sign-in; People was already limited when c() built the list.
                        if (item.action.equals("STATISTICS"))
                        {
                            Intent intent = new Intent(appContext, ForumStatisticsActivity.class);
                            intent.putExtra("ARG_MODULE_ID", moduleId);
                            getActivity().startActivity(intent);
                        }
                        else if (item.action.equals("PEOPLE"))
                        {
                            Intent intent = new Intent(appContext, ForumPeopleActivity.class);
                            intent.putExtra("ARG_MODULE_ID", moduleId);
                            getActivity().startActivity(intent);
                        }

                    }
                });
            }
        }

    }
}

/*
 * Tests the forum module (id 3) against two forum server processes that are started once for the
 * whole class. The open server gets 1228 extra post lines. The closed server's config turns off
 * open access, sign-up and guest search. Each test sets the module's url to one of the servers and
 * starts MainActivity or ForumStatisticsActivity. It then uses waitFor to run the main looper
 * until the account card or the statistics screen has loaded. Finally it checks row labels, menu
 * items, started intents, toasts and stored credentials. Tests that check screens started from
 * rows call refuseStartsOutsideAnActivity only after the card has loaded.
 */
package com.wellaren.forum.account;

import static com.wellaren.TestSupport.assertStarted;
import static com.wellaren.TestSupport.clickRow;
import static com.wellaren.TestSupport.rowLabels;
import static com.wellaren.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.News.Gallery.alalam.R;
import com.wellaren.TestSupport;
import com.wellaren.activity.MainActivity;
import com.wellaren.activity.forum.ForumMessageActivity;
import com.wellaren.activity.forum.ForumPeopleActivity;
import com.wellaren.activity.forum.ForumProfileActivity;
import com.wellaren.activity.forum.ForumSearchActivity;
import com.wellaren.activity.forum.ForumSignInActivity;
import com.wellaren.activity.forum.ForumStatisticsActivity;
import com.wellaren.context.ApplicationContext;
import com.wellaren.entity.StatisticItem;
import com.wellaren.entity.forum.ForumModule;
import com.wellaren.util.AsyncTaskBase;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import it.gmariotti.cardslib.library.view.CardViewNative;

import java.net.ServerSocket;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** The Forum module of app.json (id 3) against the forum stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ForumTest
{
    /**
     * The module id is a long because the intents carry it as a long extra, read back with
     * getLongExtra.
     */
    private static final long FORUM = 3;
    /**
     * One-element arrays so startForum can hand back the port it chose.
     */
    private static final int[] openPort = new int[1];
    private static final int[] closedPort = new int[1];
    private static Process openForum;
    private static Process closedForum;

    private ApplicationContext app;
    private MainActivity activity;

    @BeforeClass
    public static void startForums() throws Exception
    {
        StringBuilder posts = new StringBuilder();
        // Appends 1228 lines, for i from 100 through 1327, each of the form post.<i>=3:3.
        for (int i = 100; i < 1328; i++)
        {
            posts.append("post.").append(i).append("=3:3\n");
        }
        openForum = TestSupport.startForum(posts.toString(), openPort);
        // The closed server gets the same base data with these three config keys set to 0.
        closedForum = TestSupport.startForum("config.open=0\nconfig.signUpAllowed=0\nconfig.guestSearchAllowed=0\n", closedPort);
    }

    @AfterClass
    public static void stopForums()
    {
        openForum.destroy();
        closedForum.destroy();
    }

    private ForumModule forum(int[] port)
    {
        // Also sets the app field as a side effect, which startAccount and the later steps of each
        // test rely on.
        app = (ApplicationContext) RuntimeEnvironment.getApplication();
        ForumModule forum = app.forumStore.getModule(FORUM);
        forum.url = "http://localhost:" + port[0] + "/forum/";
        return forum;
    }

    private View startAccount(int[] port, final String firstAccountRow) throws Exception
    {
        forum(port);
        Intent intent = new Intent(app, MainActivity.class).putExtra("ModuleId", FORUM);
        // setup() drives the activity to resumed; the account data still arrives later through
        // background tasks, so the card is awaited next.
        activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        return accountCard(firstAccountRow);
    }

    private View accountCard(final String firstRow) throws Exception
    {
        // An exception here ends waitFor at once instead of retrying. So the card must exist
        // whenever this runs, and once it is shown it must already have at least one labelled row.
        waitFor(() -> {
            View card = activity.findViewById(R.id.card_account);
            return card.isShown() && rowLabels(card).get(0).equals(firstRow);
        });
        return activity.findViewById(R.id.card_account);
    }

    /** As Android 6 and older do: an activity started from the application context, outside a task, throws. */
    private void refuseStartsOutsideAnActivity()
    {
        // Changes the ApplicationInfo of this test's application; callers set it only after the
        // card has loaded, so it affects only the taps that follow.
        app.getApplicationInfo().targetSdkVersion = 23;
    }

    private void signIn(ForumModule forum)
    {
        // Writes the pair straight into the credential store with no server call; the next load or
        // refresh is what signs in with it.
        app.credentialStore.setUserName(forum, "amira");
        app.credentialStore.setPassword(forum, "sunrise42");
    }

    @Test
    public void guestAccountFollowsTheConfig() throws Exception
    {
        // On the open server a guest sees two account rows, both browse rows, and the search item.
        View card = startAccount(openPort, "Sign in");
        assertEquals(Arrays.asList("Sign in", "Sign up"), rowLabels(card));
        assertEquals(Arrays.asList("People", "Statistics"), rowLabels(activity.findViewById(R.id.card_forum)));
        assertTrue(shadowOf(activity).getOptionsMenu().findItem(R.id.menu_search).isVisible());
    }

    @Test
    public void closedForumHidesSignUpPeopleAndSearchFromGuests() throws Exception
    {
        // On the closed server a guest keeps only Sign in and Statistics, and the search item is
        // hidden.
        View card = startAccount(closedPort, "Sign in");
        assertEquals(Arrays.asList("Sign in"), rowLabels(card));
        assertEquals(Arrays.asList("Statistics"), rowLabels(activity.findViewById(R.id.card_forum)));
        assertFalse(shadowOf(activity).getOptionsMenu().findItem(R.id.menu_search).isVisible());

        // Signed in, Search shows though the menu is built before the account has loaded: a task
        // ahead of the load on the tasks' one thread holds it until the menu is built.
        final CountDownLatch menuBuilt = new CountDownLatch(1);
        // Executed before the refresh so it is queued first. It returns true if the latch is
        // released in time and false on timeout or interrupt. The 10 s bound stops the task thread
        // from blocking forever if the test fails before countDown.
        new AsyncTaskBase()
        {
            @Override
            protected Object doInBackground()
            {
                try
                {
                    return menuBuilt.await(10, TimeUnit.SECONDS);
                }
                catch (InterruptedException e)
                {
                    return false;
                }
            }
        }.execute();
        signIn(app.forumStore.getModule(FORUM));
        // refresh queues the signed-in load behind the blocking task; idling the looper then
        // builds the menu while the account is still unknown.
        activity.refresh();
        shadowOf(Looper.getMainLooper()).idle();
        // Releasing the latch only now lets the load run after the menu exists, so the visible
        // search item shows that the menu was updated once the account loaded.
        menuBuilt.countDown();
        accountCard("Messages");
        assertTrue(shadowOf(activity).getOptionsMenu().findItem(R.id.menu_search).isVisible());
    }

    @Test
    public void signInShowsTheServersMessageForAWrongPairAndTheUserForAGoodOne() throws Exception
    {
        View card = startAccount(openPort, "Sign in");
        // Sign in is started for a result with request code 3 and Sign up with 7; the sign-in
        // intent is kept so it can be replayed below.
        clickRow(card, "Sign in");
        ShadowActivity.IntentForResult signInIntent = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(3, signInIntent.requestCode);
        clickRow(card, "Sign up");
        assertEquals(7, shadowOf(activity).getNextStartedActivityForResult().requestCode);

        // Robolectric does not move between activities by itself, so the sign-in screen is built
        // by hand from the captured intent.
        final ForumSignInActivity signInActivity = Robolectric.buildActivity(ForumSignInActivity.class, signInIntent.intent).setup().get();
        final TextView message = (TextView) signInActivity.findViewById(R.id.message);
        ((EditText) signInActivity.findViewById(R.id.user_name)).setText("amira");
        ((EditText) signInActivity.findViewById(R.id.password)).setText("wrong");
        signInActivity.findViewById(R.id.sign_in).performClick();
        // The wrong password makes the server answer with a message, which the screen shows in
        // R.id.message.
        waitFor(() -> message.getText().length() > 0);
        assertEquals("Wrong user name or password.", message.getText().toString());

        ((EditText) signInActivity.findViewById(R.id.password)).setText("sunrise42");
        signInActivity.findViewById(R.id.sign_in).performClick();
        // The method reference serves as the Callable; the screen finishes only once sign-in
        // succeeds.
        waitFor(signInActivity::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(signInActivity).getResultCode());
        // A successful sign-in saves the password in the credential store.
        assertEquals("sunrise42", app.credentialStore.getPassword(app.forumStore.getModule(FORUM)));

        // Hands the result to MainActivity through the request code of the captured intent, as
        // returning from the sign-in screen would.
        shadowOf(activity).receiveResult(signInIntent.intent, Activity.RESULT_OK, null);
        card = accountCard("Messages");
        assertEquals(Arrays.asList("Messages", "Profile", "Sign out"), rowLabels(card));
        // The account card's header shows the signed-in user name.
        assertEquals("amira", ((TextView) card.findViewById(R.id.card_header_title)).getText().toString());
    }

    @Test
    public void refreshSignsInWithTheSavedCredentialsAndItemsOpenTheirScreens() throws Exception
    {
        View card = startAccount(openPort, "Sign in");
        signIn(app.forumStore.getModule(FORUM));
        // The refresh item signs in with the credentials saved just above, so the card turns into
        // the member card.
        shadowOf(activity).clickMenuItem(R.id.menu_refresh);
        card = accountCard("Messages");
        refuseStartsOutsideAnActivity();

        clickRow(card, "Messages");
        Intent messages = assertStarted(ForumMessageActivity.class);
        // A default of 0 makes a missing module id fail the assert.
        assertEquals(FORUM, messages.getLongExtra("ARG_MODULE_ID", 0));
        clickRow(card, "Profile");
        Intent profile = assertStarted(ForumProfileActivity.class);
        assertEquals("amira", profile.getStringExtra("ARG_USER_NAME"));
        // The user id is the one the forum server returns for this user, passed as a string.
        assertEquals("1", profile.getStringExtra("ARG_USER_ID"));
    }

    @Test
    public void browseItemsAndSearchStartTheirScreensWithTheModule() throws Exception
    {
        startAccount(openPort, "Sign in");
        refuseStartsOutsideAnActivity();
        View browse = activity.findViewById(R.id.card_forum);
        clickRow(browse, "People");
        Intent people = assertStarted(ForumPeopleActivity.class);
        assertEquals(FORUM, people.getLongExtra("ARG_MODULE_ID", 0));
        clickRow(browse, "Statistics");
        Intent statistics = assertStarted(ForumStatisticsActivity.class);
        assertEquals(FORUM, statistics.getLongExtra("ARG_MODULE_ID", 0));

        // setQuery with submit set to true fires the query-submit listener, which starts the
        // search screen with the query and the module id.
        SearchView search = (SearchView) shadowOf(activity).getOptionsMenu().findItem(R.id.menu_search).getActionView();
        search.setQuery("desert photos", true);
        Intent searchIntent = assertStarted(ForumSearchActivity.class);
        assertEquals("desert photos", searchIntent.getStringExtra("ARG_SEARCH_QUERY"));
        assertEquals(FORUM, searchIntent.getLongExtra("ARG_MODULE_ID", 0));
    }

    @Test
    public void signOutClearsTheUserAndBringsBackTheGuestCard() throws Exception
    {
        // Credentials are saved before the activity starts, so the first load is already signed
        // in.
        signIn(forum(openPort));
        View card = startAccount(openPort, "Messages");
        clickRow(card, "Sign out");
        // Sign out asks for confirmation; this presses the dialog's positive button.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        accountCard("Sign in");
        ForumModule forum = app.forumStore.getModule(FORUM);
        assertNull(forum.user);
        assertNull(app.credentialStore.getUserName(forum));
        assertNull(app.credentialStore.getPassword(forum));
        // Signing out clears the module's user, both stored credentials, and the store's session.
        assertNull(app.forumStore.session);
    }

    /**
     * Kept in a field so the lambdas and the fragment lookup can reach the statistics screen.
     */
    private ForumStatisticsActivity statistics;

    private View startStatistics(int[] port) throws Exception
    {
        forum(port);
        Intent intent = new Intent(app, ForumStatisticsActivity.class).putExtra("ARG_MODULE_ID", FORUM);
        statistics = Robolectric.buildActivity(ForumStatisticsActivity.class, intent).setup().get();
        // The progress view is set to GONE when loading ends, whether it succeeded or failed.
        waitFor(() -> statistics.findViewById(R.id.progress).getVisibility() == View.GONE);
        return statistics.findViewById(android.R.id.content);
    }

    @Test
    public void statisticsShowOneRowPerCountWithGroupedNumbersAndATapToastsTheValue() throws Exception
    {
        View screen = startStatistics(openPort);
        CardViewNative card = (CardViewNative) screen.findViewById(R.id.card_statistics_stats);
        // Six rows, one for each count, in this order.
        assertEquals(Arrays.asList("Threads", "Posts", "Members", "Active members", "Online", "Guests online"), rowLabels(card));
        View posts = clickRow(card, "Posts");
        // Under the default en-US locale the count 1234 is shown with a grouping comma, and
        // tapping the row toasts the same text.
        assertEquals("1,234", ((TextView) posts.findViewById(R.id.row_value)).getText().toString());
        assertEquals("1,234", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, screen.findViewById(R.id.empty).getVisibility());

        // a value over 20 characters is cut in its row, and a tap shows it whole
        ForumStatisticsFragment fragment = (ForumStatisticsFragment) statistics.getSupportFragmentManager().findFragmentById(android.R.id.content);
        // StatisticsListCard is an inner class, so it needs the fragment instance to be created.
        ForumStatisticsFragment.StatisticsListCard longCard = fragment.new StatisticsListCard(app);
        StatisticItem item = new StatisticItem();
        item.label = "Posts";
        // Long.MAX_VALUE with grouping commas, 25 characters long.
        item.value = "9,223,372,036,854,775,807";
        longCard.items = Arrays.asList(item);
        longCard.A();
        card.a(longCard);
        View row = clickRow(card, "Posts");
        // Of the 25 characters, the row keeps the first 19, "9,223,372,036,854,7", followed by
        // three dots.
        assertEquals("9,223,372,036,854,7...", ((TextView) row.findViewById(R.id.row_value)).getText().toString());
        assertEquals("9,223,372,036,854,775,807", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void refusedOrFailedStatisticsShowTheEmptyView() throws Exception
    {
        // The closed server refuses guests, so the screen shows the empty view, hides the card and
        // toasts the server's message.
        View screen = startStatistics(closedPort);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.empty).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.card_statistics_stats).getVisibility());
        assertEquals("This forum is open to members only. Please sign in.", ShadowToast.getTextOfLatestToast());

        // a server that cannot be reached: the refresh shows the empty view with no message
        try (ServerSocket closed = new ServerSocket(0))
        {
            app.forumStore.getModule(FORUM).url = "http://localhost:" + closed.getLocalPort() + "/forum/";
        }
        shadowOf(statistics).clickMenuItem(R.id.menu_refresh);
        waitFor(() -> statistics.findViewById(R.id.progress).getVisibility() == View.GONE);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.empty).getVisibility());
        // The count stays at 1 from the refusal above, which shows that a failed connection adds
        // no toast.
        assertEquals(1, ShadowToast.shownToastCount());
    }
}

/*
 * Robolectric tests of the home feed screen (SampleActivity), plus static helpers that
 * HomeRulesTest imports as well. The helpers post fixtures, launch and wait for an exact row
 * count, find the page on screen, swipe through the list's ItemTouchHelper callbacks, catch
 * started activities, and send touches and back presses. The tests cover paging and loading older
 * posts, the offline cache, sub-category choice and the drawer. They also cover the back-press
 * rating flow, sign-in gating of the FAB and menu, and ads. Most waits poll a condition through
 * TestSupport.waitFor instead of sleeping a fixed time.
 */
package in.co.rentaria;

import static android.Manifest.permission.*;
import static android.support.v7.widget.helper.ItemTouchHelper.LEFT;
import static android.support.v7.widget.helper.ItemTouchHelper.RIGHT;
import static in.co.rentaria.TestSupport.waitFor;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.os.SystemClock;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.ads.AdView;
import com.facebook.ads.InterstitialAd;
import com.github.clans.fab.FloatingActionMenu;
import com.parse.ParseObject;
import com.parse.ParseUser;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class HomeScreenTest {
    @Before
    public void setUp() throws Exception {
        // The feed reads Photo and the drawer reads Firstappworld_AppData, so both start empty.
        TestSupport.clear("Photo", "Firstappworld_AppData");
        // interstitialAd is static on SampleActivity, so without this reset one test's ad would
        // still be there in the next.
        SampleActivity.interstitialAd = null;
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(GET_ACCOUNTS, READ_CONTACTS,
                READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE, ACCESS_NETWORK_STATE, INTERNET);
        TestSupport.freshFileProviderRoots();
    }

    /** Posts p{n-1} .. p0 (p0 newest) in category 6, sub category 602, images. */
    static void posts(int n) throws Exception {
        // Posting oldest first makes p0 the newest, so the feed's order reads p0, p1, ...; for
        // example, posts(3) saves p2, then p1, then p0.
        for (int i = n - 1; i >= 0; i--) {
            TestSupport.post("image", "6", "602", "p" + i, "p.jpg");
        }
    }

    /**
     * Launches the app's start activity and blocks until its feed has exactly rows rows.
     */
    static SampleActivity home(int rows) throws Exception {
        return feed(TestSupport.<SampleActivity>launchApp().get(), rows);
    }

    static SampleActivity feed(SampleActivity a, int rows) throws Exception {
        // Equality, not at-least, so a test also fails when more rows load than expected.
        waitFor(rows + " rows", () -> rv(a).getAdapter().getItemCount() == rows);
        return a;
    }

    static RecyclerView rv(Activity a) {
        return (RecyclerView) a.findViewById(R.id.rv);
    }

    static int pos(Activity a) {
        // Each post fills a whole page, so the first visible position is the page on screen.
        return ((LinearLayoutManager) rv(a).getLayoutManager()).findFirstVisibleItemPosition();
    }

    /** The row of the page on screen, or null. */
    static View page(Activity a) {
        // Before layout there is no holder for that position; page then returns null and callers
        // such as at keep waiting.
        RecyclerView.ViewHolder vh = rv(a).findViewHolderForAdapterPosition(pos(a));
        return vh == null ? null : vh.itemView;
    }

    /** Waits until the page on screen shows the post with this caption. */
    static void at(Activity a, String caption) throws Exception {
        // contentEquals compares with the CharSequence from getText directly, which may be styled
        // text rather than a String.
        waitFor("page " + caption, () -> page(a) != null && caption.contentEquals(
                ((TextView) page(a).findViewById(R.id.item_image_name)).getText()));
    }

    /** Swipes the page on screen through the ItemTouchHelper that accepts the direction. */
    static void swipe(Activity a, int dir) throws Exception {
        RecyclerView rv = rv(a);
        RecyclerView.ViewHolder vh = rv.findViewHolderForAdapterPosition(pos(a));
        // ItemTouchHelper keeps its callback in a private field; reading it by reflection lets the
        // test call onSwiped directly instead of faking a drag.
        Field f = ItemTouchHelper.class.getDeclaredField("mCallback");
        f.setAccessible(true);
        // Each ItemTouchHelper attaches itself as an item decoration, so scanning the decorations
        // finds every helper on the list.
        for (int i = 0; i < rv.getItemDecorationCount(); i++) {
            ItemTouchHelper.SimpleCallback cb = (ItemTouchHelper.SimpleCallback) f.get(rv.getItemDecorationAt(i));
            // The first helper whose swipe directions for this holder include dir takes the swipe;
            // if none does, the test fails with the position and direction.
            if ((cb.getSwipeDirs(rv, vh) & dir) != 0) {
                cb.onSwiped(vh, dir);
                TestSupport.settle(60);
                return;
            }
        }
        fail("page " + pos(a) + " cannot be swiped " + dir);
    }

    /** Waits for a started activity whose component, action or data contains what. */
    static Intent opened(Activity a, String what) throws Exception {
        // A one-element array because the lambda can only capture effectively final locals.
        Intent[] found = new Intent[1];
        waitFor(what, () -> {
            // getNextStartedActivity consumes each intent, so intents that do not match are
            // dropped while polling.
            Intent i = shadowOf(a).getNextStartedActivity();
            // Matches against component, action and data joined by spaces, so "VIEW" matches
            // android.intent.action.VIEW and "SampleActivity" matches the component.
            if (i != null && (i.getComponent() + " " + i.getAction() + " " + i.getData()).contains(what)) {
                found[0] = i;
            }
            return found[0] != null;
        });
        return found[0];
    }

    /** A finger's tap on the middle of the view, through the window as a user's. */
    static void tap(Activity a, View v) throws Exception {
        int[] at = new int[2];
        v.getLocationInWindow(at);
        // Centre of the view in window coordinates: a view at (10, 20) of size 100x40 is tapped at
        // (60, 40).
        float x = at[0] + v.getWidth() / 2f, y = at[1] + v.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        // Dispatching through the activity lets the window route the touch as it would a real
        // finger, so views lying on top get it first.
        a.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        a.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        TestSupport.settle(60);
    }

    static void back(Activity a) {
        // Activity acts on back at the key-up that follows a tracked key-down, so both events are
        // sent.
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void feedShowsTheSixNewestOneToAPageAndTheCacheOffline() throws Exception {
        TestSupport.signIn("Asha");
        posts(7);
        SampleActivity a = home(6);
        at(a, "p0");
        // A single child shows that one page fills the screen.
        assertEquals(1, rv(a).getChildCount());
        View row = page(a);
        // On this screen size each counter label wraps to two lines.
        for (int id : new int[] {R.id.post_text_comments, R.id.post_text_like, R.id.post_text_whatsapp}) {
            assertEquals(2, ((TextView) row.findViewById(id)).getLineCount());
        }
        FloatingActionMenu fab = (FloatingActionMenu) a.findViewById(R.id.fab_plus);
        waitFor("the menu button", () -> !fab.isMenuButtonHidden());
        tap(a, row.findViewById(R.id.share_more_menu));
        assertEquals(View.VISIBLE, row.findViewById(R.id.share_more_container).getVisibility());
        // The posts are deleted and the network reported as unavailable; the next launch must show
        // the offline toast and still page p0, so it is served from a local cache.
        TestSupport.clear("Photo");
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        SampleActivity offline = home(6);
        assertEquals("No Internet Available", ShadowToast.getTextOfLatestToast());
        at(offline, "p0");
    }

    @Test
    public void swipesPageAndLoadTheNextOlderPosts() throws Exception {
        TestSupport.signIn("Asha");
        posts(7);
        SampleActivity a = home(6);
        // Left moves to older posts and right back to newer ones: two lefts and one right land on
        // p1.
        swipe(a, LEFT);
        swipe(a, LEFT);
        swipe(a, RIGHT);
        at(a, "p1");
        swipe(a, LEFT);
        // Liking p2 here must not carry over; p5 is later checked to show an empty heart.
        PostRowTest.click(page(a), R.id.post_like_icon);
        waitFor("liked", () -> PostRowTest.heart(page(a)) == R.drawable.heart_full);
        swipe(a, LEFT);
        at(a, "p3");
        swipe(a, LEFT);
        // Reaching p4 is expected to load the seventh, oldest post.
        feed(a, 7);
        swipe(a, LEFT);
        // Loading more shows no toast.
        assertNull(ShadowToast.getTextOfLatestToast());
        at(a, "p5");
        waitFor("not liked", () -> PostRowTest.heart(page(a)) == R.drawable.heart_empty);
        swipe(a, LEFT);
        // Moving onto the last post shows the end toast.
        assertEquals("No More Design", ShadowToast.getTextOfLatestToast());
        at(a, "p6");
    }

    @Test
    public void subCategoryPickRelaunchesTheFeedWithIt() throws Exception {
        TestSupport.signIn("Asha");
        TestSupport.post("image", "6", "603", "cold", "p.jpg");
        TestSupport.post("image", "6", "602", "designer", "p.jpg");
        SampleActivity a = home(2);
        shadowOf(a).clickMenuItem(R.id.post_type_popup);
        ListView names = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.List);
        // The sub-category dialog lists 11 names, and the third is Cold Shoulder, which the test
        // picks.
        assertEquals(11, names.getCount());
        assertEquals("Cold Shoulder", names.getItemAtPosition(2));
        shadowOf(names).performItemClick(2);
        Intent pick = opened(a, "SampleActivity");
        // Picking relaunches the feed through a new SampleActivity intent and finishes the current
        // one.
        assertTrue(a.isFinishing());
        // Robolectric does not start activities by itself, so the relaunch is built from the
        // captured intent.
        SampleActivity b = feed(Robolectric.buildActivity(SampleActivity.class, pick).setup().get(), 1);
        at(b, "cold");
        Intent ad = opened(b, "LoadingCategory");
        // LoadingCategory finishes during its own setup and leaves an InterstitialAd in the shared
        // static field.
        assertTrue(Robolectric.buildActivity(LoadingCategory.class, ad).setup().get().isFinishing());
        assertTrue(SampleActivity.interstitialAd instanceof InterstitialAd);
        // A later plain launch still shows only the cold post, so the pick is stored.
        at(home(1), "cold");
    }

    @Test
    public void drawerShowsTheUserAndTheAppsNotInstalled() throws Exception {
        ParseUser user = TestSupport.signIn("Asha");
        user.put("userStatus", "Sewing");
        user.save();
        // One record names this app's own package; the drawer must list only the other one.
        for (String pkg : new String[] {"com.example.other", RuntimeEnvironment.getApplication().getPackageName()}) {
            ParseObject app = new ParseObject("Firstappworld_AppData");
            app.put("title", "App " + pkg);
            app.put("description", "About");
            app.put("pakage", pkg);
            app.save();
        }
        SampleActivity a = home(0);
        DrawerLayout drawer = (DrawerLayout) a.findViewById(R.id.drawer_layout);
        // Opening without animation makes the drawer's views available at once.
        drawer.openDrawer(GravityCompat.START, false);
        TextView name = (TextView) a.findViewById(R.id.user_name);
        waitFor("name", () -> "Asha".contentEquals(name.getText()));
        assertEquals("Sewing", ((TextView) a.findViewById(R.id.user_status)).getText().toString());
        assertEquals(View.GONE, a.findViewById(R.id.sign_in).getVisibility());
        ListView apps = (ListView) a.findViewById(android.R.id.list);
        waitFor("apps", () -> apps.getChildCount() == 1);
        assertEquals("App com.example.other",
                ((TextView) apps.getChildAt(0).findViewById(R.id.moreAppTitle)).getText().toString());
        // Tapping an app opens its store page by a VIEW intent built from its package name.
        apps.getChildAt(0).performClick();
        assertEquals("https://play.google.com/store/apps/details?id=com.example.other",
                opened(a, "VIEW").getDataString());
        Menu nav = ((NavigationView) a.findViewById(R.id.nav_view)).getMenu();
        nav.performIdentifierAction(R.id.rate_us, 0);
        assertEquals(a.getString(R.string.app_share_url), opened(a, "VIEW").getDataString());
        nav.performIdentifierAction(R.id.share_app, 0);
        Intent share = opened(a, "CHOOSER").getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(a.getString(R.string.app_share_text), share.getStringExtra(Intent.EXTRA_TEXT));
        TestSupport.signOut();
        PackageInfo pro = new PackageInfo();
        pro.packageName = "in.co.rentaria.pro";
        // With the user signed out and the pro package installed, reopening the drawer must show
        // sign-in and hide the app list.
        shadowOf(a.getPackageManager()).installPackage(pro);
        drawer.closeDrawer(GravityCompat.START, false);
        drawer.openDrawer(GravityCompat.START, false);
        assertEquals(View.VISIBLE, a.findViewById(R.id.sign_in).getVisibility());
        assertEquals(View.GONE, apps.getVisibility());
    }

    @Test
    public void backAsksForARatingUntilRatedThenExitsOnASecondPress() throws Exception {
        TestSupport.signOut();
        SampleActivity a = home(0);
        TestSupport.settle(300);
        FloatingActionMenu fab = (FloatingActionMenu) a.findViewById(R.id.fab_plus);
        fab.open(false);
        waitFor("the open menu", fab::isOpened);
        // The first back only closes the open FAB menu, with no prompt.
        back(a);
        waitFor("the closed menu", () -> !fab.isOpened());
        assertNull(ShadowDialog.getLatestDialog());
        back(a);
        AlertDialog prompt = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(prompt.isShowing());
        // The positive answer opens the app's store page.
        prompt.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals(a.getString(R.string.app_share_url), opened(a, "VIEW").getDataString());
        // Once rated, back shows the press-again toast instead of the prompt and keeps the screen
        // open.
        back(a);
        assertEquals("Please click BACK again to exit", ShadowToast.getTextOfLatestToast());
        assertFalse(a.isFinishing());
        // Resetting makes the final count prove that the second press finishes without another
        // toast.
        ShadowToast.reset();
        back(a);
        assertTrue(a.isFinishing());
        assertEquals(0, ShadowToast.shownToastCount());
    }

    @Test
    public void fabAndMenuOpenTheirScreensOrSignInFirst() throws Exception {
        TestSupport.signOut();
        ActivityController<SampleActivity> c = TestSupport.launchApp();
        SampleActivity a = c.get();
        a.findViewById(R.id.fab).performClick();
        // Signed out, both the FAB and the own-posts menu item lead to the profile screen first.
        opened(a, "ProfileActivity");
        shadowOf(a).clickMenuItem(R.id.use_post);
        opened(a, "ProfileActivity");
        TestSupport.signIn("Asha");
        // The same screen is paused and resumed after signing in, as when returning from the
        // profile screen.
        c.pause().resume();
        a.findViewById(R.id.fab).performClick();
        opened(a, "NewPostImageActivity");
        shadowOf(a).clickMenuItem(R.id.use_post);
        opened(a, "UserOwnAcivity");
        shadowOf(a).clickMenuItem(R.id.user_edit);
        opened(a, "EditProfileActivity");
    }

    @Test
    public void bannerAndInterstitialAfterSwipes() throws Exception {
        TestSupport.signIn("Asha");
        posts(5);
        SampleActivity a = home(5);
        // The banner slot's first child is an AdView once the screen is set up.
        assertTrue(((ViewGroup) a.findViewById(R.id.banner_container)).getChildAt(0) instanceof AdView);
        // No activity may start before each of the four swipes; the interstitial screen is
        // expected only after the fourth.
        for (int i = 0; i < 4; i++) {
            assertNull(shadowOf(a).getNextStartedActivity());
            swipe(a, LEFT);
        }
        Intent ad = opened(a, "LoadingActivity");
        // LoadingActivity finishes during setup and leaves an InterstitialAd in the shared static
        // field.
        assertTrue(Robolectric.buildActivity(LoadingActivity.class, ad).setup().get().isFinishing());
        assertTrue(SampleActivity.interstitialAd instanceof InterstitialAd);
    }
}

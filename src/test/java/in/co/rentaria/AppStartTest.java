/*
 * Checks a cold start with no posts and nobody signed in. The launched home screen
 * (SampleActivity) must have an application instance, a current user without an object id, and a
 * toolbar. After settling, its feed must be empty.
 */
package in.co.rentaria;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;

import com.parse.ParseUser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
    @Test
    public void launcherShowsTheHomeScreenOnAnEmptyServer() throws Exception {
        TestSupport.clear("Photo");
        TestSupport.signOut();
        SampleActivity home = TestSupport.<SampleActivity>launchApp().get();
        assertTrue(CustomApplication.getInstance() != null);
        // An unsaved current user has no object id, which is what signed out looks like here.
        assertNull(ParseUser.getCurrentUser().getObjectId());
        assertNotNull((Toolbar) home.findViewById(R.id.toolbar));
        // Gives any background feed load time to finish, so the zero count is not read before
        // results could arrive.
        TestSupport.settle(1500);
        RecyclerView feed = (RecyclerView) home.findViewById(R.id.rv);
        assertEquals(0, feed.getAdapter().getItemCount());
    }
}

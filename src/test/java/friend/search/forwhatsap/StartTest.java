/*
 * Covers the activity's screens through its index: 0 before permissions, 1 for the main layout and
 * 2 for the tutorial. It also checks the offline note at start and the rate prompt on back.
 */
package friend.search.forwhatsap;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class StartTest extends AppTestBase
{
	
	@Test
	public void asksForContactsPermissionsAndStartsOnlyWhenGranted()
	{
		// Built without a grant, unlike launch, so the activity must ask for both permissions.
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertArrayEquals(CONTACTS, shadowOf(activity).getLastRequestedPermission().requestedPermissions);
		assertEquals(0, activity.index);
		assertNull(activity.findViewById(R.id.mainLayout));
		
		// 0 is PERMISSION_GRANTED and -1 is PERMISSION_DENIED, so one refusal keeps index 0 and
		// shows the toast.
		activity.onRequestPermissionsResult(1, CONTACTS, new int[]{0, -1});
		assertEquals("Please grant all the required permissions!", toast());
		assertEquals(0, activity.index);
		
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(CONTACTS);
		// The shadow grant and an all-granted result are both given before index 1 is expected.
		activity.onRequestPermissionsResult(1, CONTACTS, new int[]{0, 0});
		assertEquals(1, activity.index);
		assertNotNull(activity.findViewById(R.id.mainLayout));
	}
	
	@Test
	public void offlineStartShowsNote()
	{
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		// Cleared before launch, so launch's wait ends at once because isConnected is false.
		shadowOf(cm).setActiveNetworkInfo(null);
		launch();
		assertEquals("Note", title(dialog()));
	}
	
	@Test
	public void tutorialOpensAndBackReturns()
	{
		MainActivity activity = launch();
		click(activity, R.id.tut);
		assertEquals(2, activity.index);
		assertNull(activity.findViewById(R.id.mainLayout));
		
		// Back on the tutorial returns to the main screen instead of leaving the app.
		activity.onBackPressed();
		assertEquals(1, activity.index);
		assertNotNull(activity.findViewById(R.id.mainLayout));
	}
	
	@Test
	public void backOnMainScreenAsksToRate()
	{
		MainActivity activity = launch();
		activity.onBackPressed();
		assertEquals("Rate this App", title(dialog()));
		
		// Accepting is expected to store "clicked", open the store page for this package and
		// finish the activity.
		press(dialog(), DialogInterface.BUTTON_POSITIVE);
		assertEquals("clicked", activity.getSharedPreferences("friendsearch", Context.MODE_PRIVATE).getString("ratefriendsearch", null));
		assertEquals("market://details?id=friend.search.forwhatsap", shadowOf(activity).getNextStartedActivity().getDataString());
		assertTrue(activity.isFinishing());
	}
}

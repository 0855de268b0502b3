/*
 * Drives the create and delete buttons end to end, against the local backend and the in-memory
 * Contacts provider. The tests check the rows written, the progress dialog's maximum, the result
 * dialogs and the toasts. Each test registers its numbers with serve before launch, so the
 * start-up fetch has a list to work from.
 */
package friend.search.forwhatsap;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.widget.EditText;
import android.widget.RadioButton;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class ContactsTest extends AppTestBase
{
	
	private static void create(MainActivity activity, String count)
	{
		((EditText) activity.findViewById(R.id.ed)).setText(count);
		click(activity, R.id.save);
	}
	
	// Creates count contacts and waits until the job dismisses its progress dialog.
	private static ProgressDialog createAll(MainActivity activity, String count)
	{
		create(activity, count);
		// Takes the last ProgressDialog shown, because earlier runs in the same test leave their
		// dialogs in the shown list.
		Dialog creating = ShadowDialog.getShownDialogs().stream().filter(shown -> shown instanceof ProgressDialog).reduce((a, b) -> b).get();
		// The job ends after click returns, so the test waits for its dialog to close before
		// reading rows.
		until(() -> !creating.isShowing());
		return (ProgressDialog) creating;
	}
	
	@Test
	public void createsContactsFromTheListInTheChosenOrder() throws Exception
	{
		// Installed before launch, so the activity's resolver finds this provider from its first
		// call.
		Contacts contacts = Contacts.install();
		// The numbers are registered out of order; the rows below show that ascending takes them
		// sorted: +111, then +222.
		serve("222", "333", "111");
		MainActivity activity = launch();
		
		// getMax equals the number of contacts the job will make, which here is the count asked
		// for, 2.
		assertEquals(2, createAll(activity, "2").getMax());
		assertEquals("2 Contacts Created Successfully", title(dialog()));
		// Names run ~UNKNOWN~FR~1, ~2 and so on in creation order, and each number gets its "+"
		// back.
		assertArrayEquals(new String[]{"~UNKNOWN~FR~1", "+111"}, contacts.rows.get(1L));
		assertArrayEquals(new String[]{"~UNKNOWN~FR~2", "+222"}, contacts.rows.get(2L));
		
		((RadioButton) activity.findViewById(R.id.radioDescending)).setChecked(true);
		createAll(activity, "2");
		assertArrayEquals(new String[]{"~UNKNOWN~FR~1", "+333"}, contacts.rows.get(3L));
		assertArrayEquals(new String[]{"~UNKNOWN~FR~2", "+222"}, contacts.rows.get(4L));
		
		// A count above the list's length creates one contact per listed number.
		assertEquals(3, createAll(activity, "5").getMax());
		assertEquals("3 Contacts Created Successfully", title(dialog()));
		// 2 + 2 + 3 = 7 rows, because repeated numbers become new contacts and nothing was
		// deleted.
		assertEquals(7, contacts.rows.size());
		
		// Lets the package manager resolve a launcher intent for the messenger package, so the
		// result dialog's positive button has something to open.
		ResolveInfo messenger = new ResolveInfo();
		messenger.activityInfo = new ActivityInfo();
		messenger.activityInfo.packageName = "com.whatsapp";
		messenger.activityInfo.name = "com.whatsapp.Main";
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage("com.whatsapp");
		shadowOf(activity.getPackageManager()).addResolveInfoForIntent(launcher, messenger);
		press(dialog(), DialogInterface.BUTTON_POSITIVE);
		assertEquals("com.whatsapp", shadowOf(activity).getNextStartedActivity().getComponent().getPackageName());
	}
	
	@Test
	public void createRefusesBadCounts() throws Exception
	{
		serve("111");
		MainActivity activity = launch();
		create(activity, "");
		assertEquals("Enter Number of contacts to create!", toast());
		create(activity, "ten");
		// Non-numeric input shows the range toast and then the zero toast, so the range toast is
		// looked for among all toasts while the latest is the zero one.
		assertTrue(ShadowToast.showedToast("Kindly enter valid values from 1 to 1000"));
		assertEquals("Kindly enter value other than 0", toast());
		create(activity, "1001");
		assertEquals("Kindly enter value less than 1000", toast());
		create(activity, "0");
		assertEquals("Kindly enter value other than 0", toast());
	}
	
	@Test
	public void createWithoutAListSaysTheServiceIsDown()
	{
		// Without serve the start-up fetch fails and leaves no list, so create reports the service
		// as down.
		MainActivity activity = launch();
		create(activity, "2");
		assertEquals("Temporarily down!", title(dialog()));
		
		ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network, create shows a toast instead of the down dialog.
		shadowOf(cm).setActiveNetworkInfo(null);
		create(activity, "2");
		assertEquals("No Internet Connection!", toast());
	}
	
	@Test
	public void deleteRemovesTheContactsOfTheListedNumbers() throws Exception
	{
		Contacts contacts = Contacts.install();
		// Made through the provider's own resolver before launch, so it gets id 1. Its number is
		// not on the list, so it must survive the delete.
		ContactHelper.insertContact(contacts.getContext().getContentResolver(), "Friend", "+999");
		serve("111", "222");
		MainActivity activity = launch();
		// Ids 2 and 3 carry +111 and +222, the numbers the delete looks up.
		ContactHelper.insertContact(activity.getContentResolver(), "~UNKNOWN~FR~1", "+111");
		ContactHelper.insertContact(activity.getContentResolver(), "~UNKNOWN~FR~2", "+222");
		
		click(activity, R.id.del);
		press(dialog(), DialogInterface.BUTTON_POSITIVE);
		until(() -> "Contacts Deleted Successfully!".equals(toast()));
		assertEquals("Contacts Deleted Successfully!", title(dialog()));
		assertEquals(1, contacts.rows.size());
		assertArrayEquals(new String[]{"Friend", "+999"}, contacts.rows.get(1L));
	}
	
	@Test
	public void deleteReportsARefusal() throws Exception
	{
		// Every lookup now throws SecurityException, and deleteContact passes it on to the
		// activity.
		Contacts.install().denied = true;
		serve("111");
		MainActivity activity = launch();
		click(activity, R.id.del);
		press(dialog(), DialogInterface.BUTTON_POSITIVE);
		// Even after a refusal the job ends with the success toast; the refusal shows only as an
		// earlier toast, which showedToast finds.
		until(() -> "Contacts Deleted Successfully!".equals(toast()));
		assertTrue(ShadowToast.showedToast("Please try again or mail your device model, if contacts not deleting!"));
	}
}

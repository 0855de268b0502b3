/*
 * Provides the harness every app test shares. serve starts the local backend and registers numbers
 * over HTTP. launch grants the contacts permissions, builds MainActivity and waits for its
 * start-up fetch. until, click and press run the main looper so that posted work finishes before a
 * test asserts. Contacts is an in-memory provider under the contacts authority, and tests read its
 * rows directly. The server is stopped after each test, so the next test starts with an empty list
 * on the same port.
 */
package friend.search.forwhatsap;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import backend.BackendServer;
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.locks.LockSupport;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

// Starts MainActivity as its host does, with the backend stand-in and a contacts provider on this machine.
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase
{
	
	/**
	 * Granted by launch, and compared with what MainActivity asks for when nothing is granted.
	 */
	static final String[] CONTACTS = {Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS};
	HttpServer server;
	
	@After
	public void stopServer()
	{
		// Null when a test never called serve or stopped and cleared the server itself; stop(0)
		// frees the fixed port at once for the next test.
		if (server != null)
		{
			server.stop(0);
		}
	}
	
	// Starts the backend stand-in with these numbers registered.
	void serve(String... numbers) throws Exception
	{
		// The port is fixed, so only one server can run at a time.
		server = BackendServer.start(BackendServer.PORT);
		for (String number : numbers)
		{
			HttpURLConnection conn = (HttpURLConnection) new URL("http://127.0.0.1:" + BackendServer.PORT + "/register").openConnection();
			conn.setDoOutput(true);
			try (OutputStream out = conn.getOutputStream())
			{
				// %2B is the url-encoded "+", so serve("111") registers "+111", which the list
				// later gives back as "111".
				out.write(("country=1&gender=male&number=%2B" + number).getBytes(StandardCharsets.UTF_8));
			}
			// Reading the response code sends the request and waits for its answer before the next
			// number is registered.
			conn.getResponseCode();
		}
	}
	
	// Launches with the contacts permissions granted and waits for the start-up list fetch, if online.
	MainActivity launch()
	{
		// Granted before the activity is built, so its permission check passes during setup.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(CONTACTS);
		// Counting first lets the wait tell a new toast from one left by an earlier launch in the
		// same test.
		int toasts = ShadowToast.shownToastCount();
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Stops on the first of three things: the list has arrived, a new toast such as a fetch
		// error has appeared, or there is no network and so no fetch to wait for.
		until(() -> activity.contactNames != null || ShadowToast.shownToastCount() > toasts || !activity.isConnected());
		return activity;
	}
	
	static void until(BooleanSupplier condition)
	{
		// Polls for up to 10 seconds and throws AssertionError after that.
		long end = System.currentTimeMillis() + 10000;
		do
		{
			// Idling delivers results that background work has posted to the main thread before
			// each check; the park below waits 10 ms between tries.
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean())
			{
				return;
			}
			LockSupport.parkNanos(10_000_000);
		}
		while (System.currentTimeMillis() < end);
		throw new AssertionError("timed out");
	}
	
	static void click(MainActivity activity, int id)
	{
		activity.findViewById(id).performClick();
		// Runs whatever the click posted, so the caller can assert at once; work on other threads
		// still needs until.
		shadowOf(Looper.getMainLooper()).idle();
	}
	
	/**
	 * The dialog must be an appcompat AlertDialog, and button is a DialogInterface.BUTTON_*
	 * constant.
	 */
	static void press(Dialog dialog, int button)
	{
		((AlertDialog) dialog).getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}
	
	static Dialog dialog()
	{
		return ShadowDialog.getLatestDialog();
	}
	
	static String title(Dialog dialog)
	{
		// Reads the appcompat title view, so this only works for appcompat alert dialogs.
		return ((TextView) dialog.findViewById(android.support.v7.appcompat.R.id.alertTitle)).getText().toString();
	}
	
	static String toast()
	{
		return ShadowToast.getTextOfLatestToast();
	}
	
	// The phone's contacts provider, in memory: raw contact id -> {display name, number}.
	public static class Contacts extends ContentProvider
	{
		
		/**
		 * The TreeMap keeps ids ascending, so query returns matches in insertion order.
		 */
		final Map<Long, String[]> rows = new TreeMap<>();
		/**
		 * Ids start at 1 and are never reused after a delete, so tests can name rows as 1L, 2L and
		 * so on.
		 */
		long lastId;
		/**
		 * When a test sets this, every query throws SecurityException, as it would once the
		 * permission is revoked.
		 */
		boolean denied;
		
		static Contacts install()
		{
			// Registered under ContactsContract.AUTHORITY, so the app's resolver calls land here.
			return Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
		}
		
		@Override
		public boolean onCreate()
		{
			return true;
		}
		
		@Override
		public synchronized Uri insert(Uri uri, ContentValues values)
		{
			// A raw contact insert makes an empty {name, number} row. Any other URI is taken as a
			// data row whose RAW_CONTACT_ID the batch's back reference has already filled in.
			if (uri.equals(ContactsContract.RawContacts.CONTENT_URI))
			{
				long id = ++lastId;
				rows.put(id, new String[2]);
				return ContentUris.withAppendedId(uri, id);
			}
			String[] row = rows.get(values.getAsLong(ContactsContract.Data.RAW_CONTACT_ID));
			boolean name = StructuredName.CONTENT_ITEM_TYPE.equals(values.getAsString(ContactsContract.Data.MIMETYPE));
			// A name row fills slot 0 and every other mime type fills slot 1, so the phone row
			// lands as the number.
			row[name ? 0 : 1] = values.getAsString(name ? StructuredName.DISPLAY_NAME : Phone.NUMBER);
			return uri;
		}
		
		@Override
		public synchronized Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder)
		{
			if (denied)
			{
				throw new SecurityException("contacts permission revoked");
			}
			// Each match adds only the row id, so the projection must have exactly one column.
			MatrixCursor cursor = new MatrixCursor(projection);
			for (Map.Entry<Long, String[]> row : rows.entrySet())
			{
				// Only phone lookups match. The stored number is compared with the decoded last
				// path segment, for example "+111" from "%2B111". Any other URI gives an empty
				// cursor.
				if (uri.getPath().startsWith("/phone_lookup/") && row.getValue()[1].equals(uri.getLastPathSegment()))
				{
					cursor.addRow(new Object[]{row.getKey()});
				}
			}
			return cursor;
		}
		
		@Override
		public synchronized int delete(Uri uri, String selection, String[] selectionArgs)
		{
			// Only a delete with the selection "_id=?" on Contacts.CONTENT_URI removes anything;
			// here the raw contact id stands as the contact id, as query returns it.
			boolean byId = uri.equals(ContactsContract.Contacts.CONTENT_URI) && "_id=?".equals(selection);
			return byId && rows.remove(Long.valueOf(selectionArgs[0])) != null ? 1 : 0;
		}
		
		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs)
		{
			return 0;
		}
		
		@Override
		public String getType(Uri uri)
		{
			return null;
		}
	}
}

/*
 * Builds contacts-provider operations from a name and a number and runs them on the given
 * resolver. insertContact queues three inserts and applies them as one batch. deleteContact goes
 * the other way: it turns a listed number into contact ids by phone lookup, then deletes each one.
 * The two methods share only the log tag, so they can be called in any order.
 */
package friend.search.forwhatsap;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.net.Uri;
import android.os.RemoteException;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.util.Log;

import java.util.ArrayList;

// Writes to and deletes from the phone's contacts provider for MainActivity's create and delete jobs.
public class ContactHelper
{
	
	private static final String TAG = "ContactHelper";
	
	// Adds one contact with no account: its raw contact, its name row and its mobile number row, in
	// one batch.
	public static void insertContact(ContentResolver contentResolver, String name, String phone)
	{
		
		// Order matters here: both data rows refer back to index 0, so the raw contact insert must
		// stay first in the list.
		ArrayList<ContentProviderOperation> ops = new ArrayList<>();
		
		ops.add(ContentProviderOperation.newInsert(ContactsContract.RawContacts.CONTENT_URI)
				.withValue(ContactsContract.RawContacts.ACCOUNT_TYPE, null)
				.withValue(ContactsContract.RawContacts.ACCOUNT_NAME, null)
				.build());
		// The back reference fills RAW_CONTACT_ID from the result of operation 0, the raw contact
		// inserted just before, so this row and the next attach to the new contact.
		ops.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
				.withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, 0)
				.withValue(ContactsContract.Data.MIMETYPE, StructuredName.CONTENT_ITEM_TYPE)
				.withValue(StructuredName.DISPLAY_NAME, name)
				.build());
		ops.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
				.withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, 0)
				.withValue(ContactsContract.Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE)
				.withValue(Phone.NUMBER, phone)
				.withValue(Phone.TYPE, Phone.TYPE_MOBILE)
				.build());
		
		// A failed batch is only logged, so the caller gets no sign that the contact was not made.
		try
		{
			contentResolver.applyBatch(ContactsContract.AUTHORITY, ops);
		}
		catch (RemoteException | OperationApplicationException e)
		{
			Log.e(TAG, "Could not create " + name, e);
		}
		
	}
	
	// name is an entry of the fetched list: insertContact gave its contact the number "+" + name.
	// Every contact with that number is deleted. A SecurityException goes on to the caller.
	public static void deleteContact(ContentResolver contentResolver, String name)
	{
		
		// Encoding keeps the leading "+" in the path segment: name "111" is looked up as "+111",
		// sent as "%2B111".
		Uri lookupUri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode("+" + name));
		
		// Try-with-resources closes the cursor even when a delete throws, and the loop check lets
		// a null cursor through without a delete.
		try (Cursor cursor = contentResolver.query(lookupUri, new String[]{ContactsContract.PhoneLookup._ID}, null, null, null))
		{
			
			while (cursor != null && cursor.moveToNext())
			{
				
				contentResolver.delete(ContactsContract.Contacts.CONTENT_URI, ContactsContract.Contacts._ID + "=?",
						new String[]{cursor.getString(0)});
				
			}
			
		}
		catch (SecurityException e)
		{
			// SecurityException is itself a RuntimeException, so it is caught and rethrown first;
			// the general catch below would otherwise only log it.
			throw e;
		}
		catch (RuntimeException e)
		{
			Log.e(TAG, "Could not delete the contacts of " + name, e);
		}
		
	}
}

/*
 * Checks the phone-number form. A valid number is sent to the backend once, saved in the
 * friendsearch preferences and then locks the form, even across a new launch. Bad input or no
 * network is refused with a toast. A start-up fetch either lists the registered numbers or reports
 * the server as down.
 */
package friend.search.forwhatsap;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.widget.EditText;
import android.widget.RadioButton;

import com.hbb20.CountryCodePicker;

import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.junit.Test;

public class RegistrationTest extends AppTestBase
{
	
	/**
	 * The picker is set by calling code, so 91 and "9876543210" make +919876543210.
	 */
	private static void register(MainActivity activity, int countryCode, String number)
	{
		((CountryCodePicker) activity.findViewById(R.id.edtCountryCode)).setCountryForPhoneCode(countryCode);
		((EditText) activity.findViewById(R.id.edtPhoneNumber)).setText(number);
		click(activity, R.id.btnValidate);
	}
	
	@Test
	public void registersTheNumberOnceAndLocksIt() throws Exception
	{
		// Starts with an empty list, so the only number listed later is the one this test
		// registers.
		serve();
		MainActivity activity = launch();
		((RadioButton) activity.findViewById(R.id.radioFemale)).setChecked(true);
		register(activity, 91, "9876543210");
		// The toast repeats the server's reply, which proves the POST arrived with the chosen
		// gender.
		until(() -> toast().startsWith("Saved"));
		assertEquals("Saved +919876543210, country 91, female", toast());
		// Reads the list straight from the server: the number without its "+", as one line of
		// JSON.
		byte[] list = new URL("http://127.0.0.1:8089/numbers").openStream().readAllBytes();
		assertEquals("[{\"name\":\"919876543210\"}]\n", new String(list, StandardCharsets.UTF_8));
		SharedPreferences prefs = activity.getSharedPreferences("friendsearch", Context.MODE_PRIVATE);
		assertEquals("9876543210", prefs.getString("phoneNumber", null));
		assertEquals("91", prefs.getString("countryCode", null));
		assertFalse(activity.findViewById(R.id.edtPhoneNumber).isEnabled());
		assertFalse(activity.findViewById(R.id.btnValidate).isEnabled());
		
		// A second activity in the same process reads the saved preferences and fetches again, so
		// the form comes up filled and locked and the list holds the new number.
		MainActivity restarted = launch();
		EditText number = restarted.findViewById(R.id.edtPhoneNumber);
		assertEquals("9876543210", number.getText().toString());
		assertFalse(number.isEnabled());
		assertEquals("91", ((CountryCodePicker) restarted.findViewById(R.id.edtCountryCode)).getSelectedCountryCode());
		assertFalse(restarted.findViewById(R.id.btnValidate).isEnabled());
		assertArrayEquals(new String[]{"919876543210"}, restarted.contactNames);
	}
	
	@Test
	public void registerRefusesBadNumbers() throws Exception
	{
		MainActivity activity = launch();
		register(activity, 91, "");
		assertEquals("Country Code and Phone Number is required", toast());
		register(activity, 91, "abc");
		assertEquals("Enter Correct Number", toast());
		// 12345 passes the empty and digit checks but is still refused as a mobile number.
		register(activity, 91, "12345");
		assertEquals("Mobile Number is Incorrect!", toast());
		
		ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Going offline last shows that a valid number is still refused without a network, and
		// that nothing is saved.
		shadowOf(cm).setActiveNetworkInfo(null);
		register(activity, 91, "9876543210");
		assertEquals("No Internet Connection!", toast());
		assertFalse(activity.getSharedPreferences("friendsearch", Context.MODE_PRIVATE).contains("phoneNumber"));
	}
	
	@Test
	public void startUpFetchesTheRegisteredNumbers() throws Exception
	{
		serve("111", "222");
		// The list comes back in registration order, without the "+".
		assertArrayEquals(new String[]{"111", "222"}, launch().contactNames);
		server.stop(0);
		// Nulling the server makes the next launch's fetch fail and lets stopServer skip a server
		// that is already stopped.
		server = null;
		launch();
		assertEquals("Service is temporarily down. Please try after sometime", toast());
	}
}

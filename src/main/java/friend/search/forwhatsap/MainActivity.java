/*
 * Runs a one-screen app that, once contact read and write permissions are held, downloads a JSON
 * list of names, lets the user register their own country code, number and gender with a server,
 * and then inserts or deletes device contacts built from that list in bulk. Control starts in
 * onCreate, which either calls startApp or requests permissions and leaves
 * onRequestPermissionsResult to call startApp. startApp starts the list download, inflates the
 * main layout, restores a saved number from shared preferences and wires the buttons. The list
 * array, the cancel flag and the progress counter are fields shared by the UI thread and the
 * worker threads, and Handler posts carry work back to the UI thread. The index field records
 * which layout is showing so the back key can either rebuild the main screen or show the rating
 * prompt.
 */
package friend.search.forwhatsap;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.util.Patterns;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;
import com.hbb20.CountryCodePicker;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends AppCompatActivity
{
	/**
	 * Set by loadContactNames from the downloaded JSON and null until a download succeeds. The
	 * create and delete buttons both need it non-null and non-empty. The create path sorts it in
	 * place, so its order can change between runs, and each entry becomes a contact's number once
	 * a "+" is put in front of it.
	 */
	String[] contactNames;
	private InterstitialAd interstitial;
	CountryCodePicker countryCodePicker;
	Button validateButton;
	EditText phoneNumberInput;
	/**
	 * Name of the preferences file that holds the saved number, the saved country code and the
	 * rating flag.
	 */
	private String MY_PREFS_NAME = "friendsearch";
	/**
	 * 0 until startApp runs, 1 while the main layout is shown, 2 after the tutorial layout
	 * replaces it. onBackPressed branches on this value, and at 0 back does nothing.
	 */
	public int index = 0;
	/**
	 * Counts the contacts inserted in the current create run. The worker loop reads and advances
	 * it.
	 */
	private int progressStatus = 0;
	/**
	 * Set by the Cancel buttons on the UI thread and read by the worker loops at the top of each
	 * pass. Each create or delete run resets it to false first.
	 */
	private boolean isCanceled;
	/**
	 * Lets worker threads hand dialog, toast and progress updates to the UI thread.
	 */
	private Handler handler = new Handler();
	/**
	 * Built in code and appended to the main layout, not declared in the layout file.
	 */
	private AdView mAdView;
	
	/**
	 * On API levels below M, hasPermissions returns true, so startApp runs at once. Otherwise the
	 * grant result arrives in onRequestPermissionsResult under permissionRequestCode, and that
	 * method calls startApp.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		
		
		super.onCreate(savedInstanceState);
		
		// check if given permissions are passed
		if (hasPermissions(this, requiredPermissions))
		{
			
			startApp();
			
		}
		else
		{
			
			// request permissions
			ActivityCompat.requestPermissions(this, requiredPermissions, permissionRequestCode);
			
		}
		
		
	}
	
	/**
	 * Also called from onBackPressed when the tutorial is showing. Each call re-inflates the main
	 * layout, adds another banner view to it, and starts a new list download if the device is
	 * online.
	 */
	private void startApp()
	{
		
		// When offline, only a notice is shown and no download starts, so contactNames stays null
		// until a later startApp call finds a connection. The layout below is still set up.
		if (!isConnected())
		{
			
			AlertDialog.Builder dialog = new AlertDialog.Builder(this);
			dialog.setIcon(android.R.drawable.ic_dialog_alert);
			dialog.setMessage("You are not connected to Internet. App will not work without Internet Connection!");
			dialog.setTitle("Note");
			dialog.setPositiveButton("okay", new DialogInterface.OnClickListener()
			{
				
				
				@Override
				public void onClick(DialogInterface dialog, int i)
				{
					
					try
					{
						// Dismisses only while the activity is not finishing. An
						// IllegalArgumentException from the dismiss falls back to a toast with the
						// same message.
						if (!MainActivity.this.isFinishing())
						{
							
							if (dialog != null)
							{
								dialog.dismiss();
								
							}
							
						}
					}
					catch (IllegalArgumentException ie)
					{
						
						ie.printStackTrace();
						Toast.makeText(MainActivity.this, "You are not connected to Internet. App will not work without Internet Connection!", Toast.LENGTH_LONG).show();
					}
				}
			});
			dialog.show();
		}
		
		else
		{
			
			// fetching the contact list json
			getJSON(this.getResources().getString(R.string.urlRetrive));
			
		}
		// The layout is set after the connectivity branch because neither the notice dialog nor
		// the background task needs these views.
		setContentView(R.layout.main);
		
		
		phoneNumberInput = findViewById(R.id.edtPhoneNumber);
		countryCodePicker = findViewById(R.id.edtCountryCode);
		validateButton = findViewById(R.id.btnValidate);
		
		
		// The validate button saves both values together, so both being present means this number
		// was already sent. In that case the inputs and the button are locked.
		SharedPreferences sharedPreferences = this.getSharedPreferences(MY_PREFS_NAME, MODE_PRIVATE);
		String phoneNumberFromShared = sharedPreferences.getString("phoneNumber", null);
		String countryCodeFromShared = sharedPreferences.getString("countryCode", null);
		
		
		if (phoneNumberFromShared != null && countryCodeFromShared != null)
		{
			
			// The stored code is the digits-only dial code from getSelectedCountryCode, for
			// example "44", so parseInt gets a plain number.
			int savedCountryCode = Integer.parseInt(countryCodeFromShared);
			
			phoneNumberInput.setText(phoneNumberFromShared);
			phoneNumberInput.setEnabled(false);
			phoneNumberInput.setFocusable(false);
			countryCodePicker.setCountryForPhoneCode(savedCountryCode);
			countryCodePicker.setEnabled(false);
			countryCodePicker.setFocusable(false);
			validateButton.setEnabled(false);
		}
		
		// Marks the main screen as showing, so back opens the rating prompt.
		index = 1;
		getSupportActionBar().setDisplayShowHomeEnabled(true);
		getSupportActionBar().setIcon(R.mipmap.ic_launcher);
		
		// Has to run after setContentView, because it looks up the mainLayout container.
		loadBannerAd();
		
		
		final RadioGroup sex = findViewById(R.id.radioSex);
		validateButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				
				String genderLabel, gender;
				// The gender sent is always "male" or "female". Any label other than Female is
				// sent as "male".
				int radio = sex.getCheckedRadioButtonId();
				RadioButton rb = findViewById(radio);
				genderLabel = rb.getText().toString();
				
				if (genderLabel.equalsIgnoreCase("Male"))
				{
					gender = "male";
				}
				else if (genderLabel.equalsIgnoreCase("Female"))
				{
					gender = "female";
				}
				else
				{
					gender = "male";
				}
				
				
				// The dial code comes without a plus. Code "44" and input "7700900123" give
				// final_phoneNumber "+447700900123".
				String countryCode = countryCodePicker.getSelectedCountryCode().trim();
				
				String phoneNumber = phoneNumberInput.getText().toString().trim();
				String final_phoneNumber = "+" + countryCode + phoneNumber;
				
				// The checks run in order: both fields non-empty, a loose pattern match, a
				// libphonenumber check, then connectivity.
				if (countryCode.length() > 0 && phoneNumber.length() > 0)
				{
					
					if (isValidPhoneNumber(phoneNumber))
					{
						
						// The libphonenumber check runs first and shows its own toast even when
						// offline. If it fails, the connection state picks the second toast. If it
						// passes while offline, only "No Internet" follows.
						if ((!validateUsing_libphonenumber(countryCode, phoneNumber)) || !isConnected())
						{
							
							if (isConnected())
							{
								
								Toast.makeText(getApplicationContext(), "Mobile Number is Incorrect!", Toast.LENGTH_SHORT).show();
								
							}
							
							else
							{
								
								Toast.makeText(MainActivity.this, "No Internet Connection!", Toast.LENGTH_LONG).show();
								
							}
							
						}
						
						else
						{
							
							// calling async task
							new SendPostRequest().execute(countryCode, final_phoneNumber, gender);
							
							// Save to preferences
							SharedPreferences.Editor editor = getSharedPreferences(MY_PREFS_NAME, MODE_PRIVATE).edit();
							// The number is saved without its country code, and the code is saved
							// on its own. startApp reads both back. The save happens right after
							// the request starts and does not wait for the server's reply.
							editor.putString("phoneNumber", phoneNumber);
							editor.putString("countryCode", countryCode);
							editor.apply();
							// Only the text field and the button are locked here. The picker stays
							// enabled until the next startApp call restores the saved state.
							phoneNumberInput.setEnabled(false);
							
							validateButton.setEnabled(false);
							
							Toast.makeText(MainActivity.this, "Phone Number Saved ", Toast.LENGTH_LONG).show();
							
						}
						
					}
					else
					{
						
						Toast.makeText(getApplicationContext(), "Enter Correct Number", Toast.LENGTH_SHORT).show();
						
					}
					
				}
				
				else
				{
					
					Toast.makeText(getApplicationContext(), "Country Code and Phone Number is required", Toast.LENGTH_SHORT).show();
					
				}
				
			}
			
		});
		
		final RadioGroup order = findViewById(R.id.radioMode);
		final EditText countInput = findViewById(R.id.ed);
		Button save = findViewById(R.id.save);
		Button del = findViewById(R.id.del);
		Button tut = findViewById(R.id.tut);
		save.setOnClickListener(new View.OnClickListener()
		{
			
			
			@Override
			public void onClick(View view)
			{
				
				// Reads the requested number of contacts to create.
				String str = countInput.getText().toString();
				
				if (!isNotEmpty(str))
				{
					
					Toast.makeText(MainActivity.this, "Enter Number of contacts to create!", Toast.LENGTH_LONG).show();
					
				}
				
				else
				{
					
					// A null or empty list means the download failed or has not finished. The else
					// branch below covers that case.
					if (contactNames != null && contactNames.length > 0)
					{
						
						int radio = order.getCheckedRadioButtonId();
						RadioButton rb = findViewById(radio);
						String Order = rb.getText().toString();
						
						// Ascending or Descending reorders the shared array in place, and any
						// other label keeps the download order. With a count of 3 and Ascending,
						// the three smallest entries by string order are used.
						if (Order.equalsIgnoreCase("Ascending"))
						{
							
							Arrays.sort(contactNames);
							
						}
						else if (Order.equalsIgnoreCase("Descending"))
						{
							
							Arrays.sort(contactNames, Collections.<String>reverseOrder());
							
						}
						
						
						// Non-numeric input leaves the count at 0, so the user sees the parse
						// toast followed by the "other than 0" toast.
						int final_count = 0;
						
						try
						{
							final_count = Integer.parseInt(str);
						}
						catch (NumberFormatException ne)
						{
							
							Toast.makeText(MainActivity.this, "Kindly enter valid values from 1 to 1000", Toast.LENGTH_LONG).show();
							
							final_count = 0;
						}
						
						// 1000 itself is accepted. Only values above it are rejected.
						if (final_count > 1000)
						{
							
							Toast.makeText(MainActivity.this, "Kindly enter value less than 1000", Toast.LENGTH_LONG).show();
							
						}
						
						else
						{
							
							if (final_count == 0)
							{
								
								Toast.makeText(MainActivity.this, "Kindly enter value other than 0", Toast.LENGTH_LONG).show();
								
							}
							
							else
							{
								
								// The interstitial shows itself once it loads, which can happen
								// while the progress dialog is up.
								loadInterstitialAd();
								
								isCanceled = false;
								
								final ProgressDialog creatingDialog = new ProgressDialog(MainActivity.this);
								creatingDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
								creatingDialog.setTitle("Creating Contacts");
								creatingDialog.setMessage("Please Wait.....");
								creatingDialog.setIndeterminate(false);
								creatingDialog.setCancelable(false);
								// One contact per listed number at most; the worker indexes the list.
								final_count = Math.min(final_count, contactNames.length);
								// The maximum follows the clamp. A request for 500 with 120 names
								// gives a maximum of 120, and the completion dialog appears when
								// progress reaches 120.
								creatingDialog.setMax(final_count);
								// Cancel dismisses the dialog and sets the flag. The worker stops
								// at its next pass, contacts already inserted stay, and because
								// progress never reaches the maximum the completion dialog is not
								// shown.
								creatingDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "Cancel", new DialogInterface.OnClickListener()
								{
									
									public void onClick(DialogInterface dialog, int which)
									{
										
										if (!MainActivity.this.isFinishing())
										{
											
											if (creatingDialog != null)
											{
												
												if (creatingDialog.isShowing())
												{
													
													creatingDialog.dismiss();
													
												}
												
											}
											
										}
										
										isCanceled = true;
										
									}
									
								});
								creatingDialog.show();
								
								// Counted by the worker loop; each posted UI runnable takes a
								// copy. It restarts at zero for every run.
								progressStatus = 0;
								
								// An effectively final copy, so the worker and the posted
								// runnables can capture the clamped count.
								final int total_count = final_count;
								
								Thread thread = new Thread(new Runnable()
								{
									
									
									public void run()
									{
										
										// Each pass inserts one contact, taking names from the
										// start of the (possibly sorted) array.
										while (progressStatus < total_count)
										{
											
											if (isCanceled)
											{
												
												break;
												
											}
											
											final int loopCount = progressStatus + 1;
											
											final String contactName = contactNames[progressStatus];
											final String phoneNumber = "+" + contactName;
											
											// On pass 3 the name is "~UNKNOWN~FR~3". The contact
											// number is "+" followed by the list entry.
											String from = "~UNKNOWN~FR~" + loopCount;
											String to = from + ";" + phoneNumber;
											String[] split = to.split(";");
											// This check always passes. from holds no semicolon
											// and phoneNumber is never empty, so split[0] is from,
											// and split[1] is phoneNumber up to any semicolon
											// inside the entry.
											if (split.length > 1)
											{
												String name = split[0];
												String phone = split[1];
												
												// Receives the content resolver, the generated name
												// and the number built above.
												ContactHelper.insertContact(getContentResolver(), name, phone);
												
											}
											
											
											// Incremented before the sleep and the post, so the
											// posted value is the count inserted so far.
											progressStatus = progressStatus + 1;
											
											try
											{
												// A 50 ms pause per contact, so 120 contacts take at
												// least six seconds.
												Thread.sleep(50);
											}
											catch (InterruptedException e)
											{
												e.printStackTrace();
											}
											
											
											// The handler was created on the main thread when the
											// activity was constructed, so dialog updates run
											// there and not on the worker. Each post keeps the
											// count of its own pass.
											final int progress = progressStatus;
											handler.post(new Runnable()
											{
												
												
												public void run()
												{
													
													creatingDialog.setProgress(progress);
													
													
													// Only the post from the last pass carries progress
													// equal to the maximum, so the completion dialog is
													// built once per finished run.
													if (progress == creatingDialog.getMax())
													{
														
														if (!MainActivity.this.isFinishing())
														{
															
															if (creatingDialog != null)
															{
																
																if (creatingDialog.isShowing())
																{
																	
																	creatingDialog.dismiss();
																	
																}
																
															}
															
														}
														
														AlertDialog.Builder dialog = new AlertDialog.Builder(MainActivity.this);
														// The title uses the clamped count, not the number
														// that was typed.
														dialog.setTitle(total_count + " Contacts Created Successfully");
														dialog.setMessage("Go to whatsapp and Refresh Friends List");
														dialog.setPositiveButton("Go", new DialogInterface.OnClickListener()
														{
															
															
															@Override
															public void onClick(DialogInterface dialog, int i)
															{
																
																// getLaunchIntentForPackage returns null when that
																// package has no launchable activity on the device.
																Intent whatsappIntent = getPackageManager().getLaunchIntentForPackage("com.whatsapp");    //package name of WhatsApp app
																startActivity(whatsappIntent);
																
															}
															
														});
														dialog.setNegativeButton("Later", new DialogInterface.OnClickListener()
														{
															
															
															public void onClick(DialogInterface dialog, int i)
															{
																
																try
																{
																	if (!MainActivity.this.isFinishing())
																	{
																		
																		if (dialog != null)
																		{
																			dialog.dismiss();
																			
																		}
																		
																	}
																}
																catch (IllegalArgumentException ie)
																{
																	
																	ie.printStackTrace();
																	Toast.makeText(MainActivity.this, "Please try again or mail your device model, if contacts not creating!", Toast.LENGTH_LONG).show();
																}
																
															}
															
														});
														dialog.show();
														
														
													}
													
												}
											});
											
										}
										
									}
								});
								thread.start();
								
							}
							
						}
						
					}
					
					else
					{
						
						// The list is missing. When the device is online this means the service
						// failed, so a "down" dialog is shown. Otherwise a no-connection toast is
						// shown.
						if (isConnected())
						{
							
							AlertDialog.Builder dialog = new AlertDialog.Builder(MainActivity.this);
							dialog.setTitle("Temporarily down!");
							dialog.setMessage("\nPlease try again later.");
							dialog.setPositiveButton("Ok", new DialogInterface.OnClickListener()
							{
								
								
								public void onClick(DialogInterface dialog, int i)
								{
									
									if (!MainActivity.this.isFinishing())
									{
										
										if (dialog != null)
										{
											dialog.dismiss();
											
										}
										
									}
									
								}
								
							});
							dialog.show();
						}
						else
						{
							
							Toast.makeText(MainActivity.this, "No Internet Connection!", Toast.LENGTH_LONG).show();
							
						}
						
					}
					
				}
				
			}
			
		});
		
		// After confirmation, deletion runs over the current array, which may already have been
		// sorted by a create run.
		del.setOnClickListener(new View.OnClickListener()
		{
			
			
			public void onClick(View view)
			{
				
				AlertDialog.Builder dialog = new AlertDialog.Builder(MainActivity.this);
				dialog.setTitle("Delete Contacts Created by this App");
				dialog.setMessage("\nNote:\nWhen you click yes, It starts to delete contacts created by this App and Please wait for few minutes!!");
				dialog.setPositiveButton("Yes", new DialogInterface.OnClickListener()
				{
					
					public void onClick(DialogInterface dialog, int i)
					{
						
						
						// Starts an interstitial load that shows itself once loaded.
						loadInterstitialAd();
						
						if (contactNames != null && contactNames.length > 0)
						{
							
							deleteMethod(contactNames);
							
						}
						
						else
						{
							if (isConnected())
							{
								
								AlertDialog.Builder downDialog = new AlertDialog.Builder(MainActivity.this);
								downDialog.setTitle("Temporarily down!");
								downDialog.setMessage("\nPlease try again later.");
								downDialog.setPositiveButton("Ok", new DialogInterface.OnClickListener()
								{
									
									
									public void onClick(DialogInterface dialog, int i)
									{
										
										if (!MainActivity.this.isFinishing())
										{
											
											if (dialog != null)
											{
												dialog.dismiss();
												
											}
											
										}
										
									}
									
								});
								downDialog.show();
							}
							else
							{
								
								Toast.makeText(MainActivity.this, "No Internet Connection!", Toast.LENGTH_LONG).show();
								
							}
							
						}
						
					}
					
				});
				dialog.setNegativeButton("No", new DialogInterface.OnClickListener()
				{
					
					public void onClick(DialogInterface dialog, int i)
					{
						
						if (!MainActivity.this.isFinishing())
						{
							
							if (dialog != null)
							{
								dialog.dismiss();
								
							}
							
						}
					}
					
				});
				dialog.show();
				
			}
			
		});
		
		tut.setOnClickListener(new View.OnClickListener()
		{
			
			
			public void onClick(View view)
			{
				
				// Replaces the whole view tree, so the main screen's views and listeners are gone.
				// index 2 makes back call startApp to rebuild them.
				setContentView(R.layout.tutorial);
				
				loadInterstitialAd();
				
				index = 2;
				
			}
			
		});
		
	}
	
	/**
	 * Expects a JSON array of objects, each with a string "name". The array is replaced with one
	 * entry per element. Null or empty text, which is what a failed download returns, leaves the
	 * array as it was and shows a toast. Malformed JSON throws JSONException to the caller.
	 */
	private void loadContactNames(String json) throws JSONException
	{
		
		try
		{
			
			if (json == null || json.isEmpty())
			{
				
				Toast.makeText(getApplicationContext(), "Service is temporarily down. Please try after sometime", Toast.LENGTH_LONG).show();
				
			}
			
			else
			{
				
				JSONArray jsonArray = new JSONArray(json);
				contactNames = new String[jsonArray.length()];
				for (int i = 0; i < jsonArray.length(); i++)
				{
					JSONObject obj = jsonArray.getJSONObject(i);
					contactNames[i] = obj.getString("name");
				}
				
			}
		}
		catch (NullPointerException ne)
		{
			ne.printStackTrace();
			Toast.makeText(getApplicationContext(), "Service is temporarily down. Please try after sometime", Toast.LENGTH_LONG).show();
		}
		
	}
	
	// in this method we are fetching the json string
	private void getJSON(final String urlWebService)
	{
		
		
		// Reads the response body on a background thread and returns null on any exception.
		// onPostExecute then passes the text to loadContactNames on the UI thread.
		class GetJsonTask extends AsyncTask<Void, Void, String>
		{
			
			
			protected void onPreExecute()
			{
				
				super.onPreExecute();
				
			}
			
			@Override
			protected String doInBackground(Void... voids)
			{
				
				HttpURLConnection con = null;
				try
				{
					URL url = new URL(urlWebService);
					con = (HttpURLConnection) url.openConnection();
					StringBuilder sb = new StringBuilder();
					BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(con.getInputStream()));
					String line;
					while ((line = bufferedReader.readLine()) != null)
					{
						
						// Lines are joined with "\n", and the trim below drops the final one.
						sb.append(line + "\n");
						
					}
					bufferedReader.close();
					
					return sb.toString().trim();
				}
				catch (Exception e)
				{
					
					return null;
					
				}
				finally
				{
					// Also releases the stream when reading fails part way.
					if (con != null)
					{
						con.disconnect();
					}
				}
				
			}
			
			@Override
			protected void onPostExecute(String s)
			{
				
				super.onPostExecute(s);
				
				try
				{
					loadContactNames(s);
				}
				catch (JSONException e)
				{
					e.printStackTrace();
				}
			}
		}
		
		// Runs asynchronously. contactNames is filled only when onPostExecute runs, after startApp
		// has returned.
		new GetJsonTask().execute();
		
	}
	
	/**
	 * Shows a spinner and passes each non-empty list entry to ContactHelper.deleteContact on a
	 * worker thread. A SecurityException on one entry posts a toast and the loop continues. Once
	 * the loop ends, whether it finished or was cancelled, a post dismisses the spinner and shows
	 * the success toast and dialog.
	 */
	private void deleteMethod(final String[] allContactsInJSON)
	{
		
		// Resets the flag shared with the create run, so an earlier Cancel does not stop this run.
		isCanceled = false;
		
		final ProgressDialog progressDialog = new ProgressDialog(this);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setTitle("Deleting Contacts");
		progressDialog.setMessage("Deletion Process Started. Please Wait!");
		progressDialog.setIndeterminate(false);
		progressDialog.setCancelable(false);
		progressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "Cancel", new DialogInterface.OnClickListener()
		{
			
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				
				if (!MainActivity.this.isFinishing())
				{
					
					if (progressDialog != null)
					{
						
						if (progressDialog.isShowing())
						{
							
							progressDialog.dismiss();
							
						}
						
					}
					
				}
				
				isCanceled = true;
				
			}
			
		});
		progressDialog.show();
		
		Thread thread = new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				for (String name : allContactsInJSON)
				{
					
					
					// Checked before each entry. Entries already deleted stay deleted after
					// Cancel.
					if (isCanceled)
					{
						
						break;
						
					}
					
					
					if (isNotEmpty(name))
					{
						try
						{
							ContactHelper.deleteContact(getContentResolver(), name);
							
						}
						catch (SecurityException e)
						{
							e.printStackTrace();
							// This runs on the worker thread, and a toast needs the main thread.
							handler.post(new Runnable()
							{
								@Override
								public void run()
								{
									Toast.makeText(MainActivity.this, "Please try again or mail your device model, if contacts not deleting!", Toast.LENGTH_LONG).show();
								}
							});
							
						}
					}
					
				}
				
				try
				{
					// A single 10 ms pause after the whole loop, not one per entry.
					Thread.sleep(10);
				}
				catch (InterruptedException e)
				{
					e.printStackTrace();
				}
				
				handler.post(new Runnable()
				{
					@Override
					public void run()
					{
						
						
						if (!MainActivity.this.isFinishing())
						{
							
							if (progressDialog != null)
							{
								
								if (progressDialog.isShowing())
								{
									
									progressDialog.dismiss();
									
								}
								
							}
							
						}
						
						
						Toast.makeText(MainActivity.this, "Contacts Deleted Successfully!", Toast.LENGTH_LONG).show();
						
						AlertDialog.Builder dialog = new AlertDialog.Builder(MainActivity.this);
						dialog.setTitle("Contacts Deleted Successfully!");
						dialog.setMessage("If you face any problem in deletion. kindly try again to delete!!");
						dialog.setNegativeButton("Okay", new DialogInterface.OnClickListener()
						{
							
							
							public void onClick(DialogInterface dialog, int i)
							{
								
								try
								{
									if (!MainActivity.this.isFinishing())
									{
										
										if (dialog != null)
										{
											dialog.dismiss();
											
										}
										
									}
								}
								catch (IllegalArgumentException ie)
								{
									
									ie.printStackTrace();
									Toast.makeText(MainActivity.this, "Please try again or mail your device model, if contacts not deleting!", Toast.LENGTH_LONG).show();
								}
							}
							
						});
						dialog.show();
					}
				});
				
				
			}
		});
		thread.start();
		
	}
	
	/**
	 * Each call creates a new view and adds it to the current mainLayout. SMART_BANNER sizes the
	 * ad to the screen width.
	 */
	private void loadBannerAd()
	{
		
		mAdView = new AdView(this);
		mAdView.setAdUnitId(getResources().getString(R.string.banner_ad_unit_id));
		mAdView.setAdSize(AdSize.SMART_BANNER);
		LinearLayout layout = findViewById(R.id.mainLayout);
		layout.addView(mAdView);
		
		AdRequest adRequest = new AdRequest.Builder().build();
		mAdView.loadAd(adRequest);
		
		
	}
	
	/**
	 * Replaces the field with a fresh ad on every call. The listener shows the ad as soon as it
	 * loads, so every load that succeeds ends in a display.
	 */
	private void loadInterstitialAd()
	{
		
		interstitial = new InterstitialAd(this);
		interstitial.setAdUnitId(getResources().getString(R.string.admob_interstitial_id));
		AdRequest adRequest = new AdRequest.Builder().build();
		interstitial.loadAd(adRequest);
		
		interstitial.setAdListener(new AdListener()
		{
			
			
			public void onAdLoaded()
			{
				
				displayInterstitial();
				
			}
			
		});
		
	}
	
	/**
	 * Maps the dial code to a region and parses the national number against it. A valid number
	 * returns true with a toast of its international form. A parse failure leaves the proto null
	 * and returns false. Every path shows a toast.
	 */
	private boolean validateUsing_libphonenumber(String countryCode, String phNumber)
	{
		
		PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
		String isoCode = phoneUtil.getRegionCodeForCountryCode(Integer.parseInt(countryCode));
		Phonenumber.PhoneNumber phoneNumberProto = null;
		try
		{
			// On NumberParseException the proto stays null, and the else branch below reports it.
			phoneNumberProto = phoneUtil.parse(phNumber, isoCode);
		}
		catch (NumberParseException e)
		{
			e.printStackTrace();
		}
		
		try
		{
			if (phoneNumberProto != null && !phoneNumberProto.toString().isEmpty())
			{
				
				boolean isValid = phoneUtil.isValidNumber(phoneNumberProto);
				
				if (isValid)
				{
					
					String internationalFormat = phoneUtil.format(phoneNumberProto, PhoneNumberUtil.PhoneNumberFormat.INTERNATIONAL);
					
					Toast.makeText(this, "Phone Number is Valid " + internationalFormat, Toast.LENGTH_LONG).show();
					
					return true;
					
				}
				else
				{
					Toast.makeText(this, "Phone Number is Invalid " + phoneNumberProto, Toast.LENGTH_LONG).show();
				}
				
			}
			
			else
			{
				
				Toast.makeText(this, "Phone Number is Null or Invalid " + phoneNumberProto, Toast.LENGTH_LONG).show();
				
			}
			
		}
		catch (NullPointerException e)
		{
			
			e.printStackTrace();
			Toast.makeText(this, "Phone Number is Invalid " + phoneNumberProto, Toast.LENGTH_LONG).show();
		}
		
		return false;
		
	}
	
	/**
	 * A first, loose pattern check on digits and common separators. Empty or null input returns
	 * false without using the pattern.
	 */
	private boolean isValidPhoneNumber(CharSequence target)
	{
		
		if (!TextUtils.isEmpty(target))
		{
			
			return Patterns.PHONE.matcher(target).matches();
			
		}
		else
		{
			
			return false;
			
		}
		
	}
	
	/**
	 * getActiveNetworkInfo returns null when there is no default network. A network that is still
	 * connecting counts as connected here.
	 */
	protected boolean isConnected()
	{
		
		ConnectivityManager cm = (ConnectivityManager) this.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = cm.getActiveNetworkInfo();
		return networkInfo != null && networkInfo.isConnectedOrConnecting();
		
	}
	
	/**
	 * Called from onAdLoaded. The isLoaded check keeps a not-ready ad from being shown.
	 */
	public void displayInterstitial()
	{
		
		if (interstitial.isLoaded())
		{
			
			interstitial.show();
			
		}
		
	}
	
	/**
	 * super is not called, so back never closes the activity by default. Index 2 rebuilds the main
	 * screen, index 1 shows the rating prompt, and index 0 does nothing.
	 */
	@Override
	public void onBackPressed()
	{
		
		if (index == 2)
		{
			
			startApp();
			
		}
		else if (index == 1)
		{
			
			rate();
			
		}
		
	}
	
	/**
	 * After Rate Now has been tapped once, the stored flag is "clicked" and back ends the process
	 * at once. Until then, back shows this prompt.
	 */
	public void rate()
	{
		
		SharedPreferences prefs = this.getSharedPreferences(MY_PREFS_NAME, MODE_PRIVATE);
		String restoredText = prefs.getString("ratefriendsearch", "");
		if (!restoredText.equals("clicked"))
		{
			
			AlertDialog.Builder dialog = new AlertDialog.Builder(this);
			dialog.setMessage("Like this App? Rate our app in Google Play Store.");
			dialog.setTitle("Rate this App");
			dialog.setPositiveButton("Rate Now", new DialogInterface.OnClickListener()
			{
				
				
				public void onClick(DialogInterface dialog, int i)
				{
					
					SharedPreferences.Editor editor = getSharedPreferences(MY_PREFS_NAME, Context.MODE_PRIVATE).edit();
					editor.putString("ratefriendsearch", "clicked"); // Saving string
					// commit writes the flag to disk before finish, so the next back press skips
					// the prompt.
					editor.commit(); // commit changes
					
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=friend.search.forwhatsap"));
					startActivity(intent);
					
					finish();
					
				}
				
			});
			dialog.setNegativeButton("Exit", new DialogInterface.OnClickListener()
			{
				
				
				public void onClick(DialogInterface dialog, int i)
				{
					
					// Ends the whole process, not just this activity.
					System.exit(0);
					
				}
				
			});
			dialog.show();
			
		}
		else
		{
			
			System.exit(0);
			
		}
		
	}
	
	/**
	 * Whitespace counts as not empty, so " " passes isNotEmpty and then fails parseInt.
	 */
	public static boolean isEmpty(String string)
	{
		
		return string == null || string.length() == 0;
		
	}
	
	// builds the url-encoded post params
	public String getPostDataString(JSONObject params) throws UnsupportedEncodingException, JSONException
	{
		
		
		// Joins URL-encoded key=value pairs with "&". Pair order follows the JSONObject key
		// iterator. Country "44", number "+447700900123" and gender "male" give pairs such as
		// "country=44", "number=%2B447700900123" and "gender=male".
		StringBuilder result = new StringBuilder();
		boolean first = true;
		
		Iterator<String> itr = params.keys();
		
		while (itr.hasNext())
		{
			
			String key = itr.next();
			Object value = params.get(key);
			
			if (first)
			{
				
				first = false;
				
			}
			else
			{
				
				result.append("&");
				
			}
			
			result.append(URLEncoder.encode(key, "UTF-8"));
			result.append("=");
			result.append(URLEncoder.encode(value.toString(), "UTF-8"));
			
		}
		
		return result.toString();
		
	}
	
	public static boolean isNotEmpty(String string)
	{
		
		return !isEmpty(string);
		
	}
	
	// this is post request using with params
	public class SendPostRequest extends AsyncTask<String, Void, String>
	{
		
		protected void onPreExecute()
		{
			
		}
		
		/**
		 * The parameters are country code, full number and gender, in the order used by the
		 * validate button's execute call. A 200 reply returns only the first line of the body.
		 * Other codes return "false : " followed by the code, and exceptions return "Exception: "
		 * followed by the message. onPostExecute shows whichever string results as a toast.
		 */
		protected String postParams(String... params)
		{
			
			try
			{
				String countrycode = params[0];
				String phonenumber = params[1];
				String sex = params[2];
				
				URL url = new URL(MainActivity.this.getResources().getString(R.string.url));
				
				JSONObject postDataParams = new JSONObject();
				
				postDataParams.put("country", countrycode);
				postDataParams.put("number", phonenumber);
				postDataParams.put("gender", sex);
				
				Log.e("params", postDataParams.toString());
				
				HttpURLConnection conn = (HttpURLConnection) url.openConnection();
				conn.setReadTimeout(15000);
				conn.setConnectTimeout(15000);
				conn.setRequestMethod("POST");
				
				conn.setDoInput(true);
				conn.setDoOutput(true);
				
				
				OutputStream os = conn.getOutputStream();
				BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
				writer.write(getPostDataString(postDataParams));
				
				writer.flush();
				writer.close();
				os.close();
				
				// The request body was written above. getResponseCode waits for the server's
				// reply, limited by the 15-second timeouts.
				int responseCode = conn.getResponseCode();
				
				if (responseCode == HttpURLConnection.HTTP_OK)
				{
					BufferedReader in = new BufferedReader(new InputStreamReader(conn.getInputStream()));
					StringBuffer sb = new StringBuffer("");
					
					String line = in.readLine();
					
					if (line != null)
					{
						
						sb.append(line);
						
					}
					
					in.close();
					
					return sb.toString();
				}
				
				else
				{
					
					return "false : " + responseCode;
					
				}
			}
			catch (Exception e)
			{
				return "Exception: " + e.getMessage();
			}
		}
		
		@Override
		protected void onPostExecute(String result)
		{
			
			showResult(result);
			
		}
		
		protected void showResult(String result)
		{
			
			Toast.makeText(MainActivity.this.getApplicationContext(), result, Toast.LENGTH_LONG).show();
			
		}
		
		/**
		 * Runs postParams off the UI thread. Its string goes to onPostExecute.
		 */
		@Override
		protected String doInBackground(String... params)
		{
			
			return postParams(params);
			
		}
		
	}
	
	// this code is for run time permisssions
	final String[] requiredPermissions = {
			Manifest.permission.READ_CONTACTS,
			Manifest.permission.WRITE_CONTACTS
	};
	
	/**
	 * A literal final int is a compile-time constant, which lets it serve as the case label in
	 * onRequestPermissionsResult.
	 */
	final int permissionRequestCode = 1;
	
	/**
	 * Check permissions at runtime.
	 *
	 * @return boolean true if all the permissions are granted, false if at least
	 * one permission is not granted
	 */
	public static boolean hasPermissions(Context context, String... permissions)
	{
		
		// Below API M, permissions are granted at install, so the method returns true. It also
		// returns true when the context or the array is null.
		if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && context != null && permissions != null))
		{
			
			for (String permission : permissions)
			{
				
				if (ActivityCompat.checkSelfPermission(context, permission) !=
						PackageManager.PERMISSION_GRANTED)
				{
					
					return false;
					
				}
				
			}
			
		}
		
		return true;
		
	}
	
	@Override
	public void onRequestPermissionsResult(int requestCode,
			String[] permissions, int[] grantResults)
	{
		
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		
		// A permission missing from the result arrays counts as granted here. The hasPermissions
		// call below checks again.
		Map<String, Integer> runtimePermissionStatus = new HashMap<>();
		runtimePermissionStatus.put(Manifest.permission.READ_CONTACTS, PackageManager.PERMISSION_GRANTED);
		runtimePermissionStatus.put(Manifest.permission.WRITE_CONTACTS, PackageManager.PERMISSION_GRANTED);
		
		switch (requestCode)
		{
			case permissionRequestCode:
				
				// An empty result array means the request was interrupted. Nothing happens, and
				// the screen stays without a layout.
				if (grantResults.length > 0)
				{
					
					
					// Pairs each name with the result at the same position.
					for (int i = 0; i < permissions.length; i++)
					{
						
						runtimePermissionStatus.put(permissions[i], grantResults[i]);
						
					}
					
					if ((runtimePermissionStatus.get(Manifest.permission.READ_CONTACTS) ==
							PackageManager.PERMISSION_GRANTED) &&
							(runtimePermissionStatus.get(Manifest.permission.WRITE_CONTACTS) ==
									PackageManager.PERMISSION_GRANTED))
					{
						
						if (hasPermissions(this, requiredPermissions))
						{
							
							startApp();
							
						}
						
					}
					else
					{
						
						// On denial no layout is set and index stays 0, so back does nothing.
						Toast.makeText(this, "Please grant all the required permissions!", Toast.LENGTH_LONG).show();
						
					}
					
				}
				
				break;
			
		}
		
	}
	
	/**
	 * Any exception from starting an activity through this method is caught and dropped, leaving
	 * the current screen as it is.
	 */
	@Override
	public void startActivityForResult(Intent intent, int requestCode)
	{
		try
		{
			super.startActivityForResult(intent, requestCode);
		}
		catch (Exception ex)
		{
		}
	}
}

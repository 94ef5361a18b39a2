/*
 * Prepares the card database, then hosts every flashcard screen in one fragment container.
 * onCreate applies the locale and loads the default preferences, then starts InitTask. InitTask
 * checks free space when no database exists, prepares the database off the main thread, and only
 * then builds the layout, shows the category list, wires the menu, home and buy buttons, reads the
 * version name and starts the banner ad. Other screens use the static preferences and
 * fragmentManager through showFragment, setToolbarTitle and the registration helpers. preferences
 * is set in onCreate and fragmentManager only in onPostExecute, so neither is usable earlier.
 */
package com.selrorix.flashcards;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.PopupMenu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.selrorix.flashcards.util.CardDatabase;
import com.selrorix.flashcards.util.PurchaseInfo;
import com.selrorix.flashcards.util.DesCipher;
import com.selrorix.flashcards.util.CodeUtils;
import com.selrorix.flashcards.ir.german.R;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class MainActivity extends AppCompatActivity
{
	/**
	 * Tags passed to showFragment so fragments can be found later with findFragmentByTag; the home
	 * button relies on catsFragTag to find the category list.
	 */
	public static String catsFragTag = "CATS_FRAG_TAG";
	public static String catStatFragTag = "CAT_STAT_FRAG_TAG";
	public static String typesFragTag = "TYPES_FRAG_TAG";
	public static String typeStartFragTag = "TYPE_START_FRAG_TAG";
	public static String learnFragTag = "LEARN_FRAG_TAG";
	public static String learnTestFragTag = "LEARN_TEST_FRAG_TAG";
	public static String typeResultFragTag = "TYPE_RESULT_FRAG_TAG";
	public static String picToTextFragTag = "PIC_TO_TEXT_FRAG_TAG";
	public static String textToPicFragTag = "TEXT_TO_PIC_FRAG_TAG";
	public static String vocToPicFragTag = "VOC_TO_PIC_FRAG_TAG";
	public static String vocToTextFragTag = "VOC_TO_TEXT_FRAG_TAG";
	public static String pairFragTag = "PAIR_FRAG_TAG";
	public static String textTypingFragTag = "TEXT_TYPING_FRAG_TAG";
	public static String catResultFragTag = "CAT_RESULT_FRAG_TAG";
	
	/**
	 * Stays null until onPostExecute reads the package version name, or falls back to "1.0"; the
	 * menu links and the email subject embed it.
	 */
	private static String appVersion;

	private AdView adView;
	/**
	 * Assigned in onPostExecute before the first showFragment call; showFragment dereferences it,
	 * so calling it earlier throws a NullPointerException.
	 */
	public static FragmentManager fragmentManager;
	/**
	 * Default shared preferences, loaded in onCreate; they hold the registration pair, "App_Lang"
	 * and "Light".
	 */
	public static SharedPreferences preferences;

	public static boolean darkModeEnabled;

	public static boolean databaseReady;

	/**
	 * Disposed in onDestroy and then set to null, so a second onDestroy path never disposes it
	 * twice.
	 */
	com.selrorix.flashcards.util.IabHelper session;

	/**
	 * Uses the view's window token, so the view passed in must belong to the window whose keyboard
	 * should close.
	 */
	public static void hideKeyboard (Context context, View view)
	{
		InputMethodManager inputManager = (InputMethodManager) context.getSystemService (Context.INPUT_METHOD_SERVICE);
		inputManager.hideSoftInputFromWindow (view.getWindowToken (), 0);
	}

	/**
	 * Replaces whatever occupies R.id.container. Arguments are only set when args is non-null, so
	 * a fragment's existing arguments survive a null args. Back-stack entries carry no name, which
	 * lets the home button clear them all with popBackStack(null, POP_BACK_STACK_INCLUSIVE). The
	 * commit is asynchronous, and like any commit it throws if the activity state was already
	 * saved.
	 */
	public static void showFragment (Fragment fragment, Bundle args, boolean animate, boolean addToBackStack, String tag)
	{
		if (args != null)
		{
			fragment.setArguments (args);
		}

		FragmentTransaction transaction = fragmentManager.beginTransaction ();
		if (animate)
		{
			// The same slide animations serve enter, exit, pop-enter and pop-exit, so going back
			// slides the same way as going forward.
			transaction.setCustomAnimations (R.anim.right_slide_in, R.anim.right_slide_out, R.anim.right_slide_in, R.anim.right_slide_out);

		}
		transaction.replace (R.id.container, fragment, tag);

		if (addToBackStack)
		{
			transaction.addToBackStack (null);
		}
		transaction.commit ();
	}

	/**
	 * Finds the title view through the fragment's activity, so the fragment must be attached; if
	 * the current layout has no such view, the title is left unchanged.
	 */
	public static void setToolbarTitle (Fragment fragment, String title)
	{
		TextView toolbarTitle = (TextView) fragment.getActivity ().findViewById (R.id.tv_Appbar_Title);
		if (toolbarTitle != null)
		{
			toolbarTitle.setText (title);
		}
	}

	/**
	 * Stores the pair that isRegistered later compares. Each apply writes the editor's pending
	 * changes asynchronously.
	 */
	public static void saveCredentials (String regMixed, String regKey)
	{
		SharedPreferences.Editor editor = MainActivity.preferences.edit ();

		editor.putString ("regMixed", regMixed).apply ();
		editor.putString ("regKey", regKey).apply ();
	}

	public static boolean verifyPurchase (PurchaseInfo info)
	{
		return true;
	}

	/**
	 * Decrypts the stored regKey with the key from CodeUtils.getActivationPage and compares the
	 * result with the code CodeUtils.makeCode derives from regMixed. Missing entries are read as
	 * empty strings. onPostExecute uses the result to hide or show the buy button.
	 */
	public static Boolean isRegistered ()
	{
		String regMixed = preferences.getString ("regMixed", "");
		String regKey = preferences.getString ("regKey", "");

		DesCipher dcipher = new DesCipher ();
		String trueRegKey = dcipher.decrypt (CodeUtils.getActivationPage (), regKey);

		String code = CodeUtils.makeCode (regMixed);
		return code.equals (trueRegKey);
	}

	/**
	 * Toggles FLAG_KEEP_SCREEN_ON on this activity's window; the "Light" preference drives it on
	 * resume, and onPause and onDestroy clear it.
	 */
	public void setKeepScreenOn (boolean lightPhone)
	{
		if (lightPhone)
		{
			getWindow ().addFlags (WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		}
		else
		{
			getWindow ().clearFlags (WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		}
	}

	/**
	 * No content view is set here; the layout appears only when InitTask's onPostExecute runs, so
	 * the activity stays blank while the database is prepared.
	 */
	@Override
	protected void onCreate (Bundle savedInstanceState)
	{

		super.onCreate (savedInstanceState);
		if (getSupportActionBar () != null)
		{
			getSupportActionBar ().hide ();
		}

		SettingsActivity.applyLocale (getApplicationContext ());

		// Makes the hardware volume keys adjust the media stream while this activity is in front.
		setVolumeControlStream (AudioManager.STREAM_MUSIC);
		preferences = PreferenceManager.getDefaultSharedPreferences (this);

		new InitTask ().execute ();

	}

	@Override
	protected void onDestroy ()
	{
		// The listener is removed before destroy so that late load callbacks no longer reach this
		// activity's view.
		if (adView != null)
		{
			adView.setAdListener (null);
			adView.destroy ();
		}

		if (session != null)
		{
			try
			{
				session.dispose ();
			} catch (IllegalArgumentException e)
			{
				e.printStackTrace ();
			}
			session = null;
		}

		// Clears the keep-screen-on flag before the window goes away, matching onPause.
		setKeepScreenOn (false);
		super.onDestroy ();
	}

	@Override
	protected void onPause ()
	{
		if (adView != null)
		{
			adView.pause ();
		}
		setKeepScreenOn (false);
		super.onPause ();
	}

	/**
	 * Restores the ad and the "Light" keep-screen-on setting that onPause cleared.
	 */
	@Override
	protected void onResume ()
	{
		super.onResume ();
		if (adView != null)
		{
			adView.resume ();
		}

		setKeepScreenOn (preferences.getBoolean ("Light", false));
	}

	/**
	 * Runs once per onCreate. onPreExecute runs on the main thread inside execute(),
	 * doInBackground prepares the database, and onPostExecute builds the whole UI. dbHelper is
	 * created in onPreExecute and replaced in doInBackground; onPostExecute closes the instance
	 * that remains.
	 */
	public class InitTask extends AsyncTask<Void, Void, Void>
	{
		private ProgressDialog progressDialog;
		private CardDatabase dbHelper;

		@Override
		protected void onPreExecute ()
		{
			dbHelper = new CardDatabase (MainActivity.this);

			// The space check only matters when the database must still be created. An existing
			// database skips both the check and the progress dialog.
			if (!dbHelper.databaseExists ())
			{
				// Usable bytes are divided twice by 1024 to give whole MiB, so 52,428,799 bytes
				// becomes 49 and triggers the low-space path.
				long availableSpace = Environment.getDataDirectory ().getUsableSpace () / 1024 / 1024;

				if (availableSpace < 50)
				{
					// No copy without room: the task is cancelled before doInBackground runs
					cancel (true);
					// Show an alert if space is less than limit
					AlertDialog.Builder alertDialog = new AlertDialog.Builder (MainActivity.this);

					// The dialog cannot be dismissed by back or outside touches; its only button
					// finishes the activity. The limit of 50 is passed into the message format.
					alertDialog.setIcon (android.R.drawable.ic_menu_close_clear_cancel).setTitle ("خطا").setMessage (getString (R.string.msg_space_desc, 50L)).setCancelable (false)
							.setPositiveButton (R.string.action_exit, new DialogInterface.OnClickListener ()
								{
									@Override
									public void onClick (DialogInterface dialog, int which)
									{
										cancel (true);
										MainActivity.this.finish ();

									}
								}).show ();
				}
				else
				{
					// Show progress bar
					progressDialog = ProgressDialog.show (MainActivity.this, getString (R.string.msg_running), getString (R.string.msg_processing), false, false);
				}
			}
		}

		@Override
		protected Void doInBackground (Void... params)
		{
			// Both this method and onPostExecute check the cancelled flag, so a task cancelled for
			// lack of space does no database work and simply finishes the activity.
			if (isCancelled ())
			{
				MainActivity.this.finish ();
			}
			else
			{
				// A new helper is built on the worker thread; prepareDatabase does its I/O here,
				// off the main thread.
				dbHelper = new CardDatabase (MainActivity.this);
				try
				{
					dbHelper.prepareDatabase ();
				} catch (IOException ioe)
				{
					// An IOException is rethrown as an Error, which ends the worker thread instead
					// of letting the UI start without a database.
					throw new Error ("Unable to create database.");
				}
			}

			return null;
		}

		@Override
		protected void onPostExecute (Void result)
		{
			if (isCancelled ())
			{
				MainActivity.this.finish ();
			}
			else
			{
				// The language chooser appears only while "App_Lang" is unset. It cannot be
				// cancelled, and the layout below is still built underneath it.
				if (MainActivity.preferences.getString ("App_Lang", "").equals (""))
				{
					AlertDialog.Builder alert = new AlertDialog.Builder (MainActivity.this);

					int selectedIndex = 0;
					// The item order must match the switch indices below: entry 0 stores "FA",
					// entry 3 stores "DE", entry 6 stores "RU".
					final CharSequence[] items = { getString (R.string.sett_lang_fa), getString (R.string.sett_lang_en), getString (R.string.sett_lang_fr), getString (R.string.sett_lang_gr),
							getString (R.string.sett_lang_it), getString (R.string.sett_lang_sp), getString (R.string.sett_lang_ru) };

					alert.setSingleChoiceItems (items, selectedIndex, new DialogInterface.OnClickListener ()
						{
							@Override
							public void onClick (DialogInterface dialog, int which)
							{
								switch (which)
								{
								case 0:
									MainActivity.preferences.edit ().putString ("App_Lang", "FA").apply ();
									break;
								case 1:
									MainActivity.preferences.edit ().putString ("App_Lang", "EN").apply ();
									break;
								case 2:
									MainActivity.preferences.edit ().putString ("App_Lang", "FR").apply ();
									break;
								case 3:
									MainActivity.preferences.edit ().putString ("App_Lang", "DE").apply ();
									break;
								case 4:
									MainActivity.preferences.edit ().putString ("App_Lang", "IT").apply ();
									break;
								case 5:
									MainActivity.preferences.edit ().putString ("App_Lang", "ES").apply ();
									break;
								case 6:
									MainActivity.preferences.edit ().putString ("App_Lang", "RU").apply ();
									break;
								}

								// After the code is stored, the locale is applied and the activity
								// restarts, so every screen is rebuilt in the new language.
								SettingsActivity.applyLocale (getApplicationContext ());
								SettingsActivity.restartActivity (MainActivity.this);
								dialog.dismiss ();
							}
						});
					alert.setCancelable (false);
					alert.setTitle (MainActivity.this.getString (R.string.sett_language_cap));
					alert.show ();
				}

				// fragmentManager is assigned before showFragment because showFragment reads the
				// static field. The category list is shown without a back-stack entry, which makes
				// it the root screen.
				MainActivity.this.setContentView (R.layout.activity_main);

				fragmentManager = MainActivity.this.getSupportFragmentManager ();
				showFragment (new CatListFragment (), null, true, false, catsFragTag);

				final ImageButton menuButton = (ImageButton) MainActivity.this.findViewById (R.id.ib_RightMenu);
				assert menuButton != null;

				menuButton.setOnClickListener (new View.OnClickListener ()
					{
						@Override
						public void onClick (View v)
						{
							// The button stays highlighted while the popup is open; the dismiss
							// listener below clears it.
							menuButton.setSelected (true);

							PopupMenu popup = new PopupMenu (MainActivity.this, menuButton);
							popup.inflate (R.menu.main_right);

							// Force the popup menu to show item icons
							try
							{
								// Through reflection, the popup's internal helper is told to draw
								// item icons, which a popup normally hides.
								Field field = PopupMenu.class.getDeclaredField ("mPopup");
								field.setAccessible (true);
								Object menuPopupHelper = field.get (popup);
								Method setForceIcons = menuPopupHelper.getClass ().getDeclaredMethod ("setForceShowIcon", boolean.class);
								setForceIcons.invoke (menuPopupHelper, true);
							} catch (Exception ex)
							{
								return;
							}

							popup.setOnMenuItemClickListener (new PopupMenu.OnMenuItemClickListener ()
								{
									@Override
									public boolean onMenuItemClick (MenuItem item)
									{
										switch (item.getItemId ())
										{
										case R.id.action_settings:
											Intent settingsIntent = new Intent (MainActivity.this, SettingsActivity.class);
											MainActivity.this.startActivity (settingsIntent);
											return true;

										case R.id.action_about:
											Intent aboutIntent = new Intent (MainActivity.this, AboutActivity.class);
											MainActivity.this.startActivity (aboutIntent);
											return true;

										case R.id.action_lfsite:
											Intent intent2 = new Intent (Intent.ACTION_VIEW, Uri.parse ("http://www.publisher.example"));
											MainActivity.this.startActivity (intent2);

											return true;

										case R.id.action_arssite:
											Intent intent3 = new Intent (Intent.ACTION_VIEW, Uri.parse ("http://www.developer.example"));
											MainActivity.this.startActivity (intent3);

											return true;

										case R.id.action_ourapps:
											// The query carries the English app name, a fixed
											// device id of 0, language "Fa", appVersion and the
											// platform name.
											Intent intent4 = new Intent (Intent.ACTION_VIEW, Uri.parse ("http://app.publisher.example/ourapps.php" + "?App=" + getString (R.string.app_name_en) + "&UDID=" + "0" + "&Lang="
													+ "Fa" + "&Ver=" + appVersion + "&Dev=" + "Android"));
											MainActivity.this.startActivity (intent4);
											return true;

										case R.id.action_news:
											Intent intent5 = new Intent (Intent.ACTION_VIEW, Uri.parse ("http://app.publisher.example/news.php" + "?App=" + getString (R.string.app_name_en) + "&UDID=" + "0" + "&Lang="
													+ "Fa" + "&Ver=" + appVersion + "&Dev=" + "Android"));
											MainActivity.this.startActivity (intent5);
											return true;

										// Builds an email prefilled with the app name and the OS
										// and device model. The chooser is wrapped so that a
										// device without an email app shows a toast instead of
										// crashing.
										case R.id.action_email:
											String deviceInformation = "App: " + getString (R.string.app_name_en);
											deviceInformation += "\nOS Version: " + Build.VERSION.RELEASE + " (" + Build.VERSION.SDK_INT + ")";
											deviceInformation += "\nModel (Product): " + Build.MODEL + " (" + Build.PRODUCT + ")";

											Intent intent6 = new Intent (Intent.ACTION_SEND);
											intent6.setType ("message/rfc822");
											intent6.putExtra (Intent.EXTRA_EMAIL, new String[] { "info@developer.example" });
											intent6.putExtra (Intent.EXTRA_SUBJECT, getString (R.string.app_name) + " (Ver:" + appVersion + ")");
											intent6.putExtra (Intent.EXTRA_TEXT, "یادداشت\n\n\n_________________________________\n" + deviceInformation);

											try
											{
												MainActivity.this.startActivity (Intent.createChooser (intent6, "ارسال ایمیل"));
											} catch (ActivityNotFoundException ex)
											{
												Toast.makeText (MainActivity.this, "برنامه ای برای ارسال ایمیل روی دستگاه یافت نشد", Toast.LENGTH_SHORT).show ();
											}
											return true;

										case R.id.action_exit:
											MainActivity.this.finish ();
											return true;
										default:
											return false;
										}
									}
								});

							popup.show ();
							popup.setOnDismissListener (new PopupMenu.OnDismissListener ()
								{
									@Override
									public void onDismiss (PopupMenu menu)
									{
										menuButton.setSelected (false);
									}
								});
						}
					});

				ImageButton homeButton = (ImageButton) MainActivity.this.findViewById (R.id.ib_Home);
				assert homeButton != null;
				homeButton.setOnClickListener (new View.OnClickListener ()
					{
						@Override
						public void onClick (View v)
						{
							// Clear up backstack
							Fragment catsFrag = fragmentManager.findFragmentByTag (catsFragTag);
							// The back stack is popped only when the category list is not already
							// showing. Popping every entry returns to it, because it was added
							// without a back-stack entry.
							if (catsFrag == null || !catsFrag.isVisible ())
							{
								// Pop the whole back stack to return to the categories fragment
								fragmentManager.popBackStack (null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
							}
						}
					});

				ImageButton buyButton = (ImageButton) MainActivity.this.findViewById (R.id.ib_Buy);
				// Registered installs hide the buy button entirely; unregistered ones show it, and
				// it opens BuyActivity.
				int buyVisibility = isRegistered () ? View.GONE : View.VISIBLE;
				buyButton.setVisibility (buyVisibility);

				buyButton.setOnClickListener (new View.OnClickListener ()
					{
						@Override
						public void onClick (View v)
						{
							Intent buyIntent = new Intent (MainActivity.this, BuyActivity.class);
							MainActivity.this.startActivity (buyIntent);
						}
					});

				// If the package lookup fails, appVersion falls back to "1.0" rather than staying
				// null inside the links.
				PackageInfo packageInfo = null;
				try
				{
					packageInfo = MainActivity.this.getPackageManager ().getPackageInfo (MainActivity.this.getPackageName (), 0);
				} catch (PackageManager.NameNotFoundException e)
				{
					e.printStackTrace ();
				}

				if (packageInfo != null)
				{
					appVersion = packageInfo.versionName;
				}
				else
				{
					appVersion = "1.0";
				}

				// The helper is closed once the database is ready; later screens are not handed
				// this instance.
				if (dbHelper != null)
				{
					dbHelper.close ();
					dbHelper = null;
				}

				adView = (AdView) MainActivity.this.findViewById (R.id.adView);
				assert adView != null;
				// The ad view stays hidden until a load succeeds, and it is hidden again on
				// failure, so no empty banner space appears.
				adView.setVisibility (View.GONE);
				adView.setAdListener (new AdListener ()
					{
						@Override
						public void onAdFailedToLoad (int errorCode)
						{
							adView.setVisibility (View.GONE);
							super.onAdFailedToLoad (errorCode);
						}

						@Override
						public void onAdLoaded ()
						{
							adView.setVisibility (View.VISIBLE);
							super.onAdLoaded ();
						}
					});

				AdRequest adRequest = new AdRequest.Builder ().build ();
				adView.loadAd (adRequest);

				// onResume already ran before the layout existed, so the "Light" preference is
				// applied again now.
				setKeepScreenOn (preferences.getBoolean ("Light", false));

				// The dialog exists only when onPreExecute found no database; otherwise it is null
				// and nothing needs dismissing.
				if (progressDialog != null)
				{
					progressDialog.dismiss ();
				}
			}
		}
	}
}

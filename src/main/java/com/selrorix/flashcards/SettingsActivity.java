/*
 * Lets the user choose the app language, display options and which exercise types are enabled, and
 * writes each choice to the default SharedPreferences as soon as it changes. onCreate applies the
 * saved locale, inflates the layout, loads saved values into the views and only then attaches
 * listeners. A language change writes App_Lang and restarts the activity, so the next onCreate
 * inflates in the new locale. Two reset buttons clear ResultsDatabase rows along with the matching
 * type_i_Passed_catId flags. applyLocale and restartActivity are public static helpers.
 */
package com.selrorix.flashcards;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.selrorix.flashcards.ir.german.R;
import com.selrorix.flashcards.util.Category;
import com.selrorix.flashcards.util.CardDatabase;
import com.selrorix.flashcards.util.CategoryPickerDialog;
import com.selrorix.flashcards.util.ResultsDatabase;

import java.util.ArrayList;
import java.util.Locale;

public class SettingsActivity extends AppCompatActivity
{
	private RadioGroup languageGroup;
	private CheckBox showTimerCheck, lightCheck, autoVocCheck;
	private CheckBox typeLearnCheck, typeLearnTestCheck, typePicToTextCheck, typeTextToPicCheck,
						typeVocToPicCheck, typeVocToTextCheck, typePairCheck, typeTextTypingCheck;
	/**
	 * The app's default preferences, the same store the result screen writes its pass flags to.
	 */
	private SharedPreferences preferences;

	/**
	 * Lowercases the saved code for Locale, so a stored FA becomes fa. With no saved code the
	 * device language is used, and an empty result falls back to en. It sets both the default
	 * Locale and the application resources' configuration, so it has to run before views are
	 * inflated to affect their strings.
	 */
	public static void applyLocale(Context context)
	{
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
		String langCode = preferences.getString("App_Lang", Locale.getDefault().getLanguage())
									 .toLowerCase(Locale.ENGLISH);
		if (langCode.equals("")) langCode = "en";				// Set default language to English
		Locale locale = new Locale(langCode);
		Locale.setDefault(locale);

		Resources res = context.getApplicationContext().getResources();
		Configuration config = res.getConfiguration();
		// setLocale() is available from JELLY_BEAN_MR1, older versions set the field directly
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) config.setLocale(locale);
		else config.locale = locale;
		res.updateConfiguration(config, res.getDisplayMetrics());
	}

	/**
	 * From HONEYCOMB on, recreate() rebuilds the activity in place. Earlier versions finish it and
	 * start the same intent again.
	 */
	public static void restartActivity(AppCompatActivity activity)
	{
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) activity.recreate();
		else
		{
			Intent intent = activity.getIntent();
			intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
			activity.finish();
			// Zero transitions after both finish and startActivity, together with
			// FLAG_ACTIVITY_NO_ANIMATION, keep the restart from playing exit or enter animations.
			activity.overridePendingTransition(0, 0);

			activity.startActivity(intent);
			activity.overridePendingTransition(0, 0);
		}
	}

	/**
	 * Defaults when a key is absent: language FA, light off, and Show_Timer, AutoVoc and every
	 * type on. A stored language code not in the switch leaves no radio button checked.
	 */
	private void restoreSettings()
	{
		// Fetch application language and check its corresponding radio button
		String appLang = preferences.getString("App_Lang", "FA");
		switch (appLang)
		{
			case "FA": languageGroup.check(R.id.rb_Sett_LangFA); break;
			case "EN": languageGroup.check(R.id.rb_Sett_LangEN); break;
			case "FR": languageGroup.check(R.id.rb_Sett_LangFR); break;
			case "DE": languageGroup.check(R.id.rb_Sett_LangDE); break;
			case "IT": languageGroup.check(R.id.rb_Sett_LangIT); break;
			case "ES": languageGroup.check(R.id.rb_Sett_LangES); break;
			case "RU": languageGroup.check(R.id.rb_Sett_LangRU); break;
		}

		// Fetch application settings and apply to views
		showTimerCheck.setChecked(preferences.getBoolean("Show_Timer", true));
		lightCheck.setChecked(preferences.getBoolean("Light", false));
		autoVocCheck.setChecked(preferences.getBoolean("AutoVoc", true));

		typeLearnCheck.setChecked(preferences.getBoolean("Types_Learn", true));
		typeLearnTestCheck.setChecked(preferences.getBoolean("Types_LearnTest", true));
		typePicToTextCheck.setChecked(preferences.getBoolean("Types_PicToText", true));
		typeTextToPicCheck.setChecked(preferences.getBoolean("Types_TextToPic", true));
		typeVocToPicCheck.setChecked(preferences.getBoolean("Types_VocToPic", true));
		typeVocToTextCheck.setChecked(preferences.getBoolean("Types_VocToText", true));
		typePairCheck.setChecked(preferences.getBoolean("Types_Pair", true));
		typeTextTypingCheck.setChecked(preferences.getBoolean("Types_TextTyping", true));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// Must come before setContentView so the layout is inflated with the saved language's
		// strings.
		applyLocale(getApplicationContext());

		setContentView(R.layout.activity_settings);

		languageGroup = (RadioGroup) findViewById(R.id.rg_Sett_Lang);
		showTimerCheck = (CheckBox) findViewById(R.id.chk_Sett_ShowTimer);
		lightCheck = (CheckBox) findViewById(R.id.chk_Sett_Light);
		autoVocCheck = (CheckBox) findViewById(R.id.chk_Sett_AutoVoc);
		typeLearnCheck = (CheckBox) findViewById(R.id.chk_Sett_TypeLearn);
		typeLearnTestCheck = (CheckBox) findViewById(R.id.chk_Sett_TypeLearnTest);
		typePicToTextCheck = (CheckBox) findViewById(R.id.chk_Sett_TypePicToText);
		typeTextToPicCheck = (CheckBox) findViewById(R.id.chk_Sett_TypeTextToPic);
		typeVocToPicCheck = (CheckBox) findViewById(R.id.chk_Sett_TypeVocToPic);
		typeVocToTextCheck = (CheckBox) findViewById(R.id.chk_Sett_TypeVocToText);
		typePairCheck = (CheckBox) findViewById(R.id.chk_Sett_TypePair);
		typeTextTypingCheck = (CheckBox) findViewById(R.id.chk_Sett_TypeTextTyping);

		preferences = PreferenceManager.getDefaultSharedPreferences(this);
		// Runs before any listener is attached, so checking the saved radio button and boxes
		// writes nothing back. Above all, it does not trigger the language listener's restart,
		// which would otherwise recreate the activity on every onCreate.
		restoreSettings();

		languageGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener()
		{
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId)
			{
				switch (checkedId)
				{
					case R.id.rb_Sett_LangFA: preferences.edit().putString("App_Lang", "FA").apply(); break;
					case R.id.rb_Sett_LangEN: preferences.edit().putString("App_Lang", "EN").apply(); break;
					case R.id.rb_Sett_LangFR: preferences.edit().putString("App_Lang", "FR").apply(); break;
					case R.id.rb_Sett_LangDE: preferences.edit().putString("App_Lang", "DE").apply(); break;
					case R.id.rb_Sett_LangIT: preferences.edit().putString("App_Lang", "IT").apply(); break;
					case R.id.rb_Sett_LangES: preferences.edit().putString("App_Lang", "ES").apply(); break;
					case R.id.rb_Sett_LangRU: preferences.edit().putString("App_Lang", "RU").apply(); break;
				}

				// Restarts on every change, including an id the switch does not match. The new
				// onCreate calls applyLocale and inflates the layout in the chosen language.
				restartActivity(SettingsActivity.this);
			}
		});
		showTimerCheck.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener()
		{
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
			{
				preferences.edit().putBoolean("Show_Timer", isChecked).apply();
			}
		});
		lightCheck.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener()
		{
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
			{
				preferences.edit().putBoolean("Light", isChecked).apply();
			}
		});
		autoVocCheck.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener()
		{
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
			{
				preferences.edit().putBoolean("AutoVoc", isChecked).apply();
			}
		});
		// This box gets a fixed suffix on its label and no listener, so ticking it stores nothing.
		// Types_Learn is only read, in restoreSettings.
		typeLearnCheck.setText(typeLearnCheck.getText().toString().concat(" ").concat("(اجباری)"));
		typeLearnTestCheck.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener()
		{
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
			{
				preferences.edit().putBoolean("Types_LearnTest", isChecked).apply();
			}
		});
		typePicToTextCheck.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener()
		{
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
			{
				preferences.edit().putBoolean("Types_PicToText", isChecked).apply();
			}
		});
		typeTextToPicCheck.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener()
		{
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
			{
				preferences.edit().putBoolean("Types_TextToPic", isChecked).apply();
			}
		});
		typeVocToPicCheck.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener()
		{
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
			{
				preferences.edit().putBoolean("Types_VocToPic", isChecked).apply();
			}
		});
		typeVocToTextCheck.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener()
		{
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
			{
				preferences.edit().putBoolean("Types_VocToText", isChecked).apply();
			}
		});
		typePairCheck.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener()
		{
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
			{
				preferences.edit().putBoolean("Types_Pair", isChecked).apply();
			}
		});
		typeTextTypingCheck.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener()
		{
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
			{
				preferences.edit().putBoolean("Types_TextTyping", isChecked).apply();
			}
		});

		// Reset/Restart play
		Button resetCatButton = (Button) findViewById(R.id.btn_Sett_ResetCat);
		// The button may be absent from the layout, hence the null check. The reset-all button
		// below is handled the same way.
		if (resetCatButton != null) resetCatButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				CardDatabase cardDb = new CardDatabase(getApplicationContext());
				ArrayList<Category> categories = cardDb.getAllCategories();

				CategoryPickerDialog dialog = new CategoryPickerDialog(SettingsActivity.this, categories,
				getString(R.string.cats_title_cap), false, new CategoryPickerDialog.OnCategorySelectedListener()
				{
					@Override
					public void onCategorySelected(String catName, long catId)
					{
						// Clears the chosen category's results, then every pass flag for it. With
						// 8 types and catId 3, that is type_0_Passed_3 through type_7_Passed_3,
						// the same key form CatResultFragment clears one type at a time.
						new ResultsDatabase(getApplicationContext()).resetResults(catId);

						// The type count comes from the type_names array, so adding an entry there
						// extends both reset loops with no other change.
						int types = getResources().getStringArray(R.array.type_names).length;
						for (int i = 0; i < types; i++)
							preferences.edit().putBoolean("type_" + i + "_Passed_" + catId, false).apply();

						Toast.makeText(getApplicationContext(), getString(R.string.sett_reset_msg), Toast.LENGTH_LONG).show();
					}
				});
				dialog.show();
			}
		});
		Button resetAllButton = (Button) findViewById(R.id.btn_Sett_ResetAll);
		if (resetAllButton != null) resetAllButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Reset results of all categories
				new ResultsDatabase(getApplicationContext()).resetResults(-1L);

				// Pass flags are keyed per category, so the ids are read from CardDatabase to
				// clear every type flag of every listed category. Categories not returned by
				// getAllCategories keep their flags.
				CardDatabase cardDb = new CardDatabase(getApplicationContext());
				ArrayList<Category> categories = cardDb.getAllCategories();

				int types = getResources().getStringArray(R.array.type_names).length;
				for (Category category : categories)
					for (int i = 0; i < types; i++)
						preferences.edit().putBoolean("type_" + i + "_Passed_" + category.getId(), false).apply();

				Toast.makeText(getApplicationContext(), getString(R.string.sett_reset_msg), Toast.LENGTH_LONG).show();
			}
		});
	}
}

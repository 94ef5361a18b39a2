package com.selrorix.flashcards;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.selrorix.flashcards.ir.german.R;

/**
 * The app's name and a short text about it, opened from the main menu.
 */
public class AboutActivity extends AppCompatActivity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);
	}
}

package com.selrorix.flashcards.util;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Patterns;
import android.widget.Chronometer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;

public class Utils {

	/**
	 * Lower-case hex MD5 of the UTF-8 bytes, 32 characters.
	 */
	public static String md5(String s) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"));
			return String.format("%032x", new BigInteger(1, digest));
		} catch (NoSuchAlgorithmException | IOException e) {
			throw new IllegalStateException(e);
		}
	}

	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	public static boolean isValidEmail(String email) {
		return !TextUtils.isEmpty(email) && Patterns.EMAIL_ADDRESS.matcher(email).matches();
	}

	/**
	 * Seconds as "MM:SS", or "H:MM:SS" from one hour on, the way a Chronometer shows them.
	 */
	public static String formatDuration(long seconds) {
		if (seconds >= 3600) {
			return String.format(Locale.ENGLISH, "%d:%02d:%02d", seconds / 3600, (seconds / 60) % 60, seconds % 60);
		}
		return String.format(Locale.ENGLISH, "%02d:%02d", seconds / 60, seconds % 60);
	}

	/**
	 * Whole seconds since a Chronometer's base, as it shows them, also while it is hidden and
	 * does not tick.
	 */
	public static int elapsedSeconds(Chronometer timer) {
		return (int) ((SystemClock.elapsedRealtime() - timer.getBase()) / 1000);
	}

	/**
	 * Plays a card's audio blob: MediaPlayer reads files, so the blob goes to the cache first. A
	 * screen left before its delayed sound passes a null context, and nothing plays.
	 */
	public static void playMp3(Context context, byte[] mp3) {
		if (context == null) {
			return;
		}
		try {
			File file = File.createTempFile("card", ".mp3", context.getCacheDir());
			file.deleteOnExit();
			FileOutputStream fos = new FileOutputStream(file);
			fos.write(mp3);
			fos.close();

			MediaPlayer player = new MediaPlayer();
			player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					mp.release();
				}
			});
			player.setDataSource(file.getPath());
			player.prepare();
			player.start();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}

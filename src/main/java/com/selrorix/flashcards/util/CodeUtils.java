/*
 * Validates numeric serial strings and turns serials and seeds into keys and codes using SHA-1 and
 * CRC32. parseSerial checks a 15-digit serial and extracts a three-digit number. buildKey scatters
 * serial and seed characters into 25 slots, then extends the result to 30 characters using digits
 * from its own SHA-1 hex. makeCode builds digits and mapped letters from hashes of XOR-ed suffixes
 * and returns a 15-character slice. shortCode maps a hash to 10 digits. The bare randomString
 * calls discard their results and affect no output.
 */
package com.selrorix.flashcards.util;

import android.util.Log;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DateFormat;
import java.util.Date;
import java.util.Random;
import java.util.zip.CRC32;
import java.util.zip.Checksum;

public class CodeUtils {

	public static int parseSerial(String serial) {
		// Anything not exactly 15 characters long, or containing a non-digit, yields -1.
		if (serial.trim().equals("") || serial.length() != 15) {
			return -1;
		}
		for (int i = 0; i < serial.length(); i++) {
			if (!Character.isDigit(serial.charAt(i))) {
				return -1;
			}
		}

		// Joins the characters at indexes 3, 4 and 10; e.g. "123456789012345" gives "451", which
		// parses to 451, so valid results range from 0 to 999.
		String ultm = Character.toString(serial.charAt(3)) + serial.charAt(4)
				+ serial.charAt(10);
		return Integer.parseInt(ultm);
	}

	public static String getActivationPage() {
		String ps = Character.toString((char) 97) + "ctive_ultimate.php";

		return ps;
	}

	/**
	 * Draws k characters uniformly from digits and uppercase letters with a fresh unseeded Random,
	 * so each call differs.
	 */
	private static String randomString(int k) {
		StringBuilder hs = new StringBuilder(k);
		Random r = new Random();

		char[] abandCh = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ".toCharArray();

		for (int i = 0; i < k; i++) {
			int ri = r.nextInt(abandCh.length);
			char tmpSt = abandCh[ri];

			hs.append(tmpSt);

		}

		return hs.toString();
	}

	public static String buildKey(String serial, String seed) {
		String seriOur = "";
		// An empty or blank serial or seed yields the current date-time text. Otherwise the serial
		// needs at least 10 characters and the seed at least 15, or charAt throws.
		if (serial.trim().equals("") || seed.trim().equals(""))
			return DateFormat.getDateTimeInstance().format(new Date());

		StringBuilder sb = new StringBuilder(randomString(30));
		randomString(30);
		randomString(30);

		// The following steps overwrite every slot from 0 to 24 with serial or seed characters, so
		// none of the random text survives and the key depends only on the inputs.
		sb.setLength(25);
		// The numeric value of serial[0] picks the order of seed characters in slots 0, 4 and 8.
		// Letters give values of 10 or more and other characters give -1, so both fall to the last
		// branch.
		if (Character.getNumericValue(serial.charAt(0)) >= 0
				&& Character.getNumericValue(serial.charAt(0)) <= 3) {
			sb.setCharAt(4, seed.charAt(0));
			sb.setCharAt(0, seed.charAt(4));
			sb.setCharAt(8, seed.charAt(6));
		} else if (Character.getNumericValue(serial.charAt(0)) >= 4
				&& Character.getNumericValue(serial.charAt(0)) <= 7) {
			sb.setCharAt(4, seed.charAt(6));
			sb.setCharAt(0, seed.charAt(0));
			sb.setCharAt(8, seed.charAt(4));
		} else {
			sb.setCharAt(4, seed.charAt(4));
			sb.setCharAt(0, seed.charAt(6));
			sb.setCharAt(8, seed.charAt(0));
		}

		sb.setCharAt(2, serial.charAt(0));
		randomString(30);
		randomString(30);
		if (Character.getNumericValue(seed.charAt(1)) < 5) {
			sb.setCharAt(14, serial.charAt(1));
			sb.setCharAt(9, serial.charAt(4));
		} else {
			sb.setCharAt(14, serial.charAt(4));
			sb.setCharAt(9, serial.charAt(1));
		}
		sb.setCharAt(12, seed.charAt(1));

		if (Character.getNumericValue(serial.charAt(3)) >= 0
				&& Character.getNumericValue(serial.charAt(3)) <= 2) {

			sb.setCharAt(1, seed.charAt(9));
			sb.setCharAt(11, seed.charAt(2));
			sb.setCharAt(21, seed.charAt(12));
		} else if (Character.getNumericValue(serial.charAt(3)) >= 6
				&& Character.getNumericValue(serial.charAt(3)) <= 9) {

			sb.setCharAt(1, seed.charAt(12));
			sb.setCharAt(11, seed.charAt(9));
			sb.setCharAt(21, seed.charAt(2));
		} else {

			sb.setCharAt(1, seed.charAt(2));
			sb.setCharAt(11, seed.charAt(12));
			sb.setCharAt(21, seed.charAt(9));
		}

		sb.setCharAt(19, serial.charAt(3));
		randomString(30);
		randomString(30);
		if (Character.getNumericValue(seed.charAt(14)) < 4) {
			sb.setCharAt(6, serial.charAt(2));
			sb.setCharAt(7, serial.charAt(5));
		} else {
			sb.setCharAt(6, serial.charAt(5));
			sb.setCharAt(7, serial.charAt(2));
		}
		sb.setCharAt(13, seed.charAt(14));

		if (Character.getNumericValue(serial.charAt(9)) >= 3
				&& Character.getNumericValue(serial.charAt(9)) <= 7) {

			sb.setCharAt(10, seed.charAt(8));
			sb.setCharAt(22, seed.charAt(13));
			sb.setCharAt(5, seed.charAt(5));
		} else if (Character.getNumericValue(serial.charAt(9)) >= 8
				&& Character.getNumericValue(serial.charAt(9)) <= 9) {

			sb.setCharAt(10, seed.charAt(13));
			sb.setCharAt(22, seed.charAt(5));
			sb.setCharAt(5, seed.charAt(8));
		} else {

			sb.setCharAt(10, seed.charAt(5));
			sb.setCharAt(22, seed.charAt(8));
			sb.setCharAt(5, seed.charAt(13));
		}

		sb.setCharAt(16, serial.charAt(9));
		randomString(30);
		randomString(30);
		if (Character.getNumericValue(seed.charAt(11)) < 8) {
			sb.setCharAt(17, serial.charAt(6));
			sb.setCharAt(24, serial.charAt(8));
		} else {
			sb.setCharAt(17, serial.charAt(8));
			sb.setCharAt(24, serial.charAt(6));
		}

		sb.setCharAt(3, seed.charAt(11));
		if (Character.getNumericValue(serial.charAt(7)) >= 0
				&& Character.getNumericValue(serial.charAt(7)) <= 2) {

			sb.setCharAt(18, seed.charAt(3));
			sb.setCharAt(23, seed.charAt(10));
			sb.setCharAt(20, seed.charAt(7));
		} else if (Character.getNumericValue(serial.charAt(7)) >= 3
				&& Character.getNumericValue(serial.charAt(7)) <= 6) {

			sb.setCharAt(18, seed.charAt(10));
			sb.setCharAt(23, seed.charAt(7));
			sb.setCharAt(20, seed.charAt(3));
		} else {

			sb.setCharAt(18, seed.charAt(7));
			sb.setCharAt(23, seed.charAt(3));
			sb.setCharAt(20, seed.charAt(10));
		}

		sb.setCharAt(15, serial.charAt(7));
		randomString(30);
		randomString(30);

		// sha1NumB keeps only the decimal digits of the 40-character hex hash. At least five are
		// needed below, or charAt throws.
		String sha1B = sha1Hex(sb.toString());
		String sha1NumB = "";

		for (int i = 0; i < sha1B.length(); i++)
			if (Character.isDigit(sha1B.charAt(i)))
				sha1NumB += sha1B.charAt(i);

		// Grows the buffer to 30 with NUL characters. Then the characters at slots 1, 13, 22, 18
		// and 5 move to slots 25 to 29, and each vacated slot gets one of the hash's last five
		// digits, the last digit going into slot 1.
		sb.setLength(30);
		sb.setCharAt(25, sb.charAt(1));
		sb.setCharAt(1, sha1NumB.charAt(sha1NumB.length() - 1));

		sb.setCharAt(26, sb.charAt(13));
		sb.setCharAt(13, sha1NumB.charAt(sha1NumB.length() - 2));

		sb.setCharAt(27, sb.charAt(22));
		sb.setCharAt(22, sha1NumB.charAt(sha1NumB.length() - 3));

		sb.setCharAt(28, sb.charAt(18));
		sb.setCharAt(18, sha1NumB.charAt(sha1NumB.length() - 4));

		sb.setCharAt(29, sb.charAt(5));
		sb.setCharAt(5, sha1NumB.charAt(sha1NumB.length() - 5));
		randomString(30);
		randomString(30);

		seriOur = sb.toString();

		return seriOur;
	}

	/**
	 * Returns 40 lowercase hex characters, or null if SHA-1 is unavailable. getBytes uses the
	 * platform default charset.
	 */
	public static String sha1Hex(String seri) {
		MessageDigest md;
		try {
			md = MessageDigest.getInstance("SHA-1");
		} catch (NoSuchAlgorithmException nsaex) {
			Log.e("Hash", "Error!");
			md = null;
		}

		String some = null;

		if (md != null) {
			md.update(seri.getBytes());
			byte[] sb = md.digest();

			StringBuffer hexString = new StringBuffer();
			for (int i = 0; i < sb.length; i++) {

				// Adding 256 gives a three-digit hex number from 100 to 1ff, and dropping the
				// leading 1 leaves two zero-padded digits; e.g. byte 0x0a becomes "10a", then
				// "0a".
				hexString.append(Integer.toString(256 + (sb[i] & 0xFF), 16)
						.substring(1));
			}
			some = hexString.toString();
		}

		return some;
	}

	/**
	 * XORs each character of ss with the character at the same index of ls, cut to a byte. The
	 * output has ss's length, and ls must be at least that long.
	 */
	private static String xorStrings(String ss, String ls) {
		StringBuilder sb = new StringBuilder();
		byte tmp;
		for (int i = 0; i < ss.length(); i++) {
			tmp = (byte) ls.charAt(i);
			tmp = (byte) (tmp ^ (byte) ss.charAt(i));
			sb.append((char) tmp);
		}

		return sb.toString();
	}


	/**
	 * Derives a 10-digit code from the SHA-1 hash of the given string.
	 */
	public static String shortCode(String seri) {

		String sha = sha1Hex(seri);
		// Every hex letter becomes a digit, so the filter below keeps every character.
		String digeted = hexLettersToDigits(sha);

		String digetedReal = "";
		for (int i = 0; i < digeted.length(); i++)
			if (Character.getNumericValue(digeted.charAt(i)) >= 0
					&& Character.getNumericValue(digeted.charAt(i)) <= 9)
				digetedReal += digeted.charAt(i);

		// Removes non-overlapping "00" pairs from left to right; e.g. "1000" becomes "10".
		digetedReal = digetedReal.replace("00", "");


		// Doubling repeats the digit sequence until it has at least 10; e.g. 6 digits become 12,
		// and the first 10 are kept.
		while (digetedReal.length() < 10) {
			digetedReal += digetedReal;
		}


		String shortCode = digetedReal.substring(0, 10);

		return shortCode;
	}

	public static String makeCode(String seri) {
		StringBuilder sb = new StringBuilder();

		String realStr;
		randomString(30);
		randomString(30);
		randomString(30);
		randomString(30);

		// Only input of exactly 30 characters is encoded; anything else yields the current
		// date-time text.
		if (seri == null || seri.equals("") || seri.length() != 30)
			return sb
					.append(DateFormat.getDateTimeInstance().format(new Date()))
					.toString();

		long crcV;
		String sha1Str;
		String re;

		String hx;
		float sum = 0;
		float tm = 0;
		// For each i from 29 down to 0, the suffix starting at i is XOR-ed with the start of seri,
		// giving 30 - i characters. Its CRC32 decimal text is then hashed with SHA-1.
		for (int i = seri.length() - 1; i >= 0; i--) {

			re = xorStrings((seri.substring(i)), seri);
			crcV = crc32(re);

			hx = Long.toString(crcV);
			sha1Str = sha1Hex(hx);

			for (int j = 0; j < sha1Str.length(); j++) {
				randomString(30);
				randomString(30);
				// Digits are always appended and counted in tm. Hex letters are mapped and counted
				// in sum only before the first digit or while letters stay under 20% of digits.
				if (Character.isDigit(sha1Str.charAt(j))) {
					sb.append(sha1Str.charAt(j));
					tm++;
				} else if (tm == 0 || (sum / tm) < 0.2) {
					if (sha1Str.charAt(j) == 'A' || sha1Str.charAt(j) == 'a') {
						sb.append('h');
						sum += 1;
					} else if (sha1Str.charAt(j) == 'B'
							|| sha1Str.charAt(j) == 'b') {
						sb.append('k');
						sum += 1;
					} else if (sha1Str.charAt(j) == 'C'
							|| sha1Str.charAt(j) == 'c') {
						sb.append('u');
						sum += 1;
					} else if (sha1Str.charAt(j) == 'D'
							|| sha1Str.charAt(j) == 'd') {
						sb.append('w');
						sum += 1;
					} else if (sha1Str.charAt(j) == 'E'
							|| sha1Str.charAt(j) == 'e') {
						sb.append('x');
						sum += 1;
					} else if (sha1Str.charAt(j) == 'F'
							|| sha1Str.charAt(j) == 'f') {
						sb.append('z');
						sum += 1;
					}
				}
			}
		}

		randomString(100);
		randomString(50);

		// Returns the 15 characters at offsets 507 to 521. A shorter builder throws
		// StringIndexOutOfBoundsException.
		realStr = sb.substring(507, 522);

		return realStr;
	}

	/**
	 * Replaces each hex letter a to f, in either case, with a fixed digit, so hex input comes out
	 * all digits.
	 */
	private static String hexLettersToDigits(String sha1) {

		String res = sha1;
		res = res.replace('A', '3');
		res = res.replace('a', '3');

		res = res.replace('B', '8');
		res = res.replace('b', '8');

		res = res.replace('C', '0');
		res = res.replace('c', '0');

		res = res.replace('D', '6');
		res = res.replace('d', '6');

		res = res.replace('E', '9');
		res = res.replace('e', '9');

		res = res.replace('F', '2');
		res = res.replace('f', '2');

		return res;
	}

	/**
	 * Returns the CRC32 of the default-charset bytes as an unsigned value from 0 to 2^32 - 1.
	 */
	private static long crc32(String str) {
		byte bytes[] = str.getBytes();
		Checksum checksum = new CRC32();

		// update the current checksum with the specified array of bytes
		checksum.update(bytes, 0, bytes.length);

		// get the current checksum value
		long checksumValue = checksum.getValue();
		return checksumValue;
	}
}

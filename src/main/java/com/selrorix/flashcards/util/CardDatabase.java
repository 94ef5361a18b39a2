/*
 * Opens an encrypted SQLCipher card database that ships in the app's assets, copying it into the
 * databases directory on first run, and reads categories and cards from its cats and cards tables.
 * Each query method opens the database with the shared key, reads columns by position, and closes
 * cursor and database before returning. The question builders ask ResultsDatabase which cards are
 * already answered for a category and question type, leave those out where possible, and fall back
 * to the whole category. ResultsDatabase fills itself from getAllCardRefs when it is first
 * created, so prepareDatabase needs to have run before results are first used.
 */
package com.selrorix.flashcards.util;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;

import com.selrorix.flashcards.ir.german.R;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Random;

import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteException;
import net.sqlcipher.database.SQLiteOpenHelper;

public class CardDatabase extends SQLiteOpenHelper {

	private Context context;
	private String dbPath = "";
	/**
	 * Static, so every instance shares it; each constructor recomputes it by hashing the app name
	 * string followed by its reverse with Utils.md5.
	 */
	private static String dbKey;

	/**
	 * SQLCipher needs loadLibs before any database is opened, so constructing this helper must
	 * come before prepareDatabase or any query.
	 */
	public CardDatabase(Context context) {
		super(context, "flc.dat", null, 1);
		this.context = context;
		dbPath = context.getDatabasePath("flc.dat").getPath();
		dbKey = Utils.md5(context.getString(R.string.app_name_en) + new StringBuilder(context.getString(R.string.app_name_en)).reverse().toString());
		SQLiteDatabase.loadLibs(context);
	}
	
	/**
	 * Linear scan used by buildMatchQuestion to skip ids it has already picked; it stops at the
	 * first match.
	 */
	private boolean contains(long[] a, long value) {
	    boolean contained = false;
	    for (long anA : a) {
	        if (anA == value) {
	            contained = true;
	            break;
	        }
	    }
	    return contained;
	}	

	/**
	 * Left empty because the schema and rows arrive through the asset copy made by
	 * prepareDatabase.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/**
	 * Streams the asset over dbPath in 1 KB chunks and returns true only when the whole copy
	 * finished; any IOException turns into false.
	 */
	private boolean copyDatabaseFromAssets() {
		boolean b = false;
		InputStream is = null;
		OutputStream os = null;

		try {
			is = context.getAssets().open("flc.dat");
			os = new FileOutputStream(dbPath);

			// transfer bytes from the inputfile to the outputfile
			byte[] buffer = new byte[1024];
			int length;
			while ((length = is.read(buffer)) > 0) {
				os.write(buffer, 0, length);
			}

			// Close the streams
			os.flush();
			os.close();
			is.close();

			b = true;

		} catch (IOException e) {
		}

		return b;
	}

	public void prepareDatabase() throws IOException {
		if (!databaseExists()) {
			// Opening through the helper first creates the databases directory and an empty file,
			// so the FileOutputStream in the copy can open dbPath. It is closed again before the
			// copy replaces that file.
			getReadableDatabase(dbKey).close();
			copyDatabaseFromAssets();
		}
	}

	/**
	 * The database counts as present only if it opens read-only with the current key; any
	 * SQLiteException from openDatabase, such as for a missing file, is caught and reported as
	 * false.
	 */
	public boolean databaseExists() {
		SQLiteDatabase sqLiteDatabase = null;

		try {
			sqLiteDatabase = SQLiteDatabase.openDatabase(dbPath, dbKey, null,
					SQLiteDatabase.OPEN_READONLY | SQLiteDatabase.NO_LOCALIZED_COLLATORS);
		} catch (SQLiteException e) {
		}

		if (sqLiteDatabase != null) {
			sqLiteDatabase.close();
		}

		return (sqLiteDatabase != null);
	}

	/**
	 * Returns an empty Category when no row has that id. Columns come by position from SELECT *,
	 * so the cats order must stay as id at 0, name at 2, path at 3, card count at 4 and icon blob
	 * at 5; column 1 is not read.
	 */
	public Category getCategory(long catId) {
		SQLiteDatabase db = getReadableDatabase(dbKey);

		Cursor cursor = db.rawQuery("SELECT * FROM cats WHERE id = ?", new String[] {String.valueOf(catId)});
		
		Category cat = new Category();

		if (cursor.moveToFirst()) {
			cat.setId(cursor.getLong(0));
			cat.setName(cursor.getString(2));
			cat.setPath(cursor.getString(3));
			cat.setCardCount(cursor.getInt(4));
			cat.setIcon(BitmapLoader.decodeSampledBitmap(context, cursor.getBlob(5), 2));
		}

		cursor.close();
		db.close();

		return cat;
	}

	public ArrayList<Category> getAllCategories() {
		ArrayList<Category> categories = new ArrayList<Category>();

		SQLiteDatabase db = getReadableDatabase(dbKey);
		Cursor cursor = db.rawQuery("SELECT * FROM cats ORDER BY id", null);
		
		ResultsDatabase resultsDB = new ResultsDatabase(context);

		if (cursor.moveToFirst()) {
			do {
				// The card count from column 4 is passed on so getStreakCount can tell whether
				// every card of the top type has a pass.
				int streakCount = resultsDB.getStreakCount(cursor.getLong(0), cursor.getInt(4));
				categories.add(new Category(cursor.getLong(0), cursor.getString(2), cursor.getString(3), cursor.getInt(4), BitmapLoader.decodeSampledBitmap(context, cursor.getBlob(5), 2), streakCount));
			} while (cursor.moveToNext());
		}

		cursor.close();
		db.close();

		return categories;
	}

	/**
	 * Package-private feed for ResultsDatabase.populateResults, with one card id and category id
	 * pair per card, grouped by category and then by id.
	 */
	ArrayList<CardRef> getAllCardRefs() {
		SQLiteDatabase db = getReadableDatabase(dbKey);
		Cursor cursor = db.rawQuery("SELECT id, catid FROM cards ORDER BY catid, id", null);

		ArrayList<CardRef> cardRefs = new ArrayList<CardRef>();

		if (cursor.getCount() > 0) {
			if (cursor.moveToFirst()) {
				do {
					cardRefs.add(new CardRef(cursor.getLong(0), cursor.getLong(1)));
				} while (cursor.moveToNext());
			}
		}

		cursor.close();
		db.close();

		return cardRefs;
	}
	
	// card by index
	public Picture getCardByIndex(long catID, int index) {
		
		// Index is 1-based: the cursor goes to the first row and then moves index - 1 more, so
		// index 3 lands on position 2, the third card by id. With no cards, an index below 1 or
		// one past the end, the Picture stays empty.
		SQLiteDatabase db = getReadableDatabase(dbKey);
		
		Cursor cursor = db.rawQuery("SELECT id FROM cards WHERE catid = ? ORDER BY id", new String[] { String.valueOf(catID) });
		
		Picture picture = new Picture();
		if (cursor.moveToFirst()) {
			if (cursor.move(index-1)) {
				// card is found
				long cardId = cursor.getLong(0);
				cursor.close();
				
				// Columns 0 to 4 of the full row are read as id, timestamp, name, picture blob and
				// data blob.
				cursor = db.rawQuery("SELECT * FROM cards WHERE id = ?", new String[] { String.valueOf(cardId) });
				if (cursor.moveToFirst()) {
					picture.setRowId(cursor.getLong(0));
					picture.setTimestamp(cursor.getLong(1));
					picture.setName(cursor.getString(2));
					picture.setBitmap(BitmapLoader.decodeSampledBitmap(context, cursor.getBlob(3), 1));
					picture.setData(cursor.getBlob(4));
				}
			}
		}
		cursor.close();
		
		db.close();
		
		return picture;
	}
	

	// pick a random card
	public Picture pickRandomCard(long catid, int type) {
		// Excluded ids are the cards already answered for this category and type, in the quoted
		// list getAnsweredCardIds builds, spliced into the NOT IN clause.
		ResultsDatabase rdb = new ResultsDatabase(context);
		String excludeStr = rdb.getAnsweredCardIds(catid, type);

		String excludeQry = "";
		
		if (excludeStr != null && !excludeStr.equals("") && !excludeStr.isEmpty() && excludeStr.length() > 0) {
			excludeQry = "SELECT id FROM cards WHERE (catid = ?) AND (id NOT IN (" + excludeStr + "))";
		} else {
			excludeQry = "SELECT id FROM cards WHERE (catid = ?) ";
		}

		SQLiteDatabase db = getReadableDatabase(dbKey);

		Cursor cursor = db.rawQuery(excludeQry, new String[] { String.valueOf(catid) });

		// Once every card is answered the exclusion leaves no rows, so the pick falls back to the
		// whole category.
		if (cursor.getCount() == 0) {
			cursor.close();
			cursor = db.rawQuery("SELECT id FROM cards WHERE catid = ?", new String[] { String.valueOf(catid) });
		}

		// get a random id
		Random rand = new Random();

		// nextInt yields 0 to count - 1, and moveToFirst followed by move(randomLine) lands on
		// that row; with 5 rows and randomLine 3 the cursor ends on the fourth row. The category
		// must hold at least one card, since nextInt rejects a bound of 0.
		int randomLine = rand.nextInt(cursor.getCount());

		cursor.moveToFirst();
		cursor.move(randomLine);

		long randomId = cursor.getLong(0);

		// generate our random picture object
		cursor.close();

		cursor = db.rawQuery("SELECT * FROM cards WHERE id = ?", new String[] { String.valueOf(randomId) });

		Picture randomPicture = new Picture();

		if (cursor.moveToFirst()) {
			randomPicture.setRowId(cursor.getLong(0));
			randomPicture.setTimestamp(cursor.getLong(1));
			randomPicture.setName(cursor.getString(2));
			randomPicture.setBitmap(BitmapLoader.decodeSampledBitmap(context, cursor.getBlob(3), 1));
			randomPicture.setData(cursor.getBlob(4));
		}

		cursor.close();
		db.close();

		return randomPicture;
	}
	
	/**
	 * Picks the target card the same way pickRandomCard does, then builds four text choices from
	 * other cards of the category.
	 */
	public DeckInfo buildQuizQuestion(long catid, int examType) {
		ResultsDatabase rdb = new ResultsDatabase(context);
		String excludeStr = rdb.getAnsweredCardIds(catid, examType);

		String excludeQry = "";
		
		if (excludeStr != null && !excludeStr.equals("") && !excludeStr.isEmpty() && excludeStr.length() > 0) {
			excludeQry = "SELECT id FROM cards WHERE (catid = ?) AND (id NOT IN (" + excludeStr + "))";
		} else {
			excludeQry = "SELECT id FROM cards WHERE (catid = ?) ";
		}

		SQLiteDatabase db = getReadableDatabase(dbKey);

		Cursor cursor = db.rawQuery(excludeQry, new String[] { String.valueOf(catid) });

		if (cursor.getCount() == 0) {
			cursor.close();
			cursor = db.rawQuery("SELECT id FROM cards WHERE catid = ?", new String[] { String.valueOf(catid) });
		}

		// get a random id
		Random rand = new Random();

		int randomLine = rand.nextInt(cursor.getCount());

		cursor.moveToFirst();
		cursor.move(randomLine);

		long randomId = cursor.getLong(0);

		// generate our random picture object
		cursor.close();

		cursor = db.rawQuery("SELECT * FROM cards WHERE id = ?", new String[] { String.valueOf(randomId) });

		Picture randomPicture = new Picture();

		if (cursor.moveToFirst()) {
			randomPicture.setRowId(cursor.getLong(0));
			randomPicture.setTimestamp(cursor.getLong(1));
			randomPicture.setName(cursor.getString(2));
			randomPicture.setBitmap(BitmapLoader.decodeSampledBitmap(context, cursor.getBlob(3), 2));
			randomPicture.setData(cursor.getBlob(4));
		}

		cursor.close();

		// get 4 names
		cursor = db.rawQuery("SELECT cardtext FROM cards WHERE (catid = ?) AND (id <> ?) ORDER BY RANDOM() LIMIT 4", new String[] { String.valueOf(catid), String.valueOf(randomPicture.getRowId()) });
		
		// Up to four other cards' texts fill the slots in random order; with fewer than four other
		// cards the later slots stay null.
		String[] names = new String[4];

		if (cursor.moveToFirst()) {
			int i = 0;
			do {
				names[i] = cursor.getString(0);
				i++;
			} while (cursor.moveToNext());
		}

		// A random slot from 0 to 3 is overwritten with the target's name, so three distractors
		// remain. The answer is passed 1-based: correctPlacement 2 replaces names[2] and DeckInfo
		// receives 3.
		int correctPlacement = rand.nextInt(4);

		names[correctPlacement] = randomPicture.getName();

		DeckInfo pc = new DeckInfo(randomPicture, names, correctPlacement + 1);

		cursor.close();
		db.close();

		return pc;
	}

	/**
	 * Same selection as buildQuizQuestion, but the choices are images decoded from the cardpic
	 * column and the target's own bitmap goes into the random slot.
	 */
	public ImageSet buildPictureQuestion(long catid, int examType) {

		ResultsDatabase rdb = new ResultsDatabase(context);
		String excludeStr = rdb.getAnsweredCardIds(catid, examType);

		String excludeQry = "";
		
		if (excludeStr != null && !excludeStr.equals("") && !excludeStr.isEmpty() && excludeStr.length() > 0) {
			excludeQry = "SELECT id FROM cards WHERE (catid = ?) AND (id NOT IN (" + excludeStr + "))";
		} else {
			excludeQry = "SELECT id FROM cards WHERE (catid = ?) ";
		}

		
		SQLiteDatabase db = getReadableDatabase(dbKey);

		Cursor cursor = db.rawQuery(excludeQry, new String[] { String.valueOf(catid) });
		
		if (cursor.getCount() == 0) {
			cursor.close();
			cursor = db.rawQuery("SELECT id FROM cards WHERE catid = ?", new String[] { String.valueOf(catid) });
		}

		// get a random id
		Random rand = new Random();

		int randomLine = rand.nextInt(cursor.getCount());

		cursor.moveToFirst();
		cursor.move(randomLine);

		long randomId = cursor.getLong(0);

		// generate our random picture object
		cursor.close();

		cursor = db.rawQuery("SELECT * FROM cards WHERE id = ?", new String[] { String.valueOf(randomId) });

		Picture randomPicture = new Picture();

		if (cursor.moveToFirst()) {
			randomPicture.setRowId(cursor.getLong(0));
			randomPicture.setTimestamp(cursor.getLong(1));
			randomPicture.setName(cursor.getString(2));
			randomPicture.setBitmap(BitmapLoader.decodeSampledBitmap(context, cursor.getBlob(3), 2));
			randomPicture.setData(cursor.getBlob(4));
		}

		cursor.close();

		// get 4 pictures
		cursor = db.rawQuery("SELECT cardpic FROM cards WHERE (catid = ?) AND (id <> ?) ORDER BY RANDOM() LIMIT 4", new String[] { String.valueOf(catid), String.valueOf(randomPicture.getRowId()) });

		Bitmap[] bmps = new Bitmap[4];

		if (cursor.moveToFirst()) {
			int i = 0;
			do {
				bmps[i] = BitmapLoader.decodeSampledBitmap(context, cursor.getBlob(0), 2);
				i++;
			} while (cursor.moveToNext());
		}

		int correctPlacement = rand.nextInt(4);

		bmps[correctPlacement] = randomPicture.getBitmap();

		ImageSet pc = new ImageSet(randomPicture, bmps, correctPlacement + 1);

		cursor.close();
		db.close();

		return pc;
	}

	/// MATCH CARDS FEATURE
	
	public CardSet buildMatchQuestion(long catid, int examType) {
		// Gathers four distinct cards for a matching round, preferring unanswered ones taken in
		// random order.
		ResultsDatabase rdb = new ResultsDatabase(context);
		String excludeStr = rdb.getAnsweredCardIds(catid, examType);

		String excludeQry = "";
		
		if (excludeStr != null && !excludeStr.equals("") && !excludeStr.isEmpty() && excludeStr.length() > 0) {
			excludeQry = "SELECT id FROM cards WHERE (catid = ?) AND (id NOT IN (" + excludeStr + "))";
		} else {
			excludeQry = "SELECT id FROM cards WHERE (catid = ?) ";
		}
		
		// Appended to both branches so the unanswered query picks at most four rows at random.
		excludeQry += " ORDER BY RANDOM() LIMIT 4";

		SQLiteDatabase db = getReadableDatabase(dbKey);

		Cursor cursor = db.rawQuery(excludeQry, new String[] { String.valueOf(catid) });

		if (cursor.getCount() == 0) {
			cursor.close();
			cursor = db.rawQuery("SELECT id FROM cards WHERE catid = ? ORDER BY RANDOM() LIMIT 4", new String[] { String.valueOf(catid) });
		}
		
		int count = 0;
		long[] chosenIds = new long[4];
		
		if (cursor.moveToFirst()) {
			do {
				chosenIds[count++] = cursor.getLong(0); 
			} while (cursor.moveToNext());
		}
		
		cursor.close();
		
		// row count is less than 4, player has answered many of the cards in this category!
		if (count < 4) {
			// Draws four random cards from the whole category and adds each one not already chosen
			// until four ids are held; with one unanswered card chosen, the other three come from
			// this draw.
			cursor = db.rawQuery("SELECT id FROM cards WHERE catid = ? ORDER BY RANDOM() LIMIT 4", new String[] { String.valueOf(catid) });
			
			cursor.moveToFirst();
			// inject new information into the lot
			
			do {
				long newCardId = cursor.getLong(0);
				
				if (contains(chosenIds, newCardId) == false) {
					chosenIds[count++] = newCardId;
				}
				
				cursor.moveToNext();
			} while (count < 4);
			// we have four
			
		}
		
		Bitmap[] images = new Bitmap[4];
		String[] names = new String[4];
		int[] unmixed = new int[4];
		int[] mixed = new int[4];
		
		int index = 0;

		// Each found card fills the same index of unmixed, mixed, names and images; index advances
		// only when the row exists.
		for (long randomId : chosenIds) {
			cursor = db.rawQuery("SELECT * FROM cards WHERE id = ?", new String[] { String.valueOf(randomId) });

			if (cursor.moveToFirst()) {
				unmixed[index] = cursor.getInt(0);
				mixed[index] = cursor.getInt(0);
				names[index] = cursor.getString(2);
				images[index] = BitmapLoader.decodeSampledBitmap(context, cursor.getBlob(3), 4);
				index++;
			}

			cursor.close();
		}
		
		// shuffle the stuff

	    Random rng = new Random();

	    // Fisher-Yates shuffle of mixed and names together, so each name keeps its id while images
	    // and unmixed keep their order. For i = 3, randomIndex is 0 to 3 and slot 3 swaps with it;
	    // the loop ends after i = 1.
	    for (int i = mixed.length - 1; i > 0; i--)
	    {
	        int randomIndex = rng.nextInt(i + 1);
	        // Simple swap
	        
	        int a = mixed[randomIndex];
	        String b = names[randomIndex];
	        mixed[randomIndex] = mixed[i];
	        names[randomIndex] = names[i];
	        mixed[i] = a;
	        names[i] = b;
	    }
		
		// Images line up with unmixed and names with mixed, so a name belongs to an image when its
		// mixed id equals the unmixed id at that image's index.
		CardSet demoSet = new CardSet(images, names, unmixed, mixed);

		cursor.close();
		db.close();

		return demoSet;
	}

}

/*
 * Stores per-card results in a plain SQLite database, with one resmain row for each card and
 * question type, created and filled from CardDatabase.getAllCardRefs the first time it is opened.
 * recordAnswer updates one row per answer, and the count, time and streak methods add those rows
 * up for a category. getAnsweredCardIds gives the question builders in CardDatabase the ids to
 * exclude. Each method opens the database and closes it before returning.
 */
package com.selrorix.flashcards.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.selrorix.flashcards.ir.german.R;

import java.util.ArrayList;

public class ResultsDatabase extends SQLiteOpenHelper {

	private Context context;

	public ResultsDatabase(Context context) {
		super(context, "results", null, 1);
		this.context = context;
	}
	
	/**
	 * Runs only when the results file does not exist yet; seeding the rows here means later
	 * lookups by card and type find a row.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE IF NOT EXISTS " + "resmain (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL UNIQUE, catid INTEGER NOT NULL, cardid INTEGER NOT NULL, typeno INTEGER NOT NULL, lastpass INTEGER NOT NULL, correctcount INTEGER NOT NULL, wrongcount INTEGER NOT NULL, cardtime INTEGER NOT NULL, isanswered BOOL NOT NULL);");
		db.execSQL("CREATE INDEX bycatid ON resmain(catid)");
		db.execSQL("CREATE INDEX bytypeno ON resmain(typeno)");
		
		populateResults(db);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	// one row per card and question type
	public void populateResults(SQLiteDatabase db) {
		
		// The number of question types is the length of the type_names array, so each card gets
		// rows for types 0 to max - 1; 120 cards and 3 types give 360 rows. Rows go through the db
		// handed in by onCreate.
		CardDatabase cdb = new CardDatabase(context);
		ArrayList<CardRef> crefs = cdb.getAllCardRefs();
		
		ContentValues ct_values = new ContentValues();
		
		for (CardRef cref: crefs) {
			
			int i;
			
			int max = context.getResources().getStringArray(R.array.type_names).length;
			
			for (i = 0; i < max; ++i) {
				
				ct_values.clear();
			
				ct_values.put("catid", cref.getCategoryId());
				ct_values.put("cardid", cref.getCardId());
				ct_values.put("typeno", i);
				ct_values.put("lastpass", 0);
				ct_values.put("correctcount", 0);
				ct_values.put("wrongcount", 0);
				ct_values.put("cardtime", 0);
				ct_values.put("isanswered", 0);
				
				db.insert("resmain", null, ct_values);
			}
		}
	}

	/**
	 * Zeroes counts, time and the answered flag for one category and type but keeps lastpass,
	 * which getStreakCount reads; the file is compacted after this handle closes.
	 */
	public void resetType(long categoryId, int typeno) {
		
		SQLiteDatabase db = getReadableDatabase();
		
		ContentValues ct_values = new ContentValues();
		ct_values.put("correctcount", 0);
		ct_values.put("wrongcount", 0);
		ct_values.put("cardtime", 0);
		ct_values.put("isanswered", 0);
		
		db.update("resmain", ct_values, "catid = ? AND typeno = ?", new String[] {String.valueOf(categoryId), String.valueOf(typeno)});

		db.close();
		vacuum();
	}

	/**
	 * Also clears lastpass. A categoryId of 0 or below resets every row of every category.
	 */
	public void resetResults(long categoryId) {
		
		SQLiteDatabase db = getReadableDatabase();
		
		ContentValues ct_values = new ContentValues();
		ct_values.put("lastpass", 0);
		ct_values.put("correctcount", 0);
		ct_values.put("wrongcount", 0);
		ct_values.put("cardtime", 0);
		ct_values.put("isanswered", 0);
		
		if (categoryId > 0) {
			db.update("resmain", ct_values, "catid = ?", new String[] {String.valueOf(categoryId)});
		} else {
			db.update("resmain", ct_values, null, null);
		}

		db.close();
		vacuum();
	}
	
	public void vacuum() {
		SQLiteDatabase db = getWritableDatabase();
		db.execSQL("VACUUM");
		db.close();
	}

	/**
	 * Expects the row for this card and type to exist, since the cursor is read without checking
	 * moveToFirst. Scores 1 and -1 set lastpass to 1, or raise it by one if negative (-2 becomes
	 * -1); score 1 also adds to correctcount and lowers wrongcount by one, not below 0. Any other
	 * score resets lastpass to 0 and adds to wrongcount. cardTime is added to the stored total in
	 * every case.
	 */
	public void recordAnswer(long categoryId, long pictureId, int score, int cardTime, int typeno) {
		SQLiteDatabase db = getWritableDatabase();
		Cursor cursor = db.rawQuery("SELECT * FROM resmain WHERE cardid = ? AND typeno = ?", new String[] {String.valueOf(pictureId), String.valueOf(typeno)});
		ContentValues ct_values = new ContentValues();

		ct_values.put("catid", categoryId);
		
		cursor.moveToFirst();
		
		int lastpass = cursor.getInt(cursor.getColumnIndex("lastpass"));
		
		if (score == -1) {
			
			if (lastpass + 1 < 1) {
				++lastpass;
			} else {
				lastpass = 1;
			}
			
			ct_values.put("lastpass", lastpass);
			
		} else if (score == 1) {

			if (lastpass + 1 < 1) {
				++lastpass;
			} else {
				lastpass = 1;
			}
			ct_values.put("lastpass", lastpass);
			
			ct_values.put("correctcount", cursor.getInt(cursor.getColumnIndex("correctcount")) + 1);
			
			int wrongcount = cursor.getInt(cursor.getColumnIndex("wrongcount"));
			if (wrongcount > 0) {
				--wrongcount;
			}
			ct_values.put("wrongcount", wrongcount);
			
		} else {
			ct_values.put("lastpass", 0);
			ct_values.put("wrongcount", cursor.getInt(cursor.getColumnIndex("wrongcount")) + 1);
		}

		// a score of -1 leaves isanswered untouched
		if (score != -1) {
			ct_values.put("isanswered", score == 1 ? 1 : 0);
		}
		ct_values.put("cardtime", cursor.getInt(cursor.getColumnIndex("cardtime")) + cardTime);
		
		db.update("resmain", ct_values, "cardid = ? AND typeno = ?", new String[] {String.valueOf(pictureId), String.valueOf(typeno)});
		
		cursor.close();
		db.close();
	}

	public int countAnswered(long categoryId, int typeno) {
		int count = 0;
		SQLiteDatabase db = getReadableDatabase();
		
		Cursor cursor = db.rawQuery("SELECT id FROM resmain WHERE catid = ? AND typeno = ? AND isanswered = 1", new String[] { String.valueOf(categoryId), String.valueOf(typeno) });
		
		count = cursor.getCount();
		
		cursor.close();
		db.close();
		
		return count;
	}
	
	/**
	 * A typeno above 0 limits the sum to that type; 0 or below sums every type in the category.
	 * getWrongCount, getAnsweredCount and getTotalTime follow the same rule.
	 */
	public int getCorrectCount(long categoryId, int typeno) {
		int correct = 0;
		String q = typeno > 0 ? "SELECT SUM(correctcount) FROM resmain WHERE catid = ? AND typeno = " + String.valueOf(typeno) : "SELECT SUM(correctcount) FROM resmain WHERE catid = ?";
		SQLiteDatabase db = getReadableDatabase();
		Cursor cursor = db.rawQuery(q, new String[] { String.valueOf(categoryId) });
		
		if (cursor.moveToFirst()) {
			correct = cursor.getInt(0);
		}
		
		cursor.close();
		db.close();
		
		return correct;
	}
	
	public int getWrongCount(long categoryId, int typeno) {
		int wrong = 0;
		String q = typeno > 0 ? "SELECT SUM(wrongcount) FROM resmain WHERE catid = ? AND typeno = " + String.valueOf(typeno) : "SELECT SUM(wrongcount) FROM resmain WHERE catid = ?";
		SQLiteDatabase db = getReadableDatabase();
		Cursor cursor = db.rawQuery(q, new String[] { String.valueOf(categoryId) });
		
		if (cursor.moveToFirst()) {
			wrong = cursor.getInt(0);
		}
		
		cursor.close();
		db.close();
		
		return wrong;
	}
	
	/**
	 * Adds both sums, so it counts attempts, not distinct cards: 7 correct and 3 wrong give 10.
	 */
	public int getAnsweredCount(long categoryId, int typeno) {
		int wrong = 0;
		String sqlQuery;
		if (typeno > 0) {
			sqlQuery = "SELECT SUM(correctcount), SUM(wrongcount) FROM resmain WHERE catid = ? AND typeno = " + String.valueOf(typeno);
		} else {
			sqlQuery = "SELECT SUM(correctcount), SUM(wrongcount) FROM resmain WHERE catid = ?";
		}
		SQLiteDatabase db = getReadableDatabase();
		Cursor cursor = db.rawQuery(sqlQuery, new String[] { String.valueOf(categoryId) });
		
		if (cursor.moveToFirst()) {
			wrong = cursor.getInt(0) + cursor.getInt(1);
		}
		
		cursor.close();
		db.close();
		
		return wrong;
	}
	
	public int getTotalTime(long categoryId, int typeno) {
		int total = 0;
		String q = typeno > 0 ? "SELECT SUM(cardtime) FROM resmain WHERE catid = ? AND typeno = " + String.valueOf(typeno) : "SELECT SUM(cardtime) FROM resmain WHERE catid = ?";
		SQLiteDatabase db = getReadableDatabase();
		Cursor cursor = db.rawQuery(q, new String[] { String.valueOf(categoryId) });
		
		if (cursor.moveToFirst()) {
			total = cursor.getInt(0);
		}
		
		cursor.close();
		db.close();
		
		return total;
	}
	
	/**
	 * Returns the highest typeno that has any lastpass above 0, plus one when that type has at
	 * least cardCount such rows. A top type of 2 with 10 passing rows gives 3 for cardCount 10 and
	 * 2 for cardCount 12; no passing rows give 0.
	 */
	public int getStreakCount(long categoryId, int cardCount) {
		SQLiteDatabase db = getReadableDatabase();
		Cursor cursor = db.rawQuery("SELECT typeno, lastpass FROM resmain WHERE catid = ? AND lastpass > 0 AND typeno = (SELECT MAX(typeno) FROM resmain WHERE catid = ? AND lastpass > 0) ORDER BY lastpass DESC", new String[] { String.valueOf(categoryId), String.valueOf(categoryId) });
		int lastCount = 0;
		if (cursor.moveToFirst()) {
			lastCount = cursor.getInt(0);
			if (cursor.getCount() >= cardCount) {
				cursor.moveToLast();
				if (cursor.getInt(1) >= 1) {
					lastCount = lastCount + 1;
				}
			}
		}
		
		cursor.close();
		db.close();
		return lastCount;
	}

	/**
	 * Ids 3 and 7 build "3,7,", which becomes "3,7" without the trailing comma and then '3','7'
	 * once quoted; with no answered rows the result is empty.
	 */
	public String getAnsweredCardIds(long categoryId, int typeno) {
		SQLiteDatabase db = getReadableDatabase();
		Cursor cursor = db.rawQuery("SELECT cardid, lastpass FROM resmain WHERE catid = ? AND typeno = ? AND isanswered = 1 ORDER BY lastpass", new String[] { String.valueOf(categoryId), String.valueOf(typeno) });
		
		String r = "";
		
		if (cursor.moveToFirst()) {
			do {
				r = r + String.valueOf(cursor.getLong(0)) + ",";
			} while (cursor.moveToNext());
		}
		
		cursor.close();
		db.close();
		
		// quoted, comma-separated ids for use in an SQL IN list
		return (!r.equals("") && !r.isEmpty() && r.length() >= 1) ? "'" + r.substring(0, r.length() - 1).replace(",", "','") + "'" : "";
	}

}

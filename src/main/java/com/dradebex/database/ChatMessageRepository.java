/*
 * Stores chat messages in one SQLite table keyed by the other player's e-mail, with an
 * autoincrement id that records insertion order. Writers add one row per message or delete one or
 * all conversations, and the reader rebuilds ChatMessage objects for a single conversation.
 * Database handles come from SQLiteOpenHelper, which runs onCreate the first time a readable or
 * writable database is requested.
 */
package com.dradebex.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

import chat.ChatMessage;

/**
 * The chat history kept on the device (SQLite), one conversation per opponent e-mail.
 */
public class ChatMessageRepository extends SQLiteOpenHelper {

	private static final String DATABASE_NAME = "chat.db";
	private static final int DATABASE_VERSION = 1;

	private static final String TABLE = "chat_messages";
	private static final String COLUMN_ID = "_id";
	private static final String COLUMN_OTHER_EMAIL = "other_email";
	private static final String COLUMN_SENDER_EMAIL = "sender_email";
	private static final String COLUMN_TIMESTAMP = "timestamp";
	private static final String COLUMN_MESSAGE = "message";

	public ChatMessageRepository(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE " + TABLE + " (" + COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ COLUMN_OTHER_EMAIL + " TEXT NOT NULL, " + COLUMN_SENDER_EMAIL + " TEXT, "
				+ COLUMN_TIMESTAMP + " TEXT, " + COLUMN_MESSAGE + " TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Any version change drops the table before recreating it, so every stored conversation is
		// lost on upgrade; raise DATABASE_VERSION only with that in mind.
		db.execSQL("DROP TABLE IF EXISTS " + TABLE);
		onCreate(db);
	}

	/**
	 * The stored messages of the conversation with otherEmail, in the order they were stored.
	 */
	public ArrayList<ChatMessage> getChatMessages(String otherEmail) {
		ArrayList<ChatMessage> messages = new ArrayList<ChatMessage>();
		// The projection order sender, timestamp, message is what the getString(0), (1) and (2)
		// calls below rely on, and ordering by _id keeps insertion order. An e-mail with no rows
		// yields an empty list.
		Cursor cursor = getReadableDatabase().query(TABLE,
				new String[] { COLUMN_SENDER_EMAIL, COLUMN_TIMESTAMP, COLUMN_MESSAGE },
				COLUMN_OTHER_EMAIL + " = ?", new String[] { otherEmail }, null, null, COLUMN_ID);
		try {
			while (cursor.moveToNext()) {
				messages.add(new ChatMessage(cursor.getString(0), cursor.getString(1), cursor.getString(2)));
			}
		} finally {
			// Closed in finally so a failing row read does not leave the cursor open.
			cursor.close();
		}
		return messages;
	}

	public void insertChatMessage(String otherEmail, ChatMessage message) {
		ContentValues values = new ContentValues();
		values.put(COLUMN_OTHER_EMAIL, otherEmail);
		values.put(COLUMN_SENDER_EMAIL, message.getSenderEmail());
		values.put(COLUMN_TIMESTAMP, message.getTimestamp());
		values.put(COLUMN_MESSAGE, message.getMessageText());
		// SQLiteDatabase.insert reports a failed insert by returning -1 instead of throwing, so no
		// exception reaches the caller from here.
		getWritableDatabase().insert(TABLE, null, values);
	}

	public void deleteChatMessages(String otherEmail) {
		// The e-mail is passed as a bound argument, so its text is never spliced into the SQL.
		getWritableDatabase().delete(TABLE, COLUMN_OTHER_EMAIL + " = ?", new String[] { otherEmail });
	}

	/**
	 * Empties every conversation (log out, account removal).
	 */
	public void clearChatMessages() {
		getWritableDatabase().delete(TABLE, null, null);
	}
}

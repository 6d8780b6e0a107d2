/*
 * Runs a two-person chat screen tied to one game. Stored messages for the other player's email are
 * loaded from a local repository and drawn first. Each onResume then starts a 10-second poll that
 * asks the server whether chat is allowed; any reply other than "0" enables input and fetches new
 * messages. Messages live in an in-memory list that is sorted and redrawn as row views on every
 * refresh, and sent messages join that list and the repository only after the server replies.
 * Server callbacks post to a main-looper handler and skip their work once onDestroy has nulled the
 * handler or chatList.
 */
package com.dradebex.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import chat.ChatMessage;
import chat.ChatMessageComparator;
import chat.ChatMessageFactory;

import com.dradebex.AppConstants;
import com.dradebex.CountStore;
import com.dradebex.R;
import com.dradebex.database.ChatMessageRepository;
import com.dradebex.server.ResponseCallback;
import com.dradebex.server.ServerError;
import com.dradebex.server.ServerRequests;
import com.dradebex.utils.AppUtils;
import com.dradebex.utils.BitmapCache;
import com.dradebex.utils.DateUtils;
import com.dradebex.utils.DrawableCache;
import com.dradebex.utils.ProfilePictureManager;
import com.dradebex.utils.ProfilePictureManager.ProfilePictureListener;
import com.dradebex.widget.BackButton;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.Timer;
import java.util.TimerTask;
import com.dradebex.utils.ViewFactory;

public class ChatActivity extends Activity {
	private static final String TAG = "ChatActivity";

	/**
	 * Holds one row view per message. Posted callbacks treat a null chatList as a destroyed
	 * activity and return.
	 */
	private LinearLayout chatList;
	private LayoutInflater layoutInflater;

	/**
	 * In-memory conversation, filled from the repository and server replies. It is sorted in place
	 * by ChatMessageComparator before each redraw.
	 */
	private ArrayList<ChatMessage> messages = new ArrayList<ChatMessage>();
	private int gameId;
	private String myEmail;
	private String myNickname;
	private String myId;
	private String otherPlayerId;
	/**
	 * Key for repository rows and the unread count, and the tag set on rows that show incoming
	 * messages.
	 */
	private String otherEmail;
	private String otherNickname;

	private BackButton backButton;

	private Button clearButton;

	private EditText inputText;

	private Button sendButton;

	private TextView nicknameView;

	private ScrollView scrollView;

	private ChatMessageRepository chatDatabase;

	private RelativeLayout relativeLayout;
	private DisplayMetrics displayMetrics;

	/**
	 * Longer input shows a toast formatted with this number and is not sent.
	 */
	private static final int MAX_MESSAGE_LENGTH = 160;

	/**
	 * Main-looper handler created in onCreate and nulled in onDestroy. Callbacks copy it to a
	 * local and post nothing when it is null.
	 */
	private Handler handler;
	/**
	 * Created by startPolling on resume and cancelled on pause, on destroy, and when the server
	 * reports chat disabled.
	 */
	private Timer pollTimer;
	private TimerTask pollTask;

	/**
	 * Receives avatar-ready notices from ProfilePictureManager and redraws the matching row's
	 * picture on the main thread.
	 */
	private class AvatarLoadListener implements ProfilePictureListener {
		@Override
		public void onPictureUpdated(String emailAddress) {
		}

		@Override
		public void onPictureReady(final String emailAddress) {
			// Read once into a local so the null check and the post use the same reference, since
			// onDestroy sets the field to null.
			final Handler h = handler;
			if (isFinishing() || h == null) {
				return;
			}

			h.post(new Runnable() {

				@Override
				public void run() {
					if (isFinishing()) {
						return;
					}

					DisplayMetrics metrics = ViewFactory
							.getDisplayMetrics(ChatActivity.this);

					if (chatList == null) {
						return;
					}

					// Rows are matched by the email stored with setTag in the create*MessageView
					// methods. The loop returns after the first match, so only that one row is
					// updated.
					for (int i = 0; i < chatList.getChildCount(); i++) {
						View v = chatList.getChildAt(i);
						String senderEmail = (String) v.getTag();
						if (senderEmail != null
								&& senderEmail.equals(emailAddress)) {
							ImageView image = (ImageView) v
									.findViewById(R.id.playerimage);
							if (image != null) {
								ViewGroup.LayoutParams lp = image
										.getLayoutParams();
								// Worked example at density 2.0: a tablet gives 2.0*45*1.2 = 108
								// px, a large non-tablet screen 99 px, and otherwise 90 px. The
								// create*MessageView methods use 45*density without this scale.
								double scale = 1;
								if (AppUtils.isTablet(ChatActivity.this)) {
									scale = 1.2;
								} else if (AppUtils
										.isLargeScreen(getApplicationContext())) {
									scale = 1.1;
								}
								lp.height = (int) (metrics.density * 45.0F * scale);
								lp.width = (int) (metrics.density * 45.0F * scale);
								image.setLayoutParams(lp);
								// Uses the bundled "user" drawable when the cache has no bitmap
								// for the email's key.
								Bitmap profilePicture = BitmapCache
										.getInstance().get(
												AppUtils.toCacheKey(emailAddress));
								if (profilePicture != null) {
									image.setImageBitmap(profilePicture);
								} else {
									Drawable userDrawable = DrawableCache
											.getInstance().loadDrawable(
													ChatActivity.this, "user");
									image.setImageDrawable(userDrawable);
								}
								image.requestFocus();
							}
							return;
						}
					}
				}
			});
		}
	}

	private AvatarLoadListener avatarLoadListener = new AvatarLoadListener();
	private ProfilePictureManager imageLoader = null;

	/**
	 * Set in onPause and cleared in onResume. The poll runnable checks it, so a tick that was
	 * already queued when the screen paused does nothing.
	 */
	private boolean paused = false;

	/**
	 * Asks for confirmation before clearing. Cancel does nothing.
	 */
	private class ClearClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			AlertDialog.Builder alert = new AlertDialog.Builder(ChatActivity.this);
			alert.setTitle(R.string.yatzy_world).setIcon(R.mipmap.ic_launcher)
					.setMessage(R.string.are_you_sure_you_want_to_clear)
					.setNegativeButton(R.string.cancel, null)
					.setPositiveButton(R.string.clear,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									// Deletes the stored rows, then empties the list and the
									// views. If the list were left alone, the next refresh would
									// draw the deleted messages again.
									invokeClearConversation(ChatActivity.this);
									messages.clear();
									chatList.removeAllViews();
								}
							}).show();
		}

	}

	/**
	 * Finishes when the stored email or password preference is missing or empty. It runs from
	 * onStart on every start.
	 */
	private void ensureLoggedIn() {
		if (PreferenceManager.getDefaultSharedPreferences(this).getString(
				"email", "").equals("")
				|| PreferenceManager.getDefaultSharedPreferences(this)
						.getString("password", "").equals("")) {
			finish();
		}
	}

	/**
	 * Inflates the layout and wires the buttons. Send and input start disabled and are enabled
	 * only after checkChatEnabled gets a reply other than "0".
	 */
	private void setupViews() {
		layoutInflater = (LayoutInflater) getSystemService(Activity.LAYOUT_INFLATER_SERVICE);

		setContentView(R.layout.chatlayout);

		relativeLayout = findViewById(R.id.relativeLayout);

		chatList = findViewById(R.id.chatList);

		inputText = findViewById(R.id.chatInputText);

		nicknameView = findViewById(R.id.chatNickname);

		sendButton = findViewById(R.id.send);
		sendButton.setOnClickListener(new SendClickListener());

		backButton = findViewById(R.id.backButton);
		backButton.bindActivity(this);

		clearButton = findViewById(R.id.clearButton);
		clearButton.setOnClickListener(new ClearClickListener());

		scrollView = findViewById(R.id.scrollBoard);

		sendButton.setEnabled(false);
		inputText.setEnabled(false);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Bundle extras = getIntent().getExtras();
		// Returns at once because every field below comes from the extras. The later checks call
		// finish(), which only marks the activity to close, so this method keeps running after
		// them.
		if (extras == null) {
			finish();
			return;
		}

		displayMetrics = ViewFactory.getDisplayMetrics(this);

		handler = new Handler(Looper.getMainLooper());

		imageLoader = new ProfilePictureManager(this, avatarLoadListener);

		// getInt yields 0 when the key is absent, so 0 is treated as no game.
		gameId = extras.getInt("gameID");
		if (gameId == 0) {
			finish();
		}

		myEmail = PreferenceManager.getDefaultSharedPreferences(
				getApplicationContext()).getString("email", "");
		if (myEmail.equals("")) {
			finish();
		}

		myNickname = PreferenceManager.getDefaultSharedPreferences(
				getApplicationContext()).getString("nickname", "");
		if (myNickname.equals("")) {
			finish();
		}

		// Sent to the server as this player's id when fetching messages.
		myId = extras.getString("messageFromID");
		if (myId == null || myId.equals("")) {
			finish();
		}
		if (AppConstants.DEBUG_LOGGING) {
			Log.d(TAG, "myId: " + myId);
		}

		otherEmail = extras.getString("messageToEmail");
		if (otherEmail == null || otherEmail.equals("")) {
			if (AppConstants.DEBUG_LOGGING) {
				Log.d(TAG, "messageToEmail");
			}
			finish();
		}
		otherNickname = extras.getString("messageToNickname");
		if (otherNickname == null || otherNickname.equals("")) {
			if (AppConstants.DEBUG_LOGGING) {
				Log.d(TAG, "messageToNickname");
			}
			finish();
		}
		otherPlayerId = extras.getString("messageToID");
		if (otherPlayerId == null || otherPlayerId.equals("")) {
			if (AppConstants.DEBUG_LOGGING) {
				Log.d(TAG, "messageToID");
			}
			finish();
		}

		if (AppConstants.DEBUG_LOGGING) {
			Log.d(TAG, "otherPlayerId: " + otherPlayerId);
		}

		setupViews();

		chatDatabase = new ChatMessageRepository(getApplicationContext());

		nicknameView.setText(otherNickname);

		// Draws stored messages before polling begins in onResume.
		loadMessages();
		refreshMessages();

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Stops polling first so no new tick posts work while the views are being released.
		if (pollTask != null) {
			pollTask.cancel();
			pollTask = null;
		}

		if (pollTimer != null) {
			pollTimer.cancel();
			pollTimer.purge();
			pollTimer = null;
		}

		chatDatabase = null;

		if (backButton != null) {
			backButton.reset();
		}

		// Both caches come from getInstance, so clearing them here empties them for any other code
		// that uses them.
		BitmapCache.getInstance().clear();
		DrawableCache.getInstance().clear();

		AppUtils.unbindDrawables(relativeLayout);

		backButton = null;
		nicknameView = null;
		inputText = null;
		clearButton = null;
		sendButton = null;
		// Nulling handler and chatList below is what makes late server callbacks return without
		// touching views.
		if (scrollView != null) {
			scrollView.removeAllViews();
		}
		scrollView = null;
		if (chatList != null) {
			chatList.removeAllViews();
		}
		chatList = null;
		if (messages != null) {
			messages.clear();
		}
		messages = null;
		relativeLayout = null;
		handler = null;
		pollTimer = null;
		pollTask = null;
		avatarLoadListener = null;

		imageLoader = null;
	}

	private void loadMessages() {

		// Appends the non-null stored messages without drawing them; refreshMessages draws them.
		// Each call appends again, so a second call would duplicate entries.
		ArrayList<ChatMessage> existingChatMessages = chatDatabase
				.getChatMessages(otherEmail);
		if (!existingChatMessages.isEmpty()) {
			Iterator<ChatMessage> chatMessages = existingChatMessages.iterator();
			while (chatMessages.hasNext()) {
				ChatMessage chatMessage = chatMessages.next();
				if (chatMessage != null) {
					messages.add(chatMessage);
				}
			}
		}

	}

	@Override
	public void onPause() {
		super.onPause();

		paused = true;

		// Cancels polling entirely. onResume builds a new Timer because a cancelled
		// java.util.Timer cannot be scheduled again.
		if (pollTask != null) {
			pollTask.cancel();
			pollTask = null;
		}

		if (pollTimer != null) {
			pollTimer.cancel();
			pollTimer.purge();
			pollTimer = null;
		}
	}

	@Override
	public void onResume() {
		super.onResume();

		paused = false;

		startPolling();
	}

	private void startPolling() {

		// Timer ticks run on the timer's own thread, so each tick posts to uiHandler. That handler
		// is created here, on the thread that called onResume, and checkChatEnabled runs there.
		pollTimer = new Timer();

		final Handler uiHandler = new Handler();

		pollTask = new TimerTask() {
			@Override
			public void run() {
				uiHandler.post(new Runnable() {
					public void run() {
						if (paused) {
							return;
						}

						checkChatEnabled();
					}
				});
			}
		};

		// Checks every 10 seconds whether chat is allowed and fetches new messages.
		pollTimer.scheduleAtFixedRate(pollTask, 0L, 10000L);
	}

	/**
	 * The server's reply text reaches onReply and onFailure does nothing. "0" means the opponent
	 * has not enabled chat; any other reply enables input and fetches messages.
	 */
	private void checkChatEnabled() {

		// Passes the "allow_http" preference, which is false by default.
		ServerRequests.setChatEnabled(ChatActivity.this, otherPlayerId, otherEmail,
			PreferenceManager.getDefaultSharedPreferences(getApplicationContext())
				.getBoolean("allow_http", false), new ResponseCallback() {

					@Override
					public void onFailure(ServerError error) {
					}

					@Override
					public void onReply(final String response) {

						final Handler h = handler;
						if (h == null) {
							return;
						}
						h.post(new Runnable() {
							@Override
							public void run() {
								if (chatList == null) {
									return;
								}

								// A "0" reply disables input and stops polling. No further checks
								// happen until the next onResume restarts the timer.
								if (response.equals("0")) {
									sendButton.setEnabled(false);
									inputText.setEnabled(false);

									if (pollTask != null) {
										pollTask.cancel();
										pollTask = null;
									}
									if (pollTimer != null) {
										pollTimer.cancel();
										pollTimer.purge();
										pollTimer = null;
									}

									AppUtils.showMessageDialog(ChatActivity.this,
										getString(R.string.chat_is_disabled),
										getString(R.string.your_opponent_has_not_enable_chat));

									return;
								}

								// Set on every reply other than "0", replacing the previous
								// listener. It sends on an IME_NULL key-down and returns true for
								// every editor action.
								inputText
									.setOnEditorActionListener(new OnEditorActionListener() {

										@Override
										public boolean onEditorAction(TextView v, int actionId,
												KeyEvent event) {
											if (actionId == EditorInfo.IME_NULL
													&& event.getAction() == KeyEvent.ACTION_DOWN) {
												sendMessage();
											}
											return true;
										}
									});

								sendButton.setEnabled(true);
								inputText.setEnabled(true);

								// Every successful poll, that is every 10 seconds while chat is
								// enabled, also fetches messages.
								loadMessagesFromServer();
							}

						});
					}
				});

	}

	@Override
	public void onStart() {
		super.onStart();

		// Skips the login check when onCreate has already asked to finish.
		if (ChatActivity.this.isFinishing()) {
			return;
		}

		ensureLoggedIn();
	}

	private class SendClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			sendMessage();
		}
	}

	private void sendMessage() {

		// Checks run in order: empty text is ignored silently, forbidden characters show a dialog,
		// and more than 160 characters shows a toast. Otherwise the text is sent and the keyboard
		// is hidden.
		if (inputText.getText().toString().equals("")) {
			return;
		}

		String text = inputText.getText().toString();

		// Rejects text containing any character from this fixed set.
		if (text.contains("\\") || text.contains("\u201a")
				|| text.contains("|")
				|| text.contains("\u00a3") || text.contains("\u00c2")
				|| text.contains("\u00e2") || text.contains("\u00ac")
				|| text.contains("\u00a8")) {
			AppUtils.showMessageDialog(
				ChatActivity.this,
				getString(R.string.illegal_message),
				getString(R.string.your_chat_message_not_legal));
			return;
		}

		// Example: 161 characters shows the toast with 160 and keeps the text for editing.
		if (inputText.length() > MAX_MESSAGE_LENGTH) {
			AppUtils.showToast(getApplicationContext(), String.format(
				getString(R.string.too_many_characters), MAX_MESSAGE_LENGTH));
			return;
		}

		sendMessageToServer(text);

		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(inputText.getWindowToken(), 0);

	}

	/**
	 * The server reply arrives through onReply; only then is the message stored and shown.
	 */
	private void sendMessageToServer(final String text) {

		// The sender is this player's email; the recipient is the other player's id and email.
		String fromID = myEmail;
		String toRegID = otherPlayerId;
		String toName = otherEmail;
		String message = text;

		ServerRequests.sendMessage(ChatActivity.this,
			fromID,
			toRegID,
			toName, message, new ResponseCallback() {

				@Override
				public void onFailure(ServerError error) {
				}

				@Override
				public void onReply(final String response) {

					final Handler h = handler;
					if (h == null) {
						return;
					}
					h.post(new Runnable() {

						@Override
						public void run() {
							if (chatList == null) {
								return;
							}

							// The reply text is not examined. Any reply counts as success, and
							// onFailure does nothing.
							AppUtils.showToast(getApplicationContext(), getString(R.string.message_sent));

							// The local record uses the current local time, not a server time. It
							// is built as a record string and parsed back so it has the same form
							// as fetched messages.
							String record = ChatMessageFactory.buildRecord(
									myEmail,
									myNickname,
									otherEmail,
									otherNickname,
									DateUtils.nowDateTimeString(),
									text);

							ChatMessage chatMessage = ChatMessageFactory.parse(record);

							invokeSaveMessage(ChatActivity.this, chatMessage);

							messages.add(chatMessage);

							chatList.removeAllViews();
							// Rebuilds all rows, so the new message takes its sorted place.
							invokeRefreshMessages(ChatActivity.this);

							// Cleared only after the reply, so the text stays in the box if the
							// request fails.
							inputText.setText("");

						}
					});

				}
			});

	}

	private void saveMessage(ChatMessage chatMessage) {
		// Sent and received messages are stored under the other player's email, so one key holds
		// the whole conversation.
		chatDatabase.insertChatMessage(otherEmail, chatMessage);
	}

	private void addMessageView(ChatMessage chatMessage) {

		// Messages whose sender is otherEmail get the left layout; any other sender, including
		// this player, gets the right layout.
		if (chatMessage.getSenderEmail().equals(otherEmail)) {
			View view = createOtherMessageView(chatMessage);
			chatList.addView(view);
		} else {
			View view = createOwnMessageView(chatMessage);
			chatList.addView(view);
		}

		chatList.requestFocus();
	}

	private void refreshMessages() {

		// An empty list returns without clearing the views. This is why the clear dialog removes
		// the views itself.
		if (messages.isEmpty()) {
			return;
		}

		chatList.removeAllViews();

		if (AppConstants.DEBUG_LOGGING) {
			Log.d(TAG, "sortAndPopulateChatList");

		}

		// Sorts and redraws the full history on every call, so the work grows with the
		// conversation.
		Collections.sort(messages, new ChatMessageComparator());

		for (int i = 0; i < messages.size(); i++) {
			if (AppConstants.DEBUG_LOGGING) {
				Log.d(TAG, ""
					+ messages.get(i).getMessageText());
				Log.d(TAG, ""
					+ messages.get(i));
			}

			addMessageView(messages.get(i));
		}

		// Scroll to the bottom once the newly added views have been laid out.
		scrollView.post(new Runnable() {
			@Override
			public void run() {
				if (scrollView != null) {
					scrollView.fullScroll(ScrollView.FOCUS_DOWN);
				}
			}
		});

	}

	private View createOwnMessageView(ChatMessage chatMessage) {

		// Avatar size is 45*density px, for example 135 px at density 3.0. The row is tagged with
		// myEmail so AvatarLoadListener can find it.
		View view = layoutInflater.inflate(R.layout.chat_message_right, null);

		TextView timestamp = view.findViewById(R.id.timestamp);
		timestamp.setText(String.format(getString(R.string.your_nick_and_date),
			DateUtils.toLocalMinuteString(chatMessage.getTimestamp())));

		ImageView myImage = view.findViewById(R.id.playerimage);

		String key = AppUtils.toCacheKey(myEmail);
		// Looks up this player's picture by cache key and falls back to the bundled "user"
		// drawable.
		Bitmap myPicture = imageLoader.getProfilePicture(key);
		if (myPicture != null) {
			myImage.setImageBitmap(myPicture);
		} else {
			Drawable userDrawable = DrawableCache.getInstance().loadDrawable(
				ChatActivity.this,
				"user");
			myImage.setImageDrawable(userDrawable);
		}

		ViewGroup.LayoutParams lp = myImage.getLayoutParams();
		lp.height = (int) (45 * displayMetrics.density);
		lp.width = (int) (45 * displayMetrics.density);
		myImage.setLayoutParams(lp);

		myImage.requestFocus();

		TextView message = view.findViewById(R.id.message);
		message.setSingleLine(false);
		message.setText(chatMessage.getMessageText());
		message.requestFocus();
		view.setTag(myEmail);

		return view;
	}

	private View createOtherMessageView(ChatMessage chatMessage) {

		// Like createOwnMessageView, but the timestamp text also includes otherNickname, and the
		// row is tagged with otherEmail.
		View view = layoutInflater.inflate(R.layout.chat_message_left, null);

		TextView timestamp = view.findViewById(R.id.timestamp);
		timestamp.setText(String.format(getString(R.string.other_nick_and_date),
			otherNickname,
			DateUtils.toLocalMinuteString(chatMessage.getTimestamp())));

		ImageView otherImage = view.findViewById(R.id.playerimage);
		String key = AppUtils.toCacheKey(otherEmail);
		Bitmap otherPicture = imageLoader.getProfilePicture(key);
		if (otherPicture != null) {
			otherImage.setImageBitmap(otherPicture);
		} else {
			Drawable userDrawable = DrawableCache.getInstance().loadDrawable(
				ChatActivity.this,
				"user");
			otherImage.setImageDrawable(userDrawable);
		}

		ViewGroup.LayoutParams lp = otherImage.getLayoutParams();
		lp.height = (int) (45 * displayMetrics.density);
		lp.width = (int) (45 * displayMetrics.density);
		otherImage.setLayoutParams(lp);

		otherImage.requestFocus();

		TextView message = view.findViewById(R.id.message);
		message.setSingleLine(false);
		message.setText(chatMessage.getMessageText());
		message.requestFocus();
		view.setTag(otherEmail);

		return view;
	}

	private void clearConversation() {
		// Clears only local storage. The in-memory list and the views are cleared by the caller.
		chatDatabase.deleteChatMessages(otherEmail);
	}

	/**
	 * Fetches this conversation; the reply text arrives through onReply.
	 */
	private void loadMessagesFromServer() {

		// Sends this screen's four ids to the server. The reply holds one record per line.
		ServerRequests.loadMessages(ChatActivity.this,
			otherPlayerId,
			otherEmail,
			myId,
			myEmail, new ResponseCallback() {

				@Override
				public void onFailure(ServerError error) {
				}

				@Override
				public void onReply(final String response) {

					final Handler h = handler;
					if (h == null) {
						return;
					}
					h.post(new Runnable() {
						@Override
						public void run() {
							if (chatList == null) {
								return;
							}

							CountStore countStore = CountStore.getInstance();
							// The unread count for this contact is reset to 0 on every reply, even
							// one that holds no messages.
							countStore.setCount(otherEmail, 0);

							// Each line is parsed separately, and lines that parse to null are
							// skipped. Example: three lines where one parses to null saves two
							// messages and plays the sound once.
							String[] parts = response.split("\\n");
							boolean received = false;
							for (int i = 0; i < parts.length; i++) {
								ChatMessage chatMessage = ChatMessageFactory.parse(parts[i]);
								if (chatMessage == null) {
									continue;
								}
								if (AppConstants.DEBUG_LOGGING) {
									Log.d(TAG, "chatMessage: "
										+ chatMessage.getMessageText());
								}

								invokeSaveMessage(ChatActivity.this, chatMessage);

								messages.add(chatMessage);
								received = true;
							}

							// Runs even when nothing arrived; refreshMessages returns early if the
							// list is empty.
							invokeRefreshMessages(ChatActivity.this);

							if (received) {
								invokePlaySound(ChatActivity.this);
							}

						}
					});
				}
			});
	}

	/**
	 * Static accessors for private state and methods. Several of the invoke* forms are called by
	 * this class's own callbacks.
	 */
	static EditText getInputText(ChatActivity instance) {
		return instance.inputText;
	}

	static LinearLayout getChatList(ChatActivity instance) {
		return instance.chatList;
	}

	static ArrayList getMessages(ChatActivity instance) {
		return instance.messages;
	}

	static TimerTask getPollTask(ChatActivity instance) {
		return instance.pollTask;
	}

	static void setPollTask(ChatActivity instance, TimerTask value) {
		instance.pollTask = value;
	}

	static Timer getPollTimer(ChatActivity instance) {
		return instance.pollTimer;
	}

	static void setPollTimer(ChatActivity instance, Timer value) {
		instance.pollTimer = value;
	}

	static ScrollView getScrollView(ChatActivity instance) {
		return instance.scrollView;
	}

	static Button getSendButton(ChatActivity instance) {
		return instance.sendButton;
	}

	static String getMyEmail(ChatActivity instance) {
		return instance.myEmail;
	}

	static String getMyNickname(ChatActivity instance) {
		return instance.myNickname;
	}

	static String getOtherEmail(ChatActivity instance) {
		return instance.otherEmail;
	}

	static String getOtherNickname(ChatActivity instance) {
		return instance.otherNickname;
	}

	static Handler getHandler(ChatActivity instance) {
		return instance.handler;
	}

	static boolean isPaused(ChatActivity instance) {
		return instance.paused;
	}

	static void invokeSendMessage(ChatActivity instance) {
		instance.sendMessage();
	}

	static void invokeRefreshMessages(ChatActivity instance) {
		instance.refreshMessages();
	}

	static void invokeCheckChatEnabled(ChatActivity instance) {
		instance.checkChatEnabled();
	}

	static void invokeSaveMessage(ChatActivity instance, ChatMessage chatMessage) {
		instance.saveMessage(chatMessage);
	}

	static void invokePlaySound(ChatActivity instance) {
		instance.playSound();
	}

	static void invokeLoadMessagesFromServer(ChatActivity instance) {
		instance.loadMessagesFromServer();
	}

	static void invokeClearConversation(ChatActivity instance) {
		instance.clearConversation();
	}

	/**
	 * Plays a sound only when the "sound" preference is true, which is false by default. Each call
	 * creates its own MediaPlayer.
	 */
	private void playSound() {

		SharedPreferences preferences = PreferenceManager
				.getDefaultSharedPreferences(getApplicationContext());
		boolean soundOn = preferences.getBoolean("sound", false);
		if (soundOn) {
			try {
				final MediaPlayer thePlayer = MediaPlayer
						.create(ChatActivity.this, R.raw.elevator);
				// MediaPlayer.create returns null when it cannot prepare the resource, so nothing
				// plays in that case.
				if (thePlayer != null) {
					thePlayer
							.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
								@Override
								public void onCompletion(MediaPlayer mp) {
									// Releases the player when playback finishes. Any exception
									// during setup is caught and only logged.
									mp.stop();
									mp.reset();
									mp.release();
								}
							});
					thePlayer.start();
				}
			} catch (Exception e) {
				if (AppConstants.DEBUG_LOGGING) {
					e.printStackTrace();
				}
			}
		}
	}
}

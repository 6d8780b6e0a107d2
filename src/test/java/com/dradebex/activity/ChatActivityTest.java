/*
 * Checks the chat screen against StandInServer. Each test starts the server, adds two users with
 * chat enabled for Ann only, and opens a chat through openChat, which logs a user in and sends the
 * screen's action intent. Messages go through send, which first waits for the send button to be
 * enabled. Results are read from the rendered chat list, dialogs, toasts and the server's stored
 * messages. Screens are closed after each test because they poll on timers, and the server is
 * stopped once after the class.
 */
package com.dradebex.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dradebex.CountStore;
import com.dradebex.R;
import com.dradebex.Steps;
import com.dradebex.standin.ChatEndpoints;
import com.dradebex.standin.StandInServer;
import com.dradebex.standin.StandInState;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ChatActivityTest {

    private StandInServer server;
    private StandInState.User ann;
    private StandInState.User bob;

    @Before
    public void setUp() throws Exception {
        server = StandInServer.start();
        ann = server.state().addUser("ann@example.com", "Ann", "secret1");
        bob = server.state().addUser("bob@example.com", "Bob", "secret2");
        // Bob's chat stays off unless a test turns it on, and chatTurnedOffShowsInputDisabled
        // relies on that.
        ann.extra.put(ChatEndpoints.CHAT_ENABLED, true);
    }

    /** Screens poll on timers until paused. */
    @After
    public void closeScreens() {
        Steps.closeScreens();
    }

    @AfterClass
    public static void stopServer() {
        StandInServer.stop();
    }

    @Test
    public void messageSentByOneUserShowsInTheOthersChat() {
        // Ann's screen reads Bob's flag. chatTurnedOffShowsInputDisabled shows that without it her
        // chat opens disabled and starts no poll timer, so the message would not appear.
        bob.extra.put(ChatEndpoints.CHAT_ENABLED, true);
        ActivityController<ChatActivity> bobsChat = openChat(bob, "secret2", ann);
        ChatActivity chat = bobsChat.get();
        send(chat, "Hello Ann");
        Steps.await(() -> chatList(chat).getChildCount() == 1);
        // Bob's screen is torn down so that only Ann's screen polls from here on.
        bobsChat.pause().stop().destroy();

        // Bob starts with an unread count of one, and opening Ann's chat must reset it to zero.
        CountStore.getInstance().setCount(bob.email, 1);
        ChatActivity annsChat = openChat(ann, "secret1", bob).get();
        Steps.await(() -> chatList(annsChat).getChildCount() == 1);
        View row = chatList(annsChat).getChildAt(0);
        assertEquals(bob.email, row.getTag());
        assertEquals("Hello Ann", ((TextView) row.findViewById(R.id.message)).getText().toString());
        assertEquals(0, CountStore.getInstance().getCount(bob.email));
    }

    @Test
    public void refusedCharacterOrTooLongMessageIsNotSent() {
        ChatActivity chat = openChat(bob, "secret2", ann).get();
        // A pipe is refused at once with a dialog.
        send(chat, "fish | chips");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(chat.getString(R.string.your_chat_message_not_legal),
                shadowOf(dialog).getMessage().toString());

        // Builds 161 copies of 'a', one over the 160 limit that the toast reports.
        send(chat, new String(new char[161]).replace('\0', 'a'));
        assertEquals(String.format(chat.getString(R.string.too_many_characters), 160),
                ShadowToast.getTextOfLatestToast());

        // Idling lets any stray request run before the check that the server stored nothing.
        Steps.idle();
        assertTrue(ChatEndpoints.messages(server.state(), ann.id, bob.id).isEmpty());
        assertEquals(0, chatList(chat).getChildCount());
    }

    @Test
    public void chatTurnedOffShowsInputDisabled() {
        ChatActivity chat = openChat(ann, "secret1", bob).get();
        Steps.await(() -> chat.getString(R.string.your_opponent_has_not_enable_chat).equals(Steps.latestMessage()));
        assertFalse(chat.findViewById(R.id.chatInputText).isEnabled());
        assertFalse(chat.findViewById(R.id.send).isEnabled());
        // A chat turned off starts no poll timer.
        assertNull(ChatActivity.getPollTimer(chat));
    }

    @Test
    public void chatLeftBeforeTheSentMessageIsAnsweredDoesNotCrash() {
        ActivityController<ChatActivity> controller = openChat(bob, "secret2", ann);
        send(controller.get(), "Hello Ann");
        // This is the dialog shown while the send is in flight. The screen is destroyed before the
        // reply arrives.
        Dialog sending = ShadowDialog.getLatestDialog();
        controller.pause().stop().destroy();
        Steps.await(() -> !sending.isShowing());
        // The message is still stored exactly once, even though its screen is gone.
        assertEquals(1, ChatEndpoints.messages(server.state(), ann.id, bob.id).size());
    }

    private ActivityController<ChatActivity> openChat(StandInState.User me, String password, StandInState.User other) {
        server.logIn(RuntimeEnvironment.getApplication(), me, password);
        // The user ids travel as strings and the game id as an int.
        Intent intent = new Intent("com.dradebex.activity.CHAT")
                .putExtra("gameID", 1)
                .putExtra("messageFromID", String.valueOf(me.id))
                .putExtra("messageToID", String.valueOf(other.id))
                .putExtra("messageToEmail", other.email)
                .putExtra("messageToNickname", other.nickname);
        return Steps.start(ChatActivity.class, intent);
    }

    private void send(ChatActivity chat, String text) {
        // Waits until the screen has enabled sending, so send must not be used on a chat that
        // stays disabled.
        Steps.await(() -> chat.findViewById(R.id.send).isEnabled());
        ((TextView) chat.findViewById(R.id.chatInputText)).setText(text);
        chat.findViewById(R.id.send).performClick();
    }

    private static LinearLayout chatList(ChatActivity chat) {
        return chat.findViewById(R.id.chatList);
    }
}

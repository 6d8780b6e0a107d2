/*
 * Builds each client request to the game server as a form POST, with one public method per server
 * script, and hands it to the posting helpers inherited from BaseRequest. Nearly every method
 * follows the same path. It sizes a parameter list and creates a PayloadCodec. When encryption is
 * on, it sends the codec's padding as "edpv" and passes identifying strings through the codec's
 * encode. Passwords are always sent as an MD5 hex digest. The same codec's left and right pads
 * then go with the request to postForString, postForBitmap or postMultipart, so the reply is read
 * with the pads that belong to the edpv value sent. Callers reach all of this through the single
 * instance returned by getInstance.
 */
package com.dradebex.server;

import android.graphics.Bitmap;
import android.util.Log;

import com.dradebex.AppConstants;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.ByteArrayBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.SingleClientConnManager;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;

/**
 * Final, with only a private constructor, so getInstance is the only way to get an instance.
 * Methods here only assemble parameters; sending, status handling and reply reading go through
 * inherited helpers such as postForString, createPost and executePost. The exception is
 * setAccountPicture, which builds its own HTTP client.
 */
public final class ServerApi extends BaseRequest {
    /**
     * Log tag for debug output. Only setAccountPicture uses it, and only when
     * AppConstants.DEBUG_LOGGING is true.
     */
    private static final String logTag = "e";

    /**
     * Null until the first getInstance call, then holds the one shared ServerApi for the rest of
     * the process.
     */
    private static ServerApi instance;

    /**
     * Created once per ServerApi, so through the singleton there is one factory for the whole
     * process. In this class it is used only in setAccountPicture, where it is registered for the
     * HTTPS scheme on port 443.
     */
    private final PinnedSocketFactory sslSocketFactory = new PinnedSocketFactory();

    /**
     * Private so that no code outside this class can create a second instance alongside the one
     * from getInstance.
     */
    private ServerApi() {
    }

    /**
     * Lazily creates the instance and tests for null twice. The outer test lets later calls return
     * without taking the lock. The inner test, made while holding the class lock, means two
     * threads that both saw null outside still create only one ServerApi between them.
     */
    public static ServerApi getInstance() {
        if (instance == null) {
            synchronized (ServerApi.class) {
                if (instance == null) {
                    instance = new ServerApi();
                }
            }
        }
        return instance;
    }

    /**
     * Sends the guest account's current credentials together with the new ones in one call to
     * ConvertGuestUser.php. When encrypting, both email values are encoded. Both passwords are MD5
     * hex digests in either mode, so neither password is sent as typed. The six base slots match
     * the six entries added after the optional edpv entry.
     */
    public String convertGuestUser(String email, String password, String newEmail, String newPassword, boolean encrypt) throws ServerError {
        final List<NameValuePair> params = createParamList(6, encrypt);
        final PayloadCodec codec = new PayloadCodec();
        // The codec is created even when encrypt is false, because its pads are still passed to
        // postForString below. In that branch nothing the codec produced is actually sent.
        if (encrypt) {
            params.add(new BasicNameValuePair("edpv", codec.formatPadding()));
            params.add(new BasicNameValuePair("email", codec.encode(email)));
            params.add(new BasicNameValuePair("newEmail", codec.encode(newEmail)));
        } else {
            params.add(new BasicNameValuePair("email", email));
            params.add(new BasicNameValuePair("newEmail", newEmail));
        }
        // Hashing happens outside the encrypt branch, so the password field has the same form
        // whether or not the rest of the payload is encoded.
        params.add(new BasicNameValuePair("password", PayloadCodec.md5Hex(password)));
        params.add(new BasicNameValuePair("newPassword", PayloadCodec.md5Hex(newPassword)));
        params.add(new BasicNameValuePair("deviceType", "2"));
        params.add(new BasicNameValuePair("utf8", "1"));
        // requestFlag is always false for this call. The pads come from the same codec that
        // produced the edpv value above, which keeps the request's padding and the reply decoding
        // paired.
        return postForString("ConvertGuestUser.php", params, false, encrypt, codec.getLeftPad(), codec.getRightPad());
    }

    /**
     * Posts one move of a two-player game to MakeMaxiDraw.php using short numbered keys. p1 is the
     * game id, p2 the current player, p3/p5 the nicknames (encoded when encrypting), p4/p6 the
     * player ids and p7 the game score; the move itself goes in p8/p9. Here p7 carries the score
     * and the move starts at p8, whereas makeDraw puts the move at p7/p8, so keys cannot be copied
     * between draw methods.
     */
    public String makeMaxiDraw(String email, String password, int gameId, int currentPlayer, String player1Nickname, int player1Id, String player2Nickname, int player2Id, String drawData, String drawExtra, int gameScore, boolean encrypt) throws ServerError {
        final List<NameValuePair> params = createParamList(12, encrypt);
        final PayloadCodec codec = new PayloadCodec();
        if (encrypt) {
            params.add(new BasicNameValuePair("edpv", codec.formatPadding()));
            params.add(new BasicNameValuePair("email", codec.encode(email)));
            params.add(new BasicNameValuePair("p3", codec.encode(player1Nickname)));
            params.add(new BasicNameValuePair("p5", codec.encode(player2Nickname)));
        } else {
            params.add(new BasicNameValuePair("email", email));
            params.add(new BasicNameValuePair("p3", player1Nickname));
            params.add(new BasicNameValuePair("p5", player2Nickname));
        }
        params.add(new BasicNameValuePair("password", PayloadCodec.md5Hex(password)));
        params.add(new BasicNameValuePair("p1", String.valueOf(gameId)));
        params.add(new BasicNameValuePair("p2", String.valueOf(currentPlayer)));
        params.add(new BasicNameValuePair("p4", String.valueOf(player1Id)));
        params.add(new BasicNameValuePair("p6", String.valueOf(player2Id)));
        // A second codec always encodes the move, whatever encrypt says. Its padding goes in p8,
        // and p9 holds drawData and drawExtra joined by formatPair and then encoded. This codec's
        // pads are never passed on; only the first codec's pads are used to read the reply.
        final PayloadCodec codec2 = new PayloadCodec();
        params.add(new BasicNameValuePair("p8", codec2.formatPadding()));
        params.add(new BasicNameValuePair("p9", codec2.encode(codec2.formatPair(drawData, drawExtra))));
        params.add(new BasicNameValuePair("p7", String.valueOf(gameScore)));
        params.add(new BasicNameValuePair("utf8", "1"));
        return postForString("MakeMaxiDraw.php", params, false, encrypt, codec.getLeftPad(), codec.getRightPad());
    }

    /**
     * Smallest request shape in the class: only the email (encoded when encrypting) and the utf8
     * entry, which is why two base slots are enough. No password or deviceType is sent.
     */
    public String disableNewGameIndicator(String email, boolean encrypt) throws ServerError {
        final List<NameValuePair> params = createParamList(2, encrypt);
        final PayloadCodec codec = new PayloadCodec();
        if (encrypt) {
            params.add(new BasicNameValuePair("edpv", codec.formatPadding()));
            params.add(new BasicNameValuePair("email", codec.encode(email)));
        } else {
            params.add(new BasicNameValuePair("email", email));
        }
        params.add(new BasicNameValuePair("utf8", "1"));
        return postForString("AndroidDisableNewGameIndicator.php", params, false, encrypt, codec.getLeftPad(), codec.getRightPad());
    }

    /**
     * Same p1 to p6 layout as makeDraw, but the move is built with formatTriple, so drawValue is
     * folded into the encoded p8 rather than sent as a field of its own. For example, a call with
     * drawValue 12 places no "12" anywhere in the plain form fields.
     */
    public String makeYahtzeeDraw(String email, String password, int gameId, int currentPlayer, String player1Nickname, int player1Id, String player2Nickname, int player2Id, String drawData, String drawExtra, int drawValue, boolean encrypt) throws ServerError {
        final List<NameValuePair> params = createParamList(11, encrypt);
        final PayloadCodec codec = new PayloadCodec();
        if (encrypt) {
            params.add(new BasicNameValuePair("edpv", codec.formatPadding()));
            params.add(new BasicNameValuePair("email", codec.encode(email)));
            params.add(new BasicNameValuePair("p3", codec.encode(player1Nickname)));
            params.add(new BasicNameValuePair("p5", codec.encode(player2Nickname)));
        } else {
            params.add(new BasicNameValuePair("email", email));
            params.add(new BasicNameValuePair("p3", player1Nickname));
            params.add(new BasicNameValuePair("p5", player2Nickname));
        }
        params.add(new BasicNameValuePair("password", PayloadCodec.md5Hex(password)));
        params.add(new BasicNameValuePair("p1", String.valueOf(gameId)));
        params.add(new BasicNameValuePair("p2", String.valueOf(currentPlayer)));
        params.add(new BasicNameValuePair("p4", String.valueOf(player1Id)));
        params.add(new BasicNameValuePair("p6", String.valueOf(player2Id)));
        // The second codec's padding goes in p7 and its encoding of the triple in p8. Both are
        // always encoded, independent of the encrypt flag.
        final PayloadCodec codec2 = new PayloadCodec();
        params.add(new BasicNameValuePair("p7", codec2.formatPadding()));
        params.add(new BasicNameValuePair("p8", codec2.encode(codec2.formatTriple(drawData, drawExtra, drawValue))));
        params.add(new BasicNameValuePair("utf8", "1"));
        return postForString("MakeYahtzeeDraw.php", params, false, encrypt, codec.getLeftPad(), codec.getRightPad());
    }

    /**
     * Unlike the other form requests, this one builds an absolute HTTPS URL on port 443 itself and
     * calls createPost and executePost directly instead of giving postForString a script name.
     * Every failure it handles comes back as "-1": an encoding failure while building the form, a
     * reply that is exactly "-1", or a decode that returns null. A ServerError thrown by
     * executePost is not caught here.
     */
    public String fetchFrontEndServerIp(boolean encrypt) throws ServerError, IllegalArgumentException {
        final String defaultResult = "-1";
        final String url = "https://fe.game-server.example" + ":" + 443 + "/wbg-bin/yw/" + "AndroidFrontEndServerIP.php";
        // One base slot covers the single utf8 entry. No user identity is sent, so the call can be
        // made before anyone has logged in.
        final List<NameValuePair> params = createParamList(1, encrypt);
        final PayloadCodec codec = new PayloadCodec();
        if (encrypt) {
            params.add(new BasicNameValuePair("edpv", codec.formatPadding()));
        }
        params.add(new BasicNameValuePair("utf8", "1"));
        final HttpPost request = createPost(url);
        try {
            // Form values are URL-encoded as UTF-8. The constructor declares
            // UnsupportedEncodingException, which is mapped to "-1" before anything is sent.
            final UrlEncodedFormEntity entity = new UrlEncodedFormEntity(params, "UTF-8");
            request.setEntity(entity);
        } catch (final UnsupportedEncodingException e) {
            return defaultResult;
        }
        String response = executePost(request);
        // A literal "-1" reply is returned before decoding, so that sentinel is never passed
        // through PayloadCodec.decode, even with encrypt on.
        if (response.equals("-1")) {
            return defaultResult;
        }
        if (encrypt) {
            // Decoding uses the pads of the codec whose padding went out as edpv. With encrypt
            // false, the reply text is returned exactly as executePost gave it.
            response = PayloadCodec.decode(response, codec.getLeftPad(), codec.getRightPad());
        }
        // If decode returns null, the result falls back to "-1", so callers check a single
        // sentinel for every handled failure.
        return (response != null) ? response : defaultResult;
    }

    /**
     * Posts to UpdateUser.php, the script shared by several methods in this class. This request
     * differs from setOpenForRandomMaxiGame and setOpenForRandomYahtzeeGame only by its flag key
     * openForRandomGame=1. It needs the hashed password, unlike the read-only calls that send only
     * the email.
     */
    public String setOpenForRandomGame(String email, String password, boolean encrypt) throws ServerError {
        final List<NameValuePair> params = createParamList(5, encrypt);
        final PayloadCodec codec = new PayloadCodec();
        if (encrypt) {
            params.add(new BasicNameValuePair("edpv", codec.formatPadding()));
            params.add(new BasicNameValuePair("email", codec.encode(email)));
        } else {
            params.add(new BasicNameValuePair("email", email));
        }
        params.add(new BasicNameValuePair("password", PayloadCodec.md5Hex(password)));
        params.add(new BasicNameValuePair("openForRandomGame", "1"));
        params.add(new BasicNameValuePair("deviceType", "2"));
        params.add(new BasicNameValuePair("utf8", "1"));
        return postForString("UpdateUser.php", params, false, encrypt, codec.getLeftPad(), codec.getRightPad());
    }

    /**
     * Identifies the player by email only, with no password, and adds the fixed deviceType entry.
     * getGameConfigurationForGuest posts to the same GameConfiguration.php with no email at all.
     */
    public String getGameConfiguration(String email, boolean encrypt) throws ServerError {
        final List<NameValuePair> params = createParamList(3, encrypt);
        final PayloadCodec codec = new PayloadCodec();
        if (encrypt) {
            params.add(new BasicNameValuePair("edpv", codec.formatPadding()));
            params.add(new BasicNameValuePair("email", codec.encode(email)));
        } else {
            params.add(new BasicNameValuePair("email", email));
        }
        params.add(new BasicNameValuePair("deviceType", "2"));
        params.add(new BasicNameValuePair("utf8", "1"));
        return postForString("GameConfiguration.php", params, false, encrypt, codec.getLeftPad(), codec.getRightPad());
    }

    /**
     * Identical to setOpenForRandomGame except for the flag key openForRandomMaxiGame. The server
     * receives email, hashed password, flag, deviceType and utf8 in that order.
     */
    public String setOpenForRandomMaxiGame(String email, String password, boolean encrypt) throws ServerError {
        final List<NameValuePair> params = createParamList(5, encrypt);
        final PayloadCodec codec = new PayloadCodec();
        if (encrypt) {
            params.add(new BasicNameValuePair("edpv", codec.formatPadding()));
            params.add(new BasicNameValuePair("email", codec.encode(email)));
        } else {
            params.add(new BasicNameValuePair("email", email));
        }
        params.add(new BasicNameValuePair("password", PayloadCodec.md5Hex(password)));
        params.add(new BasicNameValuePair("openForRandomMaxiGame", "1"));
        params.add(new BasicNameValuePair("deviceType", "2"));
        params.add(new BasicNameValuePair("utf8", "1"));
        return postForString("UpdateUser.php", params, false, encrypt, codec.getLeftPad(), codec.getRightPad());
    }

    /**
     * Guest variant of getGameConfiguration. Only the optional edpv, deviceType and utf8 are sent,
     * so the reply cannot depend on any account.
     */
    public String getGameConfigurationForGuest(boolean encrypt) throws ServerError {
        final List<NameValuePair> params = createParamList(2, encrypt);
        final PayloadCodec codec = new PayloadCodec();
        if (encrypt) {
            params.add(new BasicNameValuePair("edpv", codec.formatPadding()));
        }
        params.add(new BasicNameValuePair("deviceType", "2"));
        params.add(new BasicNameValuePair("utf8", "1"));
        return postForString("GameConfiguration.php", params, false, encrypt, codec.getLeftPad(), codec.getRightPad());
    }

    /**
     * Third of the UpdateUser.php flag setters. Apart from the openForRandomYahtzeeGame key, it
     * sends the same entries as setOpenForRandomGame.
     */
    public String setOpenForRandomYahtzeeGame(String email, String password, boolean encrypt) throws ServerError {
        final List<NameValuePair> params = createParamList(3, encrypt);
        final PayloadCodec codec = new PayloadCodec();
        if (encrypt) {
            params.add(new BasicNameValuePair("edpv", codec.formatPadding()));
            params.add(new BasicNameValuePair("email", codec.encode(email)));
        } else {
            params.add(new BasicNameValuePair("email", email));
        }
        params.add(new BasicNameValuePair("password", PayloadCodec.md5Hex(password)));
        params.add(new BasicNameValuePair("openForRandomYahtzeeGame", "1"));
        params.add(new BasicNameValuePair("deviceType", "2"));
        params.add(new BasicNameValuePair("utf8", "1"));
        return postForString("UpdateUser.php", params, false, encrypt, codec.getLeftPad(), codec.getRightPad());
    }

    /**
     * Returns a Bitmap through postForBitmap, which takes no requestFlag argument. Unlike the
     * string-returning methods, it declares no ServerError, so callers need no catch for it. When
     * encrypt is true, the codec's pads are still passed for reading the reply.
     */
    public Bitmap getAccountPicture(String email, boolean encrypt) {
        final List<NameValuePair> params = createParamList(2, encrypt);
        final PayloadCodec codec = new PayloadCodec();
        if (encrypt) {
            params.add(new BasicNameValuePair("edpv", codec.formatPadding()));
            params.add(new BasicNameValuePair("email", codec.encode(email)));
        } else {
            params.add(new BasicNameValuePair("email", email));
        }
        params.add(new BasicNameValuePair("utf8", "1"));
        return postForBitmap("GetAccountPicture.php", params, encrypt, codec.getLeftPad(), codec.getRightPad());
    }

    /**
     * Only the email is encoded when encrypting; the reset code is sent exactly as passed in both
     * modes. requestPasswordReset posts the email alone to a different script,
     * RequestPasswordReset2.php.
     */
    public String resetPassword(String email, String resetCode, boolean encrypt) throws ServerError {
        final List<NameValuePair> params = createParamList(3, encrypt);
        final PayloadCodec codec = new PayloadCodec();
        if (encrypt) {
            params.add(new BasicNameValuePair("edpv", codec.formatPadding()));
            params.add(new BasicNameValuePair("email", codec.encode(email)));
        } else {
            params.add(new BasicNameValuePair("email", email));
        }
        params.add(new BasicNameValuePair("code", resetCode));
        params.add(new BasicNameValuePair("utf8", "1"));
        return postForString("PasswordReset.php", params, false, encrypt, codec.getLeftPad(), codec.getRightPad());
    }

    /**
     * Authenticated read: it sends the email and the MD5 of the password, which is why it has
     * three base slots rather than the two used by the email-only reads.
     */
    public String getActiveGamesCount(String email, String password, boolean encrypt) throws ServerError {
        final List<NameValuePair> params = createParamList(3, encrypt);
        final PayloadCodec codec = new PayloadCodec();
        if (encrypt) {
            params.add(new BasicNameValuePair("edpv", codec.formatPadding()));
            params.add(new BasicNameValuePair("email", codec.encode(email)));
        } else {
            params.add(new BasicNameValuePair("email", email));
        }
        params.add(new BasicNameValuePair("password", PayloadCodec.md5Hex(password)));
        params.add(new BasicNameValuePair("utf8", "1"));
        return postForString("GetAllActiveGamesCount.php", params, false, encrypt, codec.getLeftPad(), codec.getRightPad());
    }

    /**
     * Has no email argument. The country code is the only field encoded when encrypting;
     * deviceToken, appVersion, osVersion and deviceName are sent as given. The password is hashed
     * like every other password in this class, so the same hashing must be applied when the guest
     * later logs in or converts.
     */
    public String registerGuestUser(String password, String countryCode, String deviceToken, String appVersion, String osVersion, String deviceName, boolean encrypt) throws ServerError {
        final List<NameValuePair> params = createParamList(8, encrypt);
        final PayloadCodec codec = new PayloadCodec();
        if (encrypt) {
            params.add(new BasicNameValuePair("edpv", codec.formatPadding()));
            params.add(new BasicNameValuePair("countryCode", codec.encode(countryCode)));
        } else {
            params.add(new BasicNameValuePair("countryCode", countryCode));
        }
        params.add(new BasicNameValuePair("password", PayloadCodec.md5Hex(password)));
        params.add(new BasicNameValuePair("deviceToken", deviceToken));
        params.add(new BasicNameValuePair("appVersion", appVersion));
        params.add(new BasicNameValuePair("osVersion", osVersion));
        params.add(new BasicNameValuePair("deviceName", deviceName));
        params.add(new BasicNameValuePair("deviceType", "2"));
        params.add(new BasicNameValuePair("utf8", "1"));
        return postForString("RegGuestUser.php", params, false, encrypt, codec.getLeftPad(), codec.getRightPad());
    }

    /**
     * Email-only request. The email is encoded when encrypting, and no password is sent for this
     * lookup.
     */
    public String getBlockedUsers(String email, boolean encrypt) throws ServerError {
        final List<NameValuePair> params = createParamList(2, encrypt);
        final PayloadCodec codec = new PayloadCodec();
        if (encrypt) {
            params.add(new BasicNameValuePair("edpv", codec.formatPadding()));
            params.add(new BasicNameValuePair("email", codec.encode(email)));
        } else {
            params.add(new BasicNameValuePair("email", email));
        }
        params.add(new BasicNameValuePair("utf8", "1"));
        return postForString("GetBlockedUsers.php", params, false, encrypt, codec.getLeftPad(), codec.getRightPad());
    }

    /**
     * deviceType is added before the optional edpv entry here, so it is the first form field.
     * Everywhere else edpv comes first. Form order always follows the order of the add calls, so
     * moving a line changes the body the server receives. Ten base slots match the ten entries
     * after edpv.
     */
    public String registerUser(String email, String password, String nickname, String deviceToken, String appVersion, String osVersion, String deviceName, String countryCode, boolean encrypt) throws ServerError {
        final List<NameValuePair> params = createParamList(10, encrypt);
        params.add(new BasicNameValuePair("deviceType", "2"));
        final PayloadCodec codec = new PayloadCodec();
        if (encrypt) {
            params.add(new BasicNameValuePair("edpv", codec.formatPadding()));
            params.add(new BasicNameValuePair("email", codec.encode(email)));
            params.add(new BasicNameValuePair("nickname", codec.encode(nickname)));
            params.add(new BasicNameValuePair("countryCode", codec.encode(countryCode)));
        } else {
            params.add(new BasicNameValuePair("email", email));
            params.add(new BasicNameValuePair("nickname", nickname));
            params.add(new BasicNameValuePair("countryCode", countryCode));
        }
        params.add(new BasicNameValuePair("password", PayloadCodec.md5Hex(password)));
        params.add(new BasicNameValuePair("deviceToken", deviceToken));
        params.add(new BasicNameValuePair("appVersion", appVersion));
        params.add(new BasicNameValuePair("osVersion", osVersion));
        params.add(new BasicNameValuePair("deviceName", deviceName));
        params.add(new BasicNameValuePair("utf8", "1"));
        return postForString("RegUser.php", params, false, encrypt, codec.getLeftPad(), codec.getRightPad());
    }

    /**
     * Both the email and the country code are encoded when encrypting. requestFlag is passed
     * through to postForString unchanged; all the country and world score reads let the caller
     * choose it, while write operations always pass false.
     */
    public String getCountryMaxiScores(String email, String countryCode, boolean requestFlag, boolean encrypt) throws ServerError {
        final List<NameValuePair> params = createParamList(3, encrypt);
        final PayloadCodec codec = new PayloadCodec();
        if (encrypt) {
            params.add(new BasicNameValuePair("edpv", codec.formatPadding()));
            params.add(new BasicNameValuePair("email", codec.encode(email)));
            params.add(new BasicNameValuePair("countryCode", codec.encode(countryCode)));
        } else {
            params.add(new BasicNameValuePair("email", email));
            params.add(new BasicNameValuePair("countryCode", countryCode));
        }
        params.add(new BasicNameValuePair("utf8", "1"));
        return postForString("GetCountryMaxiScores.php", params, requestFlag, encrypt, codec.getLeftPad(), codec.getRightPad());
    }

    /**
     * Target invitation is sent as invitationID, unencoded in both modes. rejectMaxiInvitation and
     * rejectYahtzeeInvitation build exactly the same form and differ only in the script name.
     */
    public String rejectInvitation(String email, String password, String invitationID, boolean encrypt) throws ServerError {
        final List<NameValuePair> params = createParamList(4, encrypt);
        final PayloadCodec codec = new PayloadCodec();
        if (encrypt) {
            params.add(new BasicNameValuePair("edpv", codec.formatPadding()));
            params.add(new BasicNameValuePair("email", codec.encode(email)));
        } else {
            params.add(new BasicNameValuePair("email", email));
        }
        params.add(new BasicNameValuePair("password", PayloadCodec.md5Hex(password)));
        params.add(new BasicNameValuePair("invitationID", invitationID));
        params.add(new BasicNameValuePair("utf8", "1"));
        return postForString("RejectInvitation.php", params, false, encrypt, codec.getLeftPad(), codec.getRightPad());
    }

    /**
     * Form content matches getCountryRankings: email and country code, both encoded when
     * encrypting, plus utf8. Only the script name differs.
     */
    public String getCountryMonthRankings(String email, String countryCode, int limit, boolean requestFlag, boolean encrypt) throws ServerError {
        final List<NameValuePair> params = createParamList(3, encrypt);
        final PayloadCodec codec = new PayloadCodec();
        if (encrypt) {
            params.add(new BasicNameValuePair("edpv", codec.formatPadding()));
            params.add(new BasicNameValuePair("email", codec.encode(email)));
            params.add(new BasicNameValuePair("countryCode", codec.encode(countryCode)));
        } else {
            params.add(new BasicNameValuePair("email", email));
            params.add(new BasicNameValuePair("countryCode", countryCode));
        }
        params.add(new BasicNameValuePair("utf8", "1"));
        return postForString("GetCountryMonthRankings.php", params, requestFlag, encrypt, codec.getLeftPad(), codec.getRightPad());
    }

    /**
     * Same form as rejectInvitation, posted to RejectMaxiInvitation.php. The hashed password is
     * included, so a stale password makes every reject variant fail alike.
     */
    public String rejectMaxiInvitation(String email, String password, String invitationID, boolean encrypt) throws ServerError {
        final List<NameValuePair> params = createParamList(4, encrypt);
        final PayloadCodec codec = new PayloadCodec();
        if (encrypt) {
            params.add(new BasicNameValuePair("edpv", codec.formatPadding()));
            params.add(new BasicNameValuePair("email", codec.encode(email)));
        } else {
            params.add(new BasicNameValuePair("email", email));
        }
        params.add(new BasicNameValuePair("password", PayloadCodec.md5Hex(password)));
        params.add(new BasicNameValuePair("invitationID", invitationID));
        params.add(new BasicNameValuePair("utf8", "1"));
        return postForString("RejectMaxiInvitation.php", params, false, encrypt, codec.getLeftPad(), codec.getRightPad());
    }

    /**
     * Country month win-ratio read. It builds the same three-field form as the other country reads
     * and passes requestFlag through unchanged.
     */
    public String getCountryMonthWinRatio(String email, String countryCode, int limit, boolean requestFlag, boolean encrypt) throws ServerError {
        final List<NameValuePair> params = createParamList(3, encrypt);
        final PayloadCodec codec = new PayloadCodec();
        if (encrypt) {
            params.add(new BasicNameValuePair("edpv", codec.formatPadding()));
            params.add(new BasicNameValuePair("email", codec.encode(email)));
            params.add(new BasicNameValuePair("countryCode", codec.encode(countryCode)));
        } else {
            params.add(new BasicNameValuePair("email", email));
            params.add(new BasicNameValuePair("countryCode", countryCode));
        }
        params.add(new BasicNameValuePair("utf8", "1"));
        return postForString("GetCountryMonthWinRatio.php", params, requestFlag, encrypt, codec.getLeftPad(), codec.getRightPad());
    }

    /**
     * Yahtzee counterpart of rejectInvitation, with identical fields and the invitation id sent
     * unencoded.
     */
    public String rejectYahtzeeInvitation(String email, String password, String invitationID, boolean encrypt) throws ServerError {
        final List<NameValuePair> params = createParamList(4, encrypt);
        final PayloadCodec codec = new PayloadCodec();
        if (encrypt) {
            params.add(new BasicNameValuePair("edpv", codec.formatPadding()));
            params.add(new BasicNameValuePair("email", codec.encode(email)));
        } else {
            params.add(new BasicNameValuePair("email", email));
        }
        params.add(new BasicNameValuePair("password", PayloadCodec.md5Hex(password)));
        params.add(new BasicNameValuePair("invitationID", invitationID));
        params.add(new BasicNameValuePair("utf8", "1"));
        return postForString("RejectYahtzeeInvitation.php", params, false, encrypt, codec.getLeftPad(), codec.getRightPad());
    }

    /**
     * Country rankings read. The email and the country code share one codec, so both encoded
     * values match the single edpv padding sent with them.
     */
    public String getCountryRankings(String email, String countryCode, int limit, boolean requestFlag, boolean encrypt) throws ServerError {
        final List<NameValuePair> params = createParamList(3, encrypt);
        final PayloadCodec codec = new PayloadCodec();
        if (encrypt) {
            params.add(new BasicNameValuePair("edpv", codec.formatPadding()));
            params.add(new BasicNameValuePair("email", codec.encode(email)));
            params.add(new BasicNameValuePair("countryCode", codec.encode(countryCode)));
        } else {
            params.add(new BasicNameValuePair("email", email));
            params.add(new BasicNameValuePair("countryCode", countryCode));
        }
        params.add(new BasicNameValuePair("utf8", "1"));
        return postForString("GetCountryRankings.php", params, requestFlag, encrypt, codec.getLeftPad(), codec.getRightPad());
    }

    /**
     * Destructive call authenticated by email plus the MD5 password. Like all writes, it passes
     * requestFlag false.
     */
    public String removeAccount(String email, String password, boolean encrypt) throws ServerError {
        final List<NameValuePair> params = createParamList(3, encrypt);
        final PayloadCodec codec = new PayloadCodec();
        if (encrypt) {
            params.add(new BasicNameValuePair("edpv", codec.formatPadding()));
            params.add(new BasicNameValuePair("email", codec.encode(email)));
        } else {
            params.add(new BasicNameValuePair("email", email));
        }
        params.add(new BasicNameValuePair("password", PayloadCodec.md5Hex(password)));
        params.add(new BasicNameValuePair("utf8", "1"));
        return postForString("RemoveAccount.php", params, false, encrypt, codec.getLeftPad(), codec.getRightPad());
    }

    /**
     * Country score read. Its form has the same shape as getCountryRankings and
     * getCountryWinRatio, with only the script name changed.
     */
    public String getCountryScores(String email, String countryCode, int limit, boolean requestFlag, boolean encrypt) throws ServerError {
        final List<NameValuePair> params = createParamList(3, encrypt);
        final PayloadCodec codec = new PayloadCodec();
        if (encrypt) {
            params.add(new BasicNameValuePair("edpv", codec.formatPadding()));
            params.add(new BasicNameValuePair("email", codec.encode(email)));
            params.add(new BasicNameValuePair("countryCode", codec.encode(countryCode)));
        } else {
            params.add(new BasicNameValuePair("email", email));
            params.add(new BasicNameValuePair("countryCode", countryCode));
        }
        params.add(new BasicNameValuePair("utf8", "1"));
        return postForString("GetCountryScores.php", params, requestFlag, encrypt, codec.getLeftPad(), codec.getRightPad());
    }

    /**
     * Authenticated like removeAccount. It posts to RemoveAccountPicture.php, the counterpart of
     * the uploads made by uploadAccountPicture and setAccountPicture.
     */
    public String removeAccountPicture(String email, String password, boolean encrypt) throws ServerError {
        final List<NameValuePair> params = createParamList(3, encrypt);
        final PayloadCodec codec = new PayloadCodec();
        if (encrypt) {
            params.add(new BasicNameValuePair("edpv", codec.formatPadding()));
            params.add(new BasicNameValuePair("email", codec.encode(email)));
        } else {
            params.add(new BasicNameValuePair("email", email));
        }
        params.add(new BasicNameValuePair("password", PayloadCodec.md5Hex(password)));
        params.add(new BasicNameValuePair("utf8", "1"));
        return postForString("RemoveAccountPicture.php", params, false, encrypt, codec.getLeftPad(), codec.getRightPad());
    }

    /**
     * Country win-ratio read. The email and country code are encoded together when encrypting, and
     * requestFlag is forwarded.
     */
    public String getCountryWinRatio(String email, String countryCode, int limit, boolean requestFlag, boolean encrypt) throws ServerError {
        final List<NameValuePair> params = createParamList(3, encrypt);
        final PayloadCodec codec = new PayloadCodec();
        if (encrypt) {
            params.add(new BasicNameValuePair("edpv", codec.formatPadding()));
            params.add(new BasicNameValuePair("email", codec.encode(email)));
            params.add(new BasicNameValuePair("countryCode", codec.encode(countryCode)));
        } else {
            params.add(new BasicNameValuePair("email", email));
            params.add(new BasicNameValuePair("countryCode", countryCode));
        }
        params.add(new BasicNameValuePair("utf8", "1"));
        return postForString("GetCountryWinRatio.php", params, requestFlag, encrypt, codec.getLeftPad(), codec.getRightPad());
    }

    /**
     * The gameID string goes unencoded as passed. The Maxi and Yahtzee variants below differ only
     * by script name.
     */
    public String removeFinishedGame(String email, String password, String gameID, boolean encrypt) throws ServerError {
        final List<NameValuePair> params = createParamList(4, encrypt);
        final PayloadCodec codec = new PayloadCodec();
        if (encrypt) {
            params.add(new BasicNameValuePair("edpv", codec.formatPadding()));
            params.add(new BasicNameValuePair("email", codec.encode(email)));
        } else {
            params.add(new BasicNameValuePair("email", email));
        }
        params.add(new BasicNameValuePair("password", PayloadCodec.md5Hex(password)));
        params.add(new BasicNameValuePair("gameID", gameID));
        params.add(new BasicNameValuePair("utf8", "1"));
        return postForString("RemoveFinishedGame.php", params, false, encrypt, codec.getLeftPad(), codec.getRightPad());
    }

    /**
     * Yahtzee scores for a country. The form is the same as getCountryMaxiScores, sent to
     * GetCountryYahtzeeScores.php.
     */
    public String getCountryYahtzeeScores(String email, String countryCode, boolean requestFlag, boolean encrypt) throws ServerError {
        final List<NameValuePair> params = createParamList(3, encrypt);
        final PayloadCodec codec = new PayloadCodec();
        if (encrypt) {
            params.add(new BasicNameValuePair("edpv", codec.formatPadding()));
            params.add(new BasicNameValuePair("email", codec.encode(email)));
            params.add(new BasicNameValuePair("countryCode", codec.encode(countryCode)));
        } else {
            params.add(new BasicNameValuePair("email", email));
            params.add(new BasicNameValuePair("countryCode", countryCode));
        }
        params.add(new BasicNameValuePair("utf8", "1"));
        return postForString("GetCountryYahtzeeScores.php", params, requestFlag, encrypt, codec.getLeftPad(), codec.getRightPad());
    }

    /**
     * Same form as removeFinishedGame: email, hashed password and an unencoded gameID, posted to
     * RemoveFinishedMaxiGame.php.
     */
    public String removeFinishedMaxiGame(String email, String password, String gameID, boolean encrypt) throws ServerError {
        final List<NameValuePair> params = createParamList(4, encrypt);
        final PayloadCodec codec = new PayloadCodec();
        if (encrypt) {
            params.add(new BasicNameValuePair("edpv", codec.formatPadding()));
            params.add(new BasicNameValuePair("email", codec.encode(email)));
        } else {
            params.add(new BasicNameValuePair("email", email));
        }
        params.add(new BasicNameValuePair("password", PayloadCodec.md5Hex(password)));
        params.add(new BasicNameValuePair("gameID", gameID));
        params.add(new BasicNameValuePair("utf8", "1"));
        return postForString("RemoveFinishedMaxiGame.php", params, false, encrypt, codec.getLeftPad(), codec.getRightPad());
    }

    /**
     * Email-only friend read. Only the email and utf8 are sent after the optional edpv entry, and
     * requestFlag comes from the caller.
     */
    public String getFriendMonthRankings(String email, int limit, boolean requestFlag, boolean encrypt) throws ServerError {
        final List<NameValuePair> params = createParamList(2, encrypt);
        final PayloadCodec codec = new PayloadCodec();
        if (encrypt) {
            params.add(new BasicNameValuePair("edpv", codec.formatPadding()));
            params.add(new BasicNameValuePair("email", codec.encode(email)));
        } else {
            params.add(new BasicNameValuePair("email", email));
        }
        params.add(new BasicNameValuePair("utf8", "1"));
        return postForString("GetFriendMonthRankings.php", params, requestFlag, encrypt, codec.getLeftPad(), codec.getRightPad());
    }

    /**
     * Yahtzee counterpart of removeFinishedGame, with identical fields.
     */
    public String removeFinishedYahtzeeGame(String email, String password, String gameID, boolean encrypt) throws ServerError {
        final List<NameValuePair> params = createParamList(4, encrypt);
        final PayloadCodec codec = new PayloadCodec();
        if (encrypt) {
            params.add(new BasicNameValuePair("edpv", codec.formatPadding()));
            params.add(new BasicNameValuePair("email", codec.encode(email)));
        } else {
            params.add(new BasicNameValuePair("email", email));
        }
        params.add(new BasicNameValuePair("password", PayloadCodec.md5Hex(password)));
        params.add(new BasicNameValuePair("gameID", gameID));
        params.add(new BasicNameValuePair("utf8", "1"));
        return postForString("RemoveFinishedYahtzeeGame.php", params, false, encrypt, codec.getLeftPad(), codec.getRightPad());
    }

    /**
     * Friend month win-ratio read, built exactly like getFriendMonthRankings apart from the script
     * name.
     */
    public String getFriendMonthWinRatio(String email, int limit, boolean requestFlag, boolean encrypt) throws ServerError {
        final List<NameValuePair> params = createParamList(2, encrypt);
        final PayloadCodec codec = new PayloadCodec();
        if (encrypt) {
            params.add(new BasicNameValuePair("edpv", codec.formatPadding()));
            params.add(new BasicNameValuePair("email", codec.encode(email)));
        } else {
            params.add(new BasicNameValuePair("email", email));
        }
        params.add(new BasicNameValuePair("utf8", "1"));
        return postForString("GetFriendMonthWinRatio.php", params, requestFlag, encrypt, codec.getLeftPad(), codec.getRightPad());
    }

    /**
     * friendID is a String here and is sent unchanged. addFriend takes an int and converts it with
     * String.valueOf, so the same key can carry values built in two ways.
     */
    public String removeFriend(String email, String password, String friendID, boolean encrypt) throws ServerError {
        final List<NameValuePair> params = createParamList(4, encrypt);
        final PayloadCodec codec = new PayloadCodec();
        if (encrypt) {
            params.add(new BasicNameValuePair("edpv", codec.formatPadding()));
            params.add(new BasicNameValuePair("email", codec.encode(email)));
        } else {
            params.add(new BasicNameValuePair("email", email));
        }
        params.add(new BasicNameValuePair("password", PayloadCodec.md5Hex(password)));
        params.add(new BasicNameValuePair("friendID", friendID));
        params.add(new BasicNameValuePair("utf8", "1"));
        return postForString("RemoveFriend.php", params, false, encrypt, codec.getLeftPad(), codec.getRightPad());
    }

    /**
     * Sends limit as rowLimit in decimal text, for example 50 becomes "50". No range check is
     * made, so zero or a negative value is sent as is. The extra field is why three base slots are
     * reserved instead of two.
     */
    public String getFriendRankings(String email, int limit, boolean requestFlag, boolean encrypt) throws ServerError {
        final List<NameValuePair> params = createParamList(3, encrypt);
        final PayloadCodec codec = new PayloadCodec();
        if (encrypt) {
            params.add(new BasicNameValuePair("edpv", codec.formatPadding()));
            params.add(new BasicNameValuePair("email", codec.encode(email)));
        } else {
            params.add(new BasicNameValuePair("email", email));
        }
        params.add(new BasicNameValuePair("rowLimit", String.valueOf(limit)));
        params.add(new BasicNameValuePair("utf8", "1"));
        return postForString("GetFriendRankings.php", params, requestFlag, encrypt, codec.getLeftPad(), codec.getRightPad());
    }

    /**
     * Sends no user identity, only the optional edpv and utf8. requestFlag is forwarded to
     * postForString like the other reads.
     */
    public String getRequiredAppVersion(boolean requestFlag, boolean encrypt) throws ServerError {
        final List<NameValuePair> params = createParamList(1, encrypt);
        final PayloadCodec codec = new PayloadCodec();
        if (encrypt) {
            params.add(new BasicNameValuePair("edpv", codec.formatPadding()));
        }
        params.add(new BasicNameValuePair("utf8", "1"));
        return postForString("AndroidRequiredAppVersion.php", params, requestFlag, encrypt, codec.getLeftPad(), codec.getRightPad());
    }

    /**
     * Friend win-ratio read. Its form is identical to the other email-only friend reads.
     */
    public String getFriendWinRatio(String email, int limit, boolean requestFlag, boolean encrypt) throws ServerError {
        final List<NameValuePair> params = createParamList(2, encrypt);
        final PayloadCodec codec = new PayloadCodec();
        if (encrypt) {
            params.add(new BasicNameValuePair("edpv", codec.formatPadding()));
            params.add(new BasicNameValuePair("email", codec.encode(email)));
        } else {
            params.add(new BasicNameValuePair("email", email));
        }
        params.add(new BasicNameValuePair("utf8", "1"));
        return postForString("GetFriendWinRatio.php", params, requestFlag, encrypt, codec.getLeftPad(), codec.getRightPad());
    }

    /**
     * First step of the reset flow: posts only the email. The code the user later enters is sent
     * separately by resetPassword.
     */
    public String requestPasswordReset(String email, boolean encrypt) throws ServerError {
        final List<NameValuePair> params = createParamList(2, encrypt);
        final PayloadCodec codec = new PayloadCodec();
        if (encrypt) {
            params.add(new BasicNameValuePair("edpv", codec.formatPadding()));
            params.add(new BasicNameValuePair("email", codec.encode(email)));
        } else {
            params.add(new BasicNameValuePair("email", email));
        }
        params.add(new BasicNameValuePair("utf8", "1"));
        return postForString("RequestPasswordReset2.php", params, false, encrypt, codec.getLeftPad(), codec.getRightPad());
    }

    /**
     * Friend list read. The email is encoded when encrypting, and requestFlag comes from the
     * caller.
     */
    public String getFriends(String email, boolean requestFlag, boolean encrypt) throws ServerError {
        final List<NameValuePair> params = createParamList(2, encrypt);
        final PayloadCodec codec = new PayloadCodec();
        if (encrypt) {
            params.add(new BasicNameValuePair("edpv", codec.formatPadding()));
            params.add(new BasicNameValuePair("email", codec.encode(email)));
        } else {
            params.add(new BasicNameValuePair("email", email));
        }
        params.add(new BasicNameValuePair("utf8", "1"));
        return postForString("GetFriends.php", params, requestFlag, encrypt, codec.getLeftPad(), codec.getRightPad());
    }

    /**
     * Uses descriptive keys (gameID, currentPlayer, player1ID, player2ID and the two final scores)
     * rather than the p-numbered keys of the draw methods. Only the email and the two nicknames
     * are encoded. Both final scores go as decimal text. Eleven base slots match the eleven
     * entries after edpv.
     */
    public String resignGame(String email, String password, int gameId, int currentPlayer, String player1Nickname, int player1Id, String player2Nickname, int player2Id, int player1FinalScore, int player2FinalScore, boolean encrypt) throws ServerError {
        final List<NameValuePair> params = createParamList(11, encrypt);
        final PayloadCodec codec = new PayloadCodec();
        if (encrypt) {
            params.add(new BasicNameValuePair("edpv", codec.formatPadding()));
            params.add(new BasicNameValuePair("email", codec.encode(email)));
            params.add(new BasicNameValuePair("player1Nickname", codec.encode(player1Nickname)));
            params.add(new BasicNameValuePair("player2Nickname", codec.encode(player2Nickname)));
        } else {
            params.add(new BasicNameValuePair("email", email));
            params.add(new BasicNameValuePair("player1Nickname", player1Nickname));
            params.add(new BasicNameValuePair("player2Nickname", player2Nickname));
        }
        params.add(new BasicNameValuePair("password", PayloadCodec.md5Hex(password)));
        params.add(new BasicNameValuePair("gameID", String.valueOf(gameId)));
        params.add(new BasicNameValuePair("currentPlayer", String.valueOf(currentPlayer)));
        params.add(new BasicNameValuePair("player1ID", String.valueOf(player1Id)));
        params.add(new BasicNameValuePair("player2ID", String.valueOf(player2Id)));
        params.add(new BasicNameValuePair("player1FinalScore", String.valueOf(player1FinalScore)));
        params.add(new BasicNameValuePair("player2FinalScore", String.valueOf(player2FinalScore)));
        params.add(new BasicNameValuePair("utf8", "1"));
        return postForString("ResignGame.php", params, false, encrypt, codec.getLeftPad(), codec.getRightPad());
    }

    /**
     * gameID is a String here, sent as passed, while the resign methods take an int game id and
     * convert it. No password is sent for this read.
     */
    public String getGame(String email, String gameID, boolean encrypt) throws ServerError {
        final List<NameValuePair> params = createParamList(3, encrypt);
        final PayloadCodec codec = new PayloadCodec();
        if (encrypt) {
            params.add(new BasicNameValuePair("edpv", codec.formatPadding()));
            params.add(new BasicNameValuePair("email", codec.encode(email)));
        } else {
            params.add(new BasicNameValuePair("email", email));
        }
        params.add(new BasicNameValuePair("gameID", gameID));
        params.add(new BasicNameValuePair("utf8", "1"));
        return postForString("GetGame.php", params, false, encrypt, codec.getLeftPad(), codec.getRightPad());
    }

    /**
     * Same key layout as resignGame, posted to ResignMaxiGame.php. Scores and ids are sent in
     * decimal, and the nicknames are encoded only when encrypting.
     */
    public String resignMaxiGame(String email, String password, int gameId, int currentPlayer, String player1Nickname, int player1Id, String player2Nickname, int player2Id, int player1FinalScore, int player2FinalScore, boolean encrypt) throws ServerError {
        final List<NameValuePair> params = createParamList(11, encrypt);
        final PayloadCodec codec = new PayloadCodec();
        if (encrypt) {
            params.add(new BasicNameValuePair("edpv", codec.formatPadding()));
            params.add(new BasicNameValuePair("email", codec.encode(email)));
            params.add(new BasicNameValuePair("player1Nickname", codec.encode(player1Nickname)));
            params.add(new BasicNameValuePair("player2Nickname", codec.encode(player2Nickname)));
        } else {
            params.add(new BasicNameValuePair("email", email));
            params.add(new BasicNameValuePair("player1Nickname", player1Nickname));
            params.add(new BasicNameValuePair("player2Nickname", player2Nickname));
        }
        params.add(new BasicNameValuePair("password", PayloadCodec.md5Hex(password)));
        params.add(new BasicNameValuePair("gameID", String.valueOf(gameId)));
        params.add(new BasicNameValuePair("currentPlayer", String.valueOf(currentPlayer)));
        params.add(new BasicNameValuePair("player1ID", String.valueOf(player1Id)));
        params.add(new BasicNameValuePair("player2ID", String.valueOf(player2Id)));
        params.add(new BasicNameValuePair("player1FinalScore", String.valueOf(player1FinalScore)));
        params.add(new BasicNameValuePair("player2FinalScore", String.valueOf(player2FinalScore)));
        params.add(new BasicNameValuePair("utf8", "1"));
        return postForString("ResignMaxiGame.php", params, false, encrypt, codec.getLeftPad(), codec.getRightPad());
    }

    /**
     * enableYahtzee is an int sent in decimal. includeRandom is fixed at "1" and added after utf8,
     * making four entries in total, which is why four base slots are reserved.
     */
    public String getGamesAndStatistics(String email, int enableYahtzee, boolean requestFlag, boolean encrypt) throws ServerError {
        final List<NameValuePair> params = createParamList(4, encrypt);
        final PayloadCodec codec = new PayloadCodec();
        if (encrypt) {
            params.add(new BasicNameValuePair("edpv", codec.formatPadding()));
            params.add(new BasicNameValuePair("email", codec.encode(email)));
        } else {
            params.add(new BasicNameValuePair("email", email));
        }
        params.add(new BasicNameValuePair("enableYahtzee", String.valueOf(enableYahtzee)));
        params.add(new BasicNameValuePair("utf8", "1"));
        params.add(new BasicNameValuePair("includeRandom", "1"));
        return postForString("GetGamesAndStatistics.php", params, requestFlag, encrypt, codec.getLeftPad(), codec.getRightPad());
    }

    /**
     * Yahtzee counterpart of resignGame: same keys, same encoding rules, different script.
     */
    public String resignYahtzeeGame(String email, String password, int gameId, int currentPlayer, String player1Nickname, int player1Id, String player2Nickname, int player2Id, int player1FinalScore, int player2FinalScore, boolean encrypt) throws ServerError {
        final List<NameValuePair> params = createParamList(11, encrypt);
        final PayloadCodec codec = new PayloadCodec();
        if (encrypt) {
            params.add(new BasicNameValuePair("edpv", codec.formatPadding()));
            params.add(new BasicNameValuePair("email", codec.encode(email)));
            params.add(new BasicNameValuePair("player1Nickname", codec.encode(player1Nickname)));
            params.add(new BasicNameValuePair("player2Nickname", codec.encode(player2Nickname)));
        } else {
            params.add(new BasicNameValuePair("email", email));
            params.add(new BasicNameValuePair("player1Nickname", player1Nickname));
            params.add(new BasicNameValuePair("player2Nickname", player2Nickname));
        }
        params.add(new BasicNameValuePair("password", PayloadCodec.md5Hex(password)));
        params.add(new BasicNameValuePair("gameID", String.valueOf(gameId)));
        params.add(new BasicNameValuePair("currentPlayer", String.valueOf(currentPlayer)));
        params.add(new BasicNameValuePair("player1ID", String.valueOf(player1Id)));
        params.add(new BasicNameValuePair("player2ID", String.valueOf(player2Id)));
        params.add(new BasicNameValuePair("player1FinalScore", String.valueOf(player1FinalScore)));
        params.add(new BasicNameValuePair("player2FinalScore", String.valueOf(player2FinalScore)));
        params.add(new BasicNameValuePair("utf8", "1"));
        return postForString("ResignYahtzeeGame.php", params, false, encrypt, codec.getLeftPad(), codec.getRightPad());
    }

    /**
     * Maxi counterpart of getGame. The email is optionally encoded, and the game id string is sent
     * unencoded.
     */
    public String getMaxiGame(String email, String gameID, boolean encrypt) throws ServerError {
        final List<NameValuePair> params = createParamList(3, encrypt);
        final PayloadCodec codec = new PayloadCodec();
        if (encrypt) {
            params.add(new BasicNameValuePair("edpv", codec.formatPadding()));
            params.add(new BasicNameValuePair("email", codec.encode(email)));
        } else {
            params.add(new BasicNameValuePair("email", email));
        }
        params.add(new BasicNameValuePair("gameID", gameID));
        params.add(new BasicNameValuePair("utf8", "1"));
        return postForString("GetMaxiGame.php", params, false, encrypt, codec.getLeftPad(), codec.getRightPad());
    }

    /**
     * The achievement text always goes through a second codec, whatever encrypt says: its padding
     * in p1 and the encoded text in p2. Only the first codec's pads are handed on for reading the
     * reply.
     */
    public String saveAchievement(String email, String password, String achievement, boolean encrypt) throws ServerError {
        final List<NameValuePair> params = createParamList(5, encrypt);
        final PayloadCodec codec = new PayloadCodec();
        if (encrypt) {
            params.add(new BasicNameValuePair("edpv", codec.formatPadding()));
            params.add(new BasicNameValuePair("email", codec.encode(email)));
        } else {
            params.add(new BasicNameValuePair("email", email));
        }
        params.add(new BasicNameValuePair("password", PayloadCodec.md5Hex(password)));
        final PayloadCodec codec2 = new PayloadCodec();
        params.add(new BasicNameValuePair("p1", codec2.formatPadding()));
        params.add(new BasicNameValuePair("p2", codec2.encode(achievement)));
        params.add(new BasicNameValuePair("utf8", "1"));
        return postForString("SaveAchievement.php", params, false, encrypt, codec.getLeftPad(), codec.getRightPad());
    }

    /**
     * Combined read of message count and required app version for one email. requestFlag is
     * forwarded unchanged.
     */
    public String getMessageCountAndRequiredAppVersion(String email, boolean requestFlag, boolean encrypt) throws ServerError {
        final List<NameValuePair> params = createParamList(2, encrypt);
        final PayloadCodec codec = new PayloadCodec();
        if (encrypt) {
            params.add(new BasicNameValuePair("edpv", codec.formatPadding()));
            params.add(new BasicNameValuePair("email", codec.encode(email)));
        } else {
            params.add(new BasicNameValuePair("email", email));
        }
        params.add(new BasicNameValuePair("utf8", "1"));
        return postForString("AndroidGetMessageCountAndReqAppVersion.php", params, requestFlag, encrypt, codec.getLeftPad(), codec.getRightPad());
    }

    /**
     * The search string is encoded together with the email when encrypting, so both use the
     * padding sent as edpv. It is sent as the lowercase key searchstring.
     */
    public String searchUser(String email, String searchString, boolean requestFlag, boolean encrypt) throws ServerError {
        final List<NameValuePair> params = createParamList(3, encrypt);
        final PayloadCodec codec = new PayloadCodec();
        if (encrypt) {
            params.add(new BasicNameValuePair("edpv", codec.formatPadding()));
            params.add(new BasicNameValuePair("email", codec.encode(email)));
            params.add(new BasicNameValuePair("searchstring", codec.encode(searchString)));
        } else {
            params.add(new BasicNameValuePair("email", email));
            params.add(new BasicNameValuePair("searchstring", searchString));
        }
        params.add(new BasicNameValuePair("utf8", "1"));
        return postForString("SearchUser.php", params, requestFlag, encrypt, codec.getLeftPad(), codec.getRightPad());
    }

    /**
     * The sender's email goes under messageFromEmail rather than the email key used elsewhere. The
     * parameter order puts messageFromId before email, so callers must not pass it positionally as
     * in other methods. Both ids are sent unencoded in either mode.
     */
    public String getMessages(String messageFromId, String email, String messageToID, String messageToEmail, boolean encrypt) throws ServerError {
        final List<NameValuePair> params = createParamList(5, encrypt);
        final PayloadCodec codec = new PayloadCodec();
        if (encrypt) {
            params.add(new BasicNameValuePair("edpv", codec.formatPadding()));
            params.add(new BasicNameValuePair("messageFromEmail", codec.encode(email)));
            params.add(new BasicNameValuePair("messageToEmail", codec.encode(messageToEmail)));
        } else {
            params.add(new BasicNameValuePair("messageFromEmail", email));
            params.add(new BasicNameValuePair("messageToEmail", messageToEmail));
        }
        params.add(new BasicNameValuePair("messageFromID", messageFromId));
        params.add(new BasicNameValuePair("messageToID", messageToID));
        params.add(new BasicNameValuePair("utf8", "1"));
        return postForString("GetMessagesUTF8.php", params, false, encrypt, codec.getLeftPad(), codec.getRightPad());
    }

    /**
     * The receiver is identified by email, which is encoded alongside the sender's email when
     * encrypting. The Maxi and Yahtzee variants build the same form.
     */
    public String sendInvitationWithLimit(String email, String password, String receiverEmail, boolean encrypt) throws ServerError {
        final List<NameValuePair> params = createParamList(4, encrypt);
        final PayloadCodec codec = new PayloadCodec();
        if (encrypt) {
            params.add(new BasicNameValuePair("edpv", codec.formatPadding()));
            params.add(new BasicNameValuePair("email", codec.encode(email)));
            params.add(new BasicNameValuePair("receiverEmail", codec.encode(receiverEmail)));
        } else {
            params.add(new BasicNameValuePair("email", email));
            params.add(new BasicNameValuePair("receiverEmail", receiverEmail));
        }
        params.add(new BasicNameValuePair("password", PayloadCodec.md5Hex(password)));
        params.add(new BasicNameValuePair("utf8", "1"));
        return postForString("SendInvitationWithLimit.php", params, false, encrypt, codec.getLeftPad(), codec.getRightPad());
    }

    /**
     * Email-only read posted to GetMyAchievementsInternal.php. getUserAchievements posts the same
     * form to a different script.
     */
    public String getMyAchievements(String email, boolean requestFlag, boolean encrypt) throws ServerError {
        final List<NameValuePair> params = createParamList(2, encrypt);
        final PayloadCodec codec = new PayloadCodec();
        if (encrypt) {
            params.add(new BasicNameValuePair("edpv", codec.formatPadding()));
            params.add(new BasicNameValuePair("email", codec.encode(email)));
        } else {
            params.add(new BasicNameValuePair("email", email));
        }
        params.add(new BasicNameValuePair("utf8", "1"));
        return postForString("GetMyAchievementsInternal.php", params, requestFlag, encrypt, codec.getLeftPad(), codec.getRightPad());
    }

    /**
     * Maxi counterpart of sendInvitationWithLimit, with identical fields.
     */
    public String sendMaxiInvitationWithLimit(String email, String password, String receiverEmail, boolean encrypt) throws ServerError {
        final List<NameValuePair> params = createParamList(4, encrypt);
        final PayloadCodec codec = new PayloadCodec();
        if (encrypt) {
            params.add(new BasicNameValuePair("edpv", codec.formatPadding()));
            params.add(new BasicNameValuePair("email", codec.encode(email)));
            params.add(new BasicNameValuePair("receiverEmail", codec.encode(receiverEmail)));
        } else {
            params.add(new BasicNameValuePair("email", email));
            params.add(new BasicNameValuePair("receiverEmail", receiverEmail));
        }
        params.add(new BasicNameValuePair("password", PayloadCodec.md5Hex(password)));
        params.add(new BasicNameValuePair("utf8", "1"));
        return postForString("SendMaxiInvitationWithLimit.php", params, false, encrypt, codec.getLeftPad(), codec.getRightPad());
    }

    /**
     * World month rank read for one email. It has two entries after edpv and a caller-chosen
     * requestFlag.
     */
    public String getMyMonthRankInWorld(String email, boolean requestFlag, boolean encrypt) throws ServerError {
        final List<NameValuePair> params = createParamList(2, encrypt);
        final PayloadCodec codec = new PayloadCodec();
        if (encrypt) {
            params.add(new BasicNameValuePair("edpv", codec.formatPadding()));
            params.add(new BasicNameValuePair("email", codec.encode(email)));
        } else {
            params.add(new BasicNameValuePair("email", email));
        }
        params.add(new BasicNameValuePair("utf8", "1"));
        return postForString("GetMyMonthRankInWorld.php", params, requestFlag, encrypt, codec.getLeftPad(), codec.getRightPad());
    }

    /**
     * When encrypting, the message body is encoded along with both emails, so all three use one
     * codec's padding. messageToId goes unencoded. No password is sent.
     */
    public String sendMessage(String email, String messageToId, String messageToEmail, String message, boolean encrypt) throws ServerError {
        final List<NameValuePair> params = createParamList(5, encrypt);
        final PayloadCodec codec = new PayloadCodec();
        if (encrypt) {
            params.add(new BasicNameValuePair("edpv", codec.formatPadding()));
            params.add(new BasicNameValuePair("email", codec.encode(email)));
            params.add(new BasicNameValuePair("messageToEmail", codec.encode(messageToEmail)));
            params.add(new BasicNameValuePair("message", codec.encode(message)));
        } else {
            params.add(new BasicNameValuePair("email", email));
            params.add(new BasicNameValuePair("messageToEmail", messageToEmail));
            params.add(new BasicNameValuePair("message", message));
        }
        params.add(new BasicNameValuePair("messageToID", messageToId));
        params.add(new BasicNameValuePair("utf8", "1"));
        return postForString("SendMessageUTF8.php", params, false, encrypt, codec.getLeftPad(), codec.getRightPad());
    }

    /**
     * Opponent list read with the same email-only form as the other list reads.
     */
    public String getMyOpponents(String email, boolean requestFlag, boolean encrypt) throws ServerError {
        final List<NameValuePair> params = createParamList(2, encrypt);
        final PayloadCodec codec = new PayloadCodec();
        if (encrypt) {
            params.add(new BasicNameValuePair("edpv", codec.formatPadding()));
            params.add(new BasicNameValuePair("email", codec.encode(email)));
        } else {
            params.add(new BasicNameValuePair("email", email));
        }
        params.add(new BasicNameValuePair("utf8", "1"));
        return postForString("GetMyOpponents.php", params, requestFlag, encrypt, codec.getLeftPad(), codec.getRightPad());
    }

    /**
     * Yahtzee counterpart of sendInvitationWithLimit.
     */
    public String sendYahtzeeInvitationWithLimit(String email, String password, String receiverEmail, boolean encrypt) throws ServerError {
        final List<NameValuePair> params = createParamList(4, encrypt);
        final PayloadCodec codec = new PayloadCodec();
        if (encrypt) {
            params.add(new BasicNameValuePair("edpv", codec.formatPadding()));
            params.add(new BasicNameValuePair("email", codec.encode(email)));
            params.add(new BasicNameValuePair("receiverEmail", codec.encode(receiverEmail)));
        } else {
            params.add(new BasicNameValuePair("email", email));
            params.add(new BasicNameValuePair("receiverEmail", receiverEmail));
        }
        params.add(new BasicNameValuePair("password", PayloadCodec.md5Hex(password)));
        params.add(new BasicNameValuePair("utf8", "1"));
        return postForString("SendYahtzeeInvitationWithLimit.php", params, false, encrypt, codec.getLeftPad(), codec.getRightPad());
    }

    /**
     * All-time world rank read, built like getMyMonthRankInWorld.
     */
    public String getMyRankInWorld(String email, boolean requestFlag, boolean encrypt) throws ServerError {
        final List<NameValuePair> params = createParamList(2, encrypt);
        final PayloadCodec codec = new PayloadCodec();
        if (encrypt) {
            params.add(new BasicNameValuePair("edpv", codec.formatPadding()));
            params.add(new BasicNameValuePair("email", codec.encode(email)));
        } else {
            params.add(new BasicNameValuePair("email", email));
        }
        params.add(new BasicNameValuePair("utf8", "1"));
        return postForString("GetMyRankInWorld.php", params, requestFlag, encrypt, codec.getLeftPad(), codec.getRightPad());
    }

    /**
     * Sends a multipart body instead of a URL-encoded form. The image part's file name is the
     * email as passed in, even when the email field itself is encoded. If building a StringBody
     * throws UnsupportedEncodingException, "-1" is returned without sending. postMultipart
     * receives no script name here, only the body, the encrypt flag and the pads.
     */
    public String uploadAccountPicture(String email, String password, byte[] imageBytes, boolean encrypt) throws ServerError {
        final MultipartEntity entity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
        final PayloadCodec codec = new PayloadCodec();
        try {
            if (encrypt) {
                entity.addPart("edpv", new StringBody(codec.formatPadding()));
                entity.addPart("email", new StringBody(codec.encode(email)));
            } else {
                entity.addPart("email", new StringBody(email));
            }
            // The image part is added after the email parts and before the password, and multipart
            // parts keep the order in which they are added.
            final ByteArrayBody imageBody = new ByteArrayBody(imageBytes, email);
            entity.addPart("imageFile", imageBody);
            entity.addPart("password", new StringBody(PayloadCodec.md5Hex(password)));
        } catch (UnsupportedEncodingException e) {
            return "-1";
        }
        return postMultipart(entity, encrypt, codec.getLeftPad(), codec.getRightPad());
    }

    /**
     * The opponent is identified by email, which is encoded together with the caller's email when
     * encrypting. requestFlag is always false for this read.
     */
    public String getOpponentStats(String email, String opponentEmail, boolean encrypt) throws ServerError {
        final List<NameValuePair> params = createParamList(3, encrypt);
        final PayloadCodec codec = new PayloadCodec();
        if (encrypt) {
            params.add(new BasicNameValuePair("edpv", codec.formatPadding()));
            params.add(new BasicNameValuePair("email", codec.encode(email)));
            params.add(new BasicNameValuePair("opponentEmail", codec.encode(opponentEmail)));
        } else {
            params.add(new BasicNameValuePair("email", email));
            params.add(new BasicNameValuePair("opponentEmail", opponentEmail));
        }
        params.add(new BasicNameValuePair("utf8", "1"));
        return postForString("GetOpponentStats.php", params, false, encrypt, codec.getLeftPad(), codec.getRightPad());
    }

    /**
     * enabled is a caller-supplied string sent unchanged. isChatEnabled reads the state back
     * through ChatEnabled.php.
     */
    public String setChatEnabled(String email, String enabled, boolean encrypt) throws ServerError {
        final List<NameValuePair> params = createParamList(3, encrypt);
        final PayloadCodec codec = new PayloadCodec();
        if (encrypt) {
            params.add(new BasicNameValuePair("edpv", codec.formatPadding()));
            params.add(new BasicNameValuePair("email", codec.encode(email)));
        } else {
            params.add(new BasicNameValuePair("email", email));
        }
        params.add(new BasicNameValuePair("enabled", enabled));
        params.add(new BasicNameValuePair("utf8", "1"));
        return postForString("SetChatEnabled.php", params, false, encrypt, codec.getLeftPad(), codec.getRightPad());
    }

    /**
     * Previous opponents read, with the same email-only form and forwarded requestFlag.
     */
    public String getPreviousOpponents(String email, boolean requestFlag, boolean encrypt) throws ServerError {
        final List<NameValuePair> params = createParamList(2, encrypt);
        final PayloadCodec codec = new PayloadCodec();
        if (encrypt) {
            params.add(new BasicNameValuePair("edpv", codec.formatPadding()));
            params.add(new BasicNameValuePair("email", codec.encode(email)));
        } else {
            params.add(new BasicNameValuePair("email", email));
        }
        params.add(new BasicNameValuePair("utf8", "1"));
        return postForString("GetPreviousOpponents.php", params, requestFlag, encrypt, codec.getLeftPad(), codec.getRightPad());
    }

    /**
     * Authenticated acknowledgement: email plus hashed password, posted to AcceptEULA.php.
     */
    public String acceptEula(String email, String password, boolean encrypt) throws ServerError {
        final List<NameValuePair> params = createParamList(3, encrypt);
        final PayloadCodec codec = new PayloadCodec();
        if (encrypt) {
            params.add(new BasicNameValuePair("edpv", codec.formatPadding()));
            params.add(new BasicNameValuePair("email", codec.encode(email)));
        } else {
            params.add(new BasicNameValuePair("email", email));
        }
        params.add(new BasicNameValuePair("password", PayloadCodec.md5Hex(password)));
        params.add(new BasicNameValuePair("utf8", "1"));
        return postForString("AcceptEULA.php", params, false, encrypt, codec.getLeftPad(), codec.getRightPad());
    }

    /**
     * Friend Maxi score read, built like the other email-only friend reads.
     */
    public String getFriendMaxiScores(String email, boolean requestFlag, boolean encrypt) throws ServerError {
        final List<NameValuePair> params = createParamList(2, encrypt);
        final PayloadCodec codec = new PayloadCodec();
        if (encrypt) {
            params.add(new BasicNameValuePair("edpv", codec.formatPadding()));
            params.add(new BasicNameValuePair("email", codec.encode(email)));
        } else {
            params.add(new BasicNameValuePair("email", email));
        }
        params.add(new BasicNameValuePair("utf8", "1"));
        return postForString("GetFriendMaxiScores.php", params, requestFlag, encrypt, codec.getLeftPad(), codec.getRightPad());
    }

    /**
     * The blocked user is identified by the id string blockedUserID, sent unencoded. blockUser
     * instead identifies its target by email, which is encoded when encrypting.
     */
    public String unblockUser(String email, String password, String blockedUserID, boolean encrypt) throws ServerError {
        final List<NameValuePair> params = createParamList(4, encrypt);
        final PayloadCodec codec = new PayloadCodec();
        if (encrypt) {
            params.add(new BasicNameValuePair("edpv", codec.formatPadding()));
            params.add(new BasicNameValuePair("email", codec.encode(email)));
        } else {
            params.add(new BasicNameValuePair("email", email));
        }
        params.add(new BasicNameValuePair("password", PayloadCodec.md5Hex(password)));
        params.add(new BasicNameValuePair("blockedUserID", blockedUserID));
        params.add(new BasicNameValuePair("utf8", "1"));
        return postForString("UnblockUser.php", params, false, encrypt, codec.getLeftPad(), codec.getRightPad());
    }

    /**
     * Like getFriendRankings, it sends limit as rowLimit in decimal text with no bounds check.
     */
    public String getTopScoresFriend(String email, int limit, boolean requestFlag, boolean encrypt) throws ServerError {
        final List<NameValuePair> params = createParamList(3, encrypt);
        final PayloadCodec codec = new PayloadCodec();
        if (encrypt) {
            params.add(new BasicNameValuePair("edpv", codec.formatPadding()));
            params.add(new BasicNameValuePair("email", codec.encode(email)));
        } else {
            params.add(new BasicNameValuePair("email", email));
        }
        params.add(new BasicNameValuePair("rowLimit", String.valueOf(limit)));
        params.add(new BasicNameValuePair("utf8", "1"));
        return postForString("GetTopScoresFriend.php", params, requestFlag, encrypt, codec.getLeftPad(), codec.getRightPad());
    }

    /**
     * The secondary email is encoded along with the primary one when encrypting. deviceType is
     * included, which gives five entries after edpv.
     */
    public String setSecondaryEmail(String email, String password, String secondaryEmail, boolean encrypt) throws ServerError {
        final List<NameValuePair> params = createParamList(5, encrypt);
        final PayloadCodec codec = new PayloadCodec();
        if (encrypt) {
            params.add(new BasicNameValuePair("edpv", codec.formatPadding()));
            params.add(new BasicNameValuePair("email", codec.encode(email)));
            params.add(new BasicNameValuePair("secondaryEmail", codec.encode(secondaryEmail)));
        } else {
            params.add(new BasicNameValuePair("email", email));
            params.add(new BasicNameValuePair("secondaryEmail", secondaryEmail));
        }
        params.add(new BasicNameValuePair("password", PayloadCodec.md5Hex(password)));
        params.add(new BasicNameValuePair("deviceType", "2"));
        params.add(new BasicNameValuePair("utf8", "1"));
        return postForString("SetSecondaryEmail.php", params, false, encrypt, codec.getLeftPad(), codec.getRightPad());
    }

    /**
     * Sends rowLimit too; for example, a limit of 100 goes as "100". The world and friend
     * top-score reads share this shape.
     */
    public String getTopScoresWorld(String email, int limit, boolean requestFlag, boolean encrypt) throws ServerError {
        final List<NameValuePair> params = createParamList(3, encrypt);
        final PayloadCodec codec = new PayloadCodec();
        if (encrypt) {
            params.add(new BasicNameValuePair("edpv", codec.formatPadding()));
            params.add(new BasicNameValuePair("email", codec.encode(email)));
        } else {
            params.add(new BasicNameValuePair("email", email));
        }
        params.add(new BasicNameValuePair("rowLimit", String.valueOf(limit)));
        params.add(new BasicNameValuePair("utf8", "1"));
        return postForString("GetTopScoresWorld.php", params, requestFlag, encrypt, codec.getLeftPad(), codec.getRightPad());
    }

    /**
     * The new nickname is encoded with the email when encrypting. The password is hashed as in
     * every other authenticated call.
     */
    public String updateNick(String email, String password, String nickname, boolean encrypt) throws ServerError {
        final List<NameValuePair> params = createParamList(4, encrypt);
        final PayloadCodec codec = new PayloadCodec();
        if (encrypt) {
            params.add(new BasicNameValuePair("edpv", codec.formatPadding()));
            params.add(new BasicNameValuePair("email", codec.encode(email)));
            params.add(new BasicNameValuePair("nickname", codec.encode(nickname)));
        } else {
            params.add(new BasicNameValuePair("email", email));
            params.add(new BasicNameValuePair("nickname", nickname));
        }
        params.add(new BasicNameValuePair("password", PayloadCodec.md5Hex(password)));
        params.add(new BasicNameValuePair("utf8", "1"));
        return postForString("UpdateNick.php", params, false, encrypt, codec.getLeftPad(), codec.getRightPad());
    }

    /**
     * Friend Yahtzee score read, with email-only form.
     */
    public String getFriendYahtzeeScores(String email, boolean requestFlag, boolean encrypt) throws ServerError {
        final List<NameValuePair> params = createParamList(2, encrypt);
        final PayloadCodec codec = new PayloadCodec();
        if (encrypt) {
            params.add(new BasicNameValuePair("edpv", codec.formatPadding()));
            params.add(new BasicNameValuePair("email", codec.encode(email)));
        } else {
            params.add(new BasicNameValuePair("email", email));
        }
        params.add(new BasicNameValuePair("utf8", "1"));
        return postForString("GetFriendYahtzeeScores.php", params, requestFlag, encrypt, codec.getLeftPad(), codec.getRightPad());
    }

    /**
     * p1 to p3 carry fixed strings written in this method, not values from the caller. The four
     * purchase values are combined by formatQuad and always encoded by a second codec into p5,
     * with its padding in p4, whatever encrypt says.
     */
    public String updatePurchases(String email, String password, int firstPurchase, int secondPurchase, int thirdPurchase, int fourthPurchase, boolean encrypt) throws ServerError {
        final List<NameValuePair> params = createParamList(8, encrypt);
        final PayloadCodec codec = new PayloadCodec();
        if (encrypt) {
            params.add(new BasicNameValuePair("edpv", codec.formatPadding()));
            params.add(new BasicNameValuePair("email", codec.encode(email)));
        } else {
            params.add(new BasicNameValuePair("email", email));
        }
        params.add(new BasicNameValuePair("password", PayloadCodec.md5Hex(password)));
        params.add(new BasicNameValuePair("p1", "2"));
        params.add(new BasicNameValuePair("p2", "1"));
        params.add(new BasicNameValuePair("p3", "0"));
        final PayloadCodec codec2 = new PayloadCodec();
        params.add(new BasicNameValuePair("p4", codec2.formatPadding()));
        params.add(new BasicNameValuePair("p5", codec2.encode(codec2.formatQuad(firstPurchase, secondPurchase, thirdPurchase, fourthPurchase))));
        params.add(new BasicNameValuePair("utf8", "1"));
        return postForString("UpdatePurchases.php", params, false, encrypt, codec.getLeftPad(), codec.getRightPad());
    }

    public String getUserAchievements(String email, boolean requestFlag, boolean encrypt) throws ServerError {
        final List<NameValuePair> params = createParamList(2, encrypt);
        final PayloadCodec codec = new PayloadCodec();
        if (encrypt) {
            params.add(new BasicNameValuePair("edpv", codec.formatPadding()));
            params.add(new BasicNameValuePair("email", codec.encode(email)));
        } else {
            params.add(new BasicNameValuePair("email", email));
        }
        params.add(new BasicNameValuePair("utf8", "1"));
        return postForString("GetUserAchievements.php", params, requestFlag, encrypt, codec.getLeftPad(), codec.getRightPad());
    }

    /**
     * The country code is upper-cased before optional encoding, so "se" is sent as "SE". A null
     * countryCode throws NullPointerException from toUpperCase before any request is built. This
     * is the UpdateUser.php variant that also carries deviceToken.
     */
    public String updateUserWithCountry(String email, String password, String countryCode, String appVersion, String deviceName, String osVersion, String deviceToken, boolean encrypt) throws ServerError {
        final List<NameValuePair> params = createParamList(9, encrypt);
        final PayloadCodec codec = new PayloadCodec();
        if (encrypt) {
            params.add(new BasicNameValuePair("edpv", codec.formatPadding()));
            params.add(new BasicNameValuePair("email", codec.encode(email)));
            params.add(new BasicNameValuePair("countryCode", codec.encode(countryCode.toUpperCase())));
        } else {
            params.add(new BasicNameValuePair("email", email));
            params.add(new BasicNameValuePair("countryCode", countryCode.toUpperCase()));
        }
        params.add(new BasicNameValuePair("password", PayloadCodec.md5Hex(password)));
        params.add(new BasicNameValuePair("appVersion", appVersion));
        params.add(new BasicNameValuePair("osVersion", osVersion));
        params.add(new BasicNameValuePair("deviceName", deviceName));
        params.add(new BasicNameValuePair("deviceType", "2"));
        params.add(new BasicNameValuePair("deviceToken", deviceToken));
        params.add(new BasicNameValuePair("utf8", "1"));
        return postForString("UpdateUser.php", params, false, encrypt, codec.getLeftPad(), codec.getRightPad());
    }

    /**
     * No user identity is sent. This method declares IllegalArgumentException in addition to
     * ServerError, although the body only delegates to postForString.
     */
    public String getUserCountries(boolean requestFlag, boolean encrypt) throws ServerError, IllegalArgumentException {
        final List<NameValuePair> params = createParamList(1, encrypt);
        final PayloadCodec codec = new PayloadCodec();
        if (encrypt) {
            params.add(new BasicNameValuePair("edpv", codec.formatPadding()));
        }
        params.add(new BasicNameValuePair("utf8", "1"));
        return postForString("GetUserCountries.php", params, requestFlag, encrypt, codec.getLeftPad(), codec.getRightPad());
    }

    /**
     * UpdateUser.php variant that carries just the hashed password, deviceType and the new
     * deviceToken after the email.
     */
    public String updateDeviceToken(String email, String password, String deviceToken, boolean encrypt) throws ServerError {
        final List<NameValuePair> params = createParamList(5, encrypt);
        final PayloadCodec codec = new PayloadCodec();
        if (encrypt) {
            params.add(new BasicNameValuePair("edpv", codec.formatPadding()));
            params.add(new BasicNameValuePair("email", codec.encode(email)));
        } else {
            params.add(new BasicNameValuePair("email", email));
        }
        params.add(new BasicNameValuePair("password", PayloadCodec.md5Hex(password)));
        params.add(new BasicNameValuePair("deviceType", "2"));
        params.add(new BasicNameValuePair("deviceToken", deviceToken));
        params.add(new BasicNameValuePair("utf8", "1"));
        return postForString("UpdateUser.php", params, false, encrypt, codec.getLeftPad(), codec.getRightPad());
    }

    /**
     * Same enableYahtzee decimal field as getGamesAndStatistics, without includeRandom, hence
     * three base slots.
     */
    public String getUserStatistics(String email, int enableYahtzee, boolean requestFlag, boolean encrypt) throws ServerError {
        final List<NameValuePair> params = createParamList(3, encrypt);
        final PayloadCodec codec = new PayloadCodec();
        if (encrypt) {
            params.add(new BasicNameValuePair("edpv", codec.formatPadding()));
            params.add(new BasicNameValuePair("email", codec.encode(email)));
        } else {
            params.add(new BasicNameValuePair("email", email));
        }
        params.add(new BasicNameValuePair("enableYahtzee", String.valueOf(enableYahtzee)));
        params.add(new BasicNameValuePair("utf8", "1"));
        return postForString("GetUserStatistics.php", params, requestFlag, encrypt, codec.getLeftPad(), codec.getRightPad());
    }

    /**
     * Like updateUserWithCountry without deviceToken. The country code is upper-cased first, and a
     * null code fails before sending.
     */
    public String updateUserDeviceInfo(String email, String password, String countryCode, String appVersion, String deviceName, String osVersion, boolean encrypt) throws ServerError {
        final List<NameValuePair> params = createParamList(8, encrypt);
        final PayloadCodec codec = new PayloadCodec();
        if (encrypt) {
            params.add(new BasicNameValuePair("edpv", codec.formatPadding()));
            params.add(new BasicNameValuePair("email", codec.encode(email)));
            params.add(new BasicNameValuePair("countryCode", codec.encode(countryCode.toUpperCase())));
        } else {
            params.add(new BasicNameValuePair("email", email));
            params.add(new BasicNameValuePair("countryCode", countryCode.toUpperCase()));
        }
        params.add(new BasicNameValuePair("password", PayloadCodec.md5Hex(password)));
        params.add(new BasicNameValuePair("appVersion", appVersion));
        params.add(new BasicNameValuePair("osVersion", osVersion));
        params.add(new BasicNameValuePair("deviceName", deviceName));
        params.add(new BasicNameValuePair("deviceType", "2"));
        params.add(new BasicNameValuePair("utf8", "1"));
        return postForString("UpdateUser.php", params, false, encrypt, codec.getLeftPad(), codec.getRightPad());
    }

    /**
     * World Maxi score read with email-only form and forwarded requestFlag.
     */
    public String getWorldMaxiScores(String email, boolean requestFlag, boolean encrypt) throws ServerError {
        final List<NameValuePair> params = createParamList(2, encrypt);
        final PayloadCodec codec = new PayloadCodec();
        if (encrypt) {
            params.add(new BasicNameValuePair("edpv", codec.formatPadding()));
            params.add(new BasicNameValuePair("email", codec.encode(email)));
        } else {
            params.add(new BasicNameValuePair("email", email));
        }
        params.add(new BasicNameValuePair("utf8", "1"));
        return postForString("GetWorldMaxiScores.php", params, requestFlag, encrypt, codec.getLeftPad(), codec.getRightPad());
    }

    /**
     * Although named for a password change, it posts to the shared UpdateUser.php. Both the
     * current and new passwords are sent as MD5 digests together with the device fields, so the
     * device data is refreshed in the same call.
     */
    public String changePassword(String email, String password, String newPassword, String deviceToken, String appVersion, String osVersion, String deviceName, boolean encrypt) throws ServerError {
        final List<NameValuePair> params = createParamList(9, encrypt);
        final PayloadCodec codec = new PayloadCodec();
        if (encrypt) {
            params.add(new BasicNameValuePair("edpv", codec.formatPadding()));
            params.add(new BasicNameValuePair("email", codec.encode(email)));
        } else {
            params.add(new BasicNameValuePair("email", email));
        }
        params.add(new BasicNameValuePair("password", PayloadCodec.md5Hex(password)));
        params.add(new BasicNameValuePair("newPassword", PayloadCodec.md5Hex(newPassword)));
        params.add(new BasicNameValuePair("deviceToken", deviceToken));
        params.add(new BasicNameValuePair("appVersion", appVersion));
        params.add(new BasicNameValuePair("osVersion", osVersion));
        params.add(new BasicNameValuePair("deviceName", deviceName));
        params.add(new BasicNameValuePair("deviceType", "2"));
        params.add(new BasicNameValuePair("utf8", "1"));
        return postForString("UpdateUser.php", params, false, encrypt, codec.getLeftPad(), codec.getRightPad());
    }

    /**
     * World month rankings read. It sends only the email and utf8 after edpv.
     */
    public String getWorldMonthRankings(String email, int limit, boolean requestFlag, boolean encrypt) throws ServerError {
        final List<NameValuePair> params = createParamList(2, encrypt);
        final PayloadCodec codec = new PayloadCodec();
        if (encrypt) {
            params.add(new BasicNameValuePair("edpv", codec.formatPadding()));
            params.add(new BasicNameValuePair("email", codec.encode(email)));
        } else {
            params.add(new BasicNameValuePair("email", email));
        }
        params.add(new BasicNameValuePair("utf8", "1"));
        return postForString("GetWorldMonthRankings.php", params, requestFlag, encrypt, codec.getLeftPad(), codec.getRightPad());
    }

    /**
     * World month win-ratio read, with the same form as getWorldMonthRankings.
     */
    public String getWorldMonthWinRatio(String email, int limit, boolean requestFlag, boolean encrypt) throws ServerError {
        final List<NameValuePair> params = createParamList(2, encrypt);
        final PayloadCodec codec = new PayloadCodec();
        if (encrypt) {
            params.add(new BasicNameValuePair("edpv", codec.formatPadding()));
            params.add(new BasicNameValuePair("email", codec.encode(email)));
        } else {
            params.add(new BasicNameValuePair("email", email));
        }
        params.add(new BasicNameValuePair("utf8", "1"));
        return postForString("GetWorldMonthWinRatio.php", params, requestFlag, encrypt, codec.getLeftPad(), codec.getRightPad());
    }

    /**
     * Sends rowLimit from limit in decimal, which is why three base slots are reserved instead of
     * the two used by the other world reads.
     */
    public String getWorldRankings(String email, int limit, boolean requestFlag, boolean encrypt) throws ServerError {
        final List<NameValuePair> params = createParamList(3, encrypt);
        final PayloadCodec codec = new PayloadCodec();
        if (encrypt) {
            params.add(new BasicNameValuePair("edpv", codec.formatPadding()));
            params.add(new BasicNameValuePair("email", codec.encode(email)));
        } else {
            params.add(new BasicNameValuePair("email", email));
        }
        params.add(new BasicNameValuePair("rowLimit", String.valueOf(limit)));
        params.add(new BasicNameValuePair("utf8", "1"));
        return postForString("GetWorldRankings.php", params, requestFlag, encrypt, codec.getLeftPad(), codec.getRightPad());
    }

    /**
     * World win-ratio read, email-only.
     */
    public String getWorldWinRatio(String email, int limit, boolean requestFlag, boolean encrypt) throws ServerError {
        final List<NameValuePair> params = createParamList(2, encrypt);
        final PayloadCodec codec = new PayloadCodec();
        if (encrypt) {
            params.add(new BasicNameValuePair("edpv", codec.formatPadding()));
            params.add(new BasicNameValuePair("email", codec.encode(email)));
        } else {
            params.add(new BasicNameValuePair("email", email));
        }
        params.add(new BasicNameValuePair("utf8", "1"));
        return postForString("GetWorldWinRatio.php", params, requestFlag, encrypt, codec.getLeftPad(), codec.getRightPad());
    }

    /**
     * Uploads the picture through its own HTTP client instead of the inherited helpers. The client
     * has 30 second connect and read timeouts and uses the pinned socket factory for HTTPS on port
     * 443. A non-200 status, a protocol error or any IOException becomes
     * ServerError("SERVER_BAD_CONNECTION"). A "-1" reply or a null decode returns "-1".
     */
    public String setAccountPicture(String email, String password, byte[] imageBytes, boolean encrypt) throws ServerError, IllegalArgumentException {
        final String defaultResult = "-1";
        final String url = "https://utils.game-server.example" + ":" + 443 + "/wbg-bin/yw/" + "SetAccountPicture.php";
        final HttpEntityEnclosingRequestBase request = createPost(url);
        // As in uploadAccountPicture, the email as passed in is the file name of the image part,
        // even when the email field is encoded.
        final ByteArrayBody imageBody = new ByteArrayBody(imageBytes, email);
        try {
            // The image part is added first here, before edpv and email, which is a different part
            // order from uploadAccountPicture.
            final MultipartEntity entity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
            entity.addPart("imageFile", imageBody);
            final PayloadCodec codec = new PayloadCodec();
            if (encrypt) {
                entity.addPart("edpv", new StringBody(codec.formatPadding()));
                entity.addPart("email", new StringBody(codec.encode(email)));
            } else {
                entity.addPart("email", new StringBody(email));
            }
            entity.addPart("password", new StringBody(PayloadCodec.md5Hex(password)));
            request.setEntity(entity);
            // 30000 ms applies both to establishing the connection and to waiting for data on the
            // socket, so a stalled server ends the call after at most about 30 seconds of silence.
            final BasicHttpParams httpParams = new BasicHttpParams();
            HttpConnectionParams.setConnectionTimeout(httpParams, 30000);
            HttpConnectionParams.setSoTimeout(httpParams, 30000);
            // Only this one scheme is registered, so the client can open connections only through
            // sslSocketFactory on port 443.
            final SchemeRegistry schemeRegistry = new SchemeRegistry();
            schemeRegistry.register(new Scheme("HTTPS", sslSocketFactory, 443));
            // A new single-connection manager and client are built for every call and are not kept
            // in any field afterwards.
            final SingleClientConnManager connectionManager = new SingleClientConnManager(httpParams, schemeRegistry);
            final DefaultHttpClient client = new DefaultHttpClient(connectionManager, httpParams);
            // Execution happens inside the try, so IOException from connecting or sending is
            // caught below and turned into ServerError.
            final HttpResponse response = client.execute(request);
            if (AppConstants.DEBUG_LOGGING) {
                Log.d(logTag, "response " + response.getStatusLine().getStatusCode());
            }
            // Any status other than 200 throws before the body is read. For example, a 500 never
            // reaches the "-1" check.
            if (response.getStatusLine().getStatusCode() != 200) {
                throw new ServerError("SERVER_BAD_CONNECTION");
            }
            // The reply is read as UTF-8, matching the utf8 convention of the form requests.
            final BufferedReader reader = new BufferedReader(new InputStreamReader(response.getEntity().getContent(), Charset.forName("UTF-8")));
            final StringBuilder responseBuilder = new StringBuilder();
            String line;
            // readLine strips line terminators and none are added back, so a reply of "ab\ncd"
            // becomes "abcd" before the "-1" check and decoding.
            while ((line = reader.readLine()) != null) {
                responseBuilder.append(line);
            }
            String result = responseBuilder.toString();
            // "-1" is returned as is, skipping decode, in the same way as in
            // fetchFrontEndServerIp.
            if (result.equals("-1")) {
                return defaultResult;
            }
            // The pads come from the codec created inside this try, which is the one whose padding
            // was sent as edpv.
            if (encrypt) {
                result = PayloadCodec.decode(result, codec.getLeftPad(), codec.getRightPad());
            }
            return (result != null) ? result : defaultResult;
        } catch (ClientProtocolException e) {
            if (AppConstants.DEBUG_LOGGING) {
                e.printStackTrace();
            }
            throw new ServerError("SERVER_BAD_CONNECTION");
        } catch (IOException e) {
            if (AppConstants.DEBUG_LOGGING) {
                e.printStackTrace();
            }
            throw new ServerError("SERVER_BAD_CONNECTION");
        }
    }

    /**
     * World Yahtzee score read, with the same form as getWorldMaxiScores.
     */
    public String getWorldYahtzeeScores(String email, boolean requestFlag, boolean encrypt) throws ServerError {
        final List<NameValuePair> params = createParamList(2, encrypt);
        final PayloadCodec codec = new PayloadCodec();
        if (encrypt) {
            params.add(new BasicNameValuePair("edpv", codec.formatPadding()));
            params.add(new BasicNameValuePair("email", codec.encode(email)));
        } else {
            params.add(new BasicNameValuePair("email", email));
        }
        params.add(new BasicNameValuePair("utf8", "1"));
        return postForString("GetWorldYahtzeeScores.php", params, requestFlag, encrypt, codec.getLeftPad(), codec.getRightPad());
    }

    /**
     * Mirror of rejectInvitation: same fields and an unencoded invitationID, posted to
     * AcceptInvitation.php.
     */
    public String acceptInvitation(String email, String password, String invitationID, boolean encrypt) throws ServerError {
        final List<NameValuePair> params = createParamList(4, encrypt);
        final PayloadCodec codec = new PayloadCodec();
        if (encrypt) {
            params.add(new BasicNameValuePair("edpv", codec.formatPadding()));
            params.add(new BasicNameValuePair("email", codec.encode(email)));
        } else {
            params.add(new BasicNameValuePair("email", email));
        }
        params.add(new BasicNameValuePair("password", PayloadCodec.md5Hex(password)));
        params.add(new BasicNameValuePair("invitationID", invitationID));
        params.add(new BasicNameValuePair("utf8", "1"));
        return postForString("AcceptInvitation.php", params, false, encrypt, codec.getLeftPad(), codec.getRightPad());
    }

    /**
     * Yahtzee counterpart of getGame, with the game id string unencoded and no password.
     */
    public String getYahtzeeGame(String email, String gameID, boolean encrypt) throws ServerError {
        final List<NameValuePair> params = createParamList(3, encrypt);
        final PayloadCodec codec = new PayloadCodec();
        if (encrypt) {
            params.add(new BasicNameValuePair("edpv", codec.formatPadding()));
            params.add(new BasicNameValuePair("email", codec.encode(email)));
        } else {
            params.add(new BasicNameValuePair("email", email));
        }
        params.add(new BasicNameValuePair("gameID", gameID));
        params.add(new BasicNameValuePair("utf8", "1"));
        return postForString("GetYahtzeeGame.php", params, false, encrypt, codec.getLeftPad(), codec.getRightPad());
    }

    /**
     * Maxi counterpart of acceptInvitation, with identical fields.
     */
    public String acceptMaxiInvitation(String email, String password, String invitationID, boolean encrypt) throws ServerError {
        final List<NameValuePair> params = createParamList(4, encrypt);
        final PayloadCodec codec = new PayloadCodec();
        if (encrypt) {
            params.add(new BasicNameValuePair("edpv", codec.formatPadding()));
            params.add(new BasicNameValuePair("email", codec.encode(email)));
        } else {
            params.add(new BasicNameValuePair("email", email));
        }
        params.add(new BasicNameValuePair("password", PayloadCodec.md5Hex(password)));
        params.add(new BasicNameValuePair("invitationID", invitationID));
        params.add(new BasicNameValuePair("utf8", "1"));
        return postForString("AcceptMaxiInvitation.php", params, false, encrypt, codec.getLeftPad(), codec.getRightPad());
    }

    /**
     * Email-only request posted to ImportFriends.php, with requestFlag fixed to false.
     */
    public String importFriends(String email, boolean encrypt) throws ServerError {
        final List<NameValuePair> params = createParamList(2, encrypt);
        final PayloadCodec codec = new PayloadCodec();
        if (encrypt) {
            params.add(new BasicNameValuePair("edpv", codec.formatPadding()));
            params.add(new BasicNameValuePair("email", codec.encode(email)));
        } else {
            params.add(new BasicNameValuePair("email", email));
        }
        params.add(new BasicNameValuePair("utf8", "1"));
        return postForString("ImportFriends.php", params, false, encrypt, codec.getLeftPad(), codec.getRightPad());
    }

    /**
     * Yahtzee counterpart of acceptInvitation.
     */
    public String acceptYahtzeeInvitation(String email, String password, String invitationID, boolean encrypt) throws ServerError {
        final List<NameValuePair> params = createParamList(4, encrypt);
        final PayloadCodec codec = new PayloadCodec();
        if (encrypt) {
            params.add(new BasicNameValuePair("edpv", codec.formatPadding()));
            params.add(new BasicNameValuePair("email", codec.encode(email)));
        } else {
            params.add(new BasicNameValuePair("email", email));
        }
        params.add(new BasicNameValuePair("password", PayloadCodec.md5Hex(password)));
        params.add(new BasicNameValuePair("invitationID", invitationID));
        params.add(new BasicNameValuePair("utf8", "1"));
        return postForString("AcceptYahtzeeInvitation.php", params, false, encrypt, codec.getLeftPad(), codec.getRightPad());
    }

    /**
     * Login sends the email, optionally encoded, and the MD5 of the password. Any stored password
     * that is compared later must therefore be produced with PayloadCodec.md5Hex.
     */
    public String loginWithEmail(String email, String password, boolean encrypt) throws ServerError {
        final List<NameValuePair> params = createParamList(3, encrypt);
        final PayloadCodec codec = new PayloadCodec();
        if (encrypt) {
            params.add(new BasicNameValuePair("edpv", codec.formatPadding()));
            params.add(new BasicNameValuePair("email", codec.encode(email)));
        } else {
            params.add(new BasicNameValuePair("email", email));
        }
        params.add(new BasicNameValuePair("password", PayloadCodec.md5Hex(password)));
        params.add(new BasicNameValuePair("utf8", "1"));
        return postForString("LoginWithEmailCheckBlock.php", params, false, encrypt, codec.getLeftPad(), codec.getRightPad());
    }

    /**
     * friendID is an int converted with String.valueOf, for example 42 becomes "42". removeFriend
     * sends its own id string unchanged.
     */
    public String addFriend(String email, String password, int friendID, boolean encrypt) throws ServerError {
        final List<NameValuePair> params = createParamList(4, encrypt);
        final PayloadCodec codec = new PayloadCodec();
        if (encrypt) {
            params.add(new BasicNameValuePair("edpv", codec.formatPadding()));
            params.add(new BasicNameValuePair("email", codec.encode(email)));
        } else {
            params.add(new BasicNameValuePair("email", email));
        }
        params.add(new BasicNameValuePair("password", PayloadCodec.md5Hex(password)));
        params.add(new BasicNameValuePair("friendID", String.valueOf(friendID)));
        params.add(new BasicNameValuePair("utf8", "1"));
        return postForString("AddFriend.php", params, false, encrypt, codec.getLeftPad(), codec.getRightPad());
    }

    /**
     * Same as loginWithEmail but identifies the user by nickname. It is the only login field
     * encoded when encrypting.
     */
    public String loginWithNickname(String nickname, String password, boolean encrypt) throws ServerError {
        final List<NameValuePair> params = createParamList(3, encrypt);
        final PayloadCodec codec = new PayloadCodec();
        if (encrypt) {
            params.add(new BasicNameValuePair("edpv", codec.formatPadding()));
            params.add(new BasicNameValuePair("nickname", codec.encode(nickname)));
        } else {
            params.add(new BasicNameValuePair("nickname", nickname));
        }
        params.add(new BasicNameValuePair("password", PayloadCodec.md5Hex(password)));
        params.add(new BasicNameValuePair("utf8", "1"));
        return postForString("LoginWithNicknameCheckBlock.php", params, false, encrypt, codec.getLeftPad(), codec.getRightPad());
    }

    /**
     * Adds a friend by email rather than by id. The friend's email is encoded together with the
     * caller's when encrypting.
     */
    public String addFriendWithEmail(String email, String password, String friendEmail, boolean encrypt) throws ServerError {
        final List<NameValuePair> params = createParamList(4, encrypt);
        final PayloadCodec codec = new PayloadCodec();
        if (encrypt) {
            params.add(new BasicNameValuePair("edpv", codec.formatPadding()));
            params.add(new BasicNameValuePair("email", codec.encode(email)));
            params.add(new BasicNameValuePair("friendEmail", codec.encode(friendEmail)));
        } else {
            params.add(new BasicNameValuePair("email", email));
            params.add(new BasicNameValuePair("friendEmail", friendEmail));
        }
        params.add(new BasicNameValuePair("password", PayloadCodec.md5Hex(password)));
        params.add(new BasicNameValuePair("utf8", "1"));
        return postForString("AddFriendWithEmail.php", params, false, encrypt, codec.getLeftPad(), codec.getRightPad());
    }

    /**
     * Base draw layout: p1 game id, p2 current player, p3/p5 nicknames, p4/p6 player ids, and the
     * move in p7/p8 through a second codec that always encodes formatPair(drawData, drawExtra).
     * There are eleven entries after edpv.
     */
    public String makeDraw(String email, String password, int gameId, int currentPlayer, String player1Nickname, int player1Id, String player2Nickname, int player2Id, String drawData, String drawExtra, boolean encrypt) throws ServerError {
        final List<NameValuePair> params = createParamList(11, encrypt);
        final PayloadCodec codec = new PayloadCodec();
        if (encrypt) {
            params.add(new BasicNameValuePair("edpv", codec.formatPadding()));
            params.add(new BasicNameValuePair("email", codec.encode(email)));
            params.add(new BasicNameValuePair("p3", codec.encode(player1Nickname)));
            params.add(new BasicNameValuePair("p5", codec.encode(player2Nickname)));
        } else {
            params.add(new BasicNameValuePair("email", email));
            params.add(new BasicNameValuePair("p3", player1Nickname));
            params.add(new BasicNameValuePair("p5", player2Nickname));
        }
        params.add(new BasicNameValuePair("password", PayloadCodec.md5Hex(password)));
        params.add(new BasicNameValuePair("p1", String.valueOf(gameId)));
        params.add(new BasicNameValuePair("p2", String.valueOf(currentPlayer)));
        params.add(new BasicNameValuePair("p4", String.valueOf(player1Id)));
        params.add(new BasicNameValuePair("p6", String.valueOf(player2Id)));
        final PayloadCodec codec2 = new PayloadCodec();
        params.add(new BasicNameValuePair("p7", codec2.formatPadding()));
        params.add(new BasicNameValuePair("p8", codec2.encode(codec2.formatPair(drawData, drawExtra))));
        params.add(new BasicNameValuePair("utf8", "1"));
        return postForString("MakeDraw.php", params, false, encrypt, codec.getLeftPad(), codec.getRightPad());
    }

    /**
     * The target goes under the key blockEmail, encoded when encrypting. unblockUser later refers
     * to the same user by id.
     */
    public String blockUser(String email, String password, String blockedEmail, boolean encrypt) throws ServerError {
        final List<NameValuePair> params = createParamList(4, encrypt);
        final PayloadCodec codec = new PayloadCodec();
        if (encrypt) {
            params.add(new BasicNameValuePair("edpv", codec.formatPadding()));
            params.add(new BasicNameValuePair("email", codec.encode(email)));
            params.add(new BasicNameValuePair("blockEmail", codec.encode(blockedEmail)));
        } else {
            params.add(new BasicNameValuePair("email", email));
            params.add(new BasicNameValuePair("blockEmail", blockedEmail));
        }
        params.add(new BasicNameValuePair("password", PayloadCodec.md5Hex(password)));
        params.add(new BasicNameValuePair("utf8", "1"));
        return postForString("BlockUser.php", params, false, encrypt, codec.getLeftPad(), codec.getRightPad());
    }

    /**
     * Extends makeDraw's layout with both final scores in p9 and p10 as plain decimal text. The
     * move in p7/p8 is always encoded by the second codec, independent of encrypt.
     */
    public String makeFinalDraw(String email, String password, int gameId, int currentPlayer, String player1Nickname, int player1Id, String player2Nickname, int player2Id, String drawData, String drawExtra, int myScore, int opponentScore, boolean encrypt) throws ServerError {
        final List<NameValuePair> params = createParamList(13, encrypt);
        final PayloadCodec codec = new PayloadCodec();
        if (encrypt) {
            params.add(new BasicNameValuePair("edpv", codec.formatPadding()));
            params.add(new BasicNameValuePair("email", codec.encode(email)));
            params.add(new BasicNameValuePair("p3", codec.encode(player1Nickname)));
            params.add(new BasicNameValuePair("p5", codec.encode(player2Nickname)));
        } else {
            params.add(new BasicNameValuePair("email", email));
            params.add(new BasicNameValuePair("p3", player1Nickname));
            params.add(new BasicNameValuePair("p5", player2Nickname));
        }
        params.add(new BasicNameValuePair("password", PayloadCodec.md5Hex(password)));
        params.add(new BasicNameValuePair("p1", String.valueOf(gameId)));
        params.add(new BasicNameValuePair("p2", String.valueOf(currentPlayer)));
        params.add(new BasicNameValuePair("p4", String.valueOf(player1Id)));
        params.add(new BasicNameValuePair("p6", String.valueOf(player2Id)));
        final PayloadCodec codec2 = new PayloadCodec();
        params.add(new BasicNameValuePair("p7", codec2.formatPadding()));
        params.add(new BasicNameValuePair("p8", codec2.encode(codec2.formatPair(drawData, drawExtra))));
        params.add(new BasicNameValuePair("p9", String.valueOf(myScore)));
        params.add(new BasicNameValuePair("p10", String.valueOf(opponentScore)));
        params.add(new BasicNameValuePair("utf8", "1"));
        return postForString("MakeFinalDraw.php", params, false, encrypt, codec.getLeftPad(), codec.getRightPad());
    }

    /**
     * userID is sent unencoded beside the optionally encoded email. requestFlag is forwarded, so
     * this read can use the same flag as the other status reads.
     */
    public String isChatEnabled(String userId, String email, boolean requestFlag, boolean encrypt) throws ServerError {
        final List<NameValuePair> params = createParamList(3, encrypt);
        final PayloadCodec codec = new PayloadCodec();
        if (encrypt) {
            params.add(new BasicNameValuePair("edpv", codec.formatPadding()));
            params.add(new BasicNameValuePair("email", codec.encode(email)));
        } else {
            params.add(new BasicNameValuePair("email", email));
        }
        params.add(new BasicNameValuePair("userID", userId));
        params.add(new BasicNameValuePair("utf8", "1"));
        return postForString("ChatEnabled.php", params, requestFlag, encrypt, codec.getLeftPad(), codec.getRightPad());
    }

    /**
     * Maxi final move. It keeps makeMaxiDraw's numbering (game score in p7, move in p8/p9) and
     * adds the two final scores as p10 and p11. The score entry is added last, after the move,
     * which changes form order but not keys.
     */
    public String makeFinalMaxiDraw(String email, String password, int gameId, int currentPlayer, String player1Nickname, int player1Id, String player2Nickname, int player2Id, String drawData, String drawExtra, int myScore, int opponentScore, int gameScore, boolean encrypt) throws ServerError {
        final List<NameValuePair> params = createParamList(14, encrypt);
        final PayloadCodec codec = new PayloadCodec();
        if (encrypt) {
            params.add(new BasicNameValuePair("edpv", codec.formatPadding()));
            params.add(new BasicNameValuePair("email", codec.encode(email)));
            params.add(new BasicNameValuePair("p3", codec.encode(player1Nickname)));
            params.add(new BasicNameValuePair("p5", codec.encode(player2Nickname)));
        } else {
            params.add(new BasicNameValuePair("email", email));
            params.add(new BasicNameValuePair("p3", player1Nickname));
            params.add(new BasicNameValuePair("p5", player2Nickname));
        }
        params.add(new BasicNameValuePair("password", PayloadCodec.md5Hex(password)));
        params.add(new BasicNameValuePair("p1", String.valueOf(gameId)));
        params.add(new BasicNameValuePair("p2", String.valueOf(currentPlayer)));
        params.add(new BasicNameValuePair("p4", String.valueOf(player1Id)));
        params.add(new BasicNameValuePair("p6", String.valueOf(player2Id)));
        final PayloadCodec codec2 = new PayloadCodec();
        params.add(new BasicNameValuePair("p8", codec2.formatPadding()));
        params.add(new BasicNameValuePair("p9", codec2.encode(codec2.formatPair(drawData, drawExtra))));
        params.add(new BasicNameValuePair("p10", String.valueOf(myScore)));
        params.add(new BasicNameValuePair("p11", String.valueOf(opponentScore)));
        params.add(new BasicNameValuePair("p7", String.valueOf(gameScore)));
        params.add(new BasicNameValuePair("utf8", "1"));
        return postForString("MakeFinalMaxiDraw.php", params, false, encrypt, codec.getLeftPad(), codec.getRightPad());
    }

    /**
     * Same script and fields as convertGuestUser plus newNickname, which is encoded with the
     * emails when encrypting. Seven base slots cover the extra field.
     */
    public String convertGuestUserWithNickname(String email, String password, String newEmail, String newPassword, String newNickname, boolean encrypt) throws ServerError {
        final List<NameValuePair> params = createParamList(7, encrypt);
        final PayloadCodec codec = new PayloadCodec();
        if (encrypt) {
            params.add(new BasicNameValuePair("edpv", codec.formatPadding()));
            params.add(new BasicNameValuePair("email", codec.encode(email)));
            params.add(new BasicNameValuePair("newEmail", codec.encode(newEmail)));
            params.add(new BasicNameValuePair("newNickname", codec.encode(newNickname)));
        } else {
            params.add(new BasicNameValuePair("email", email));
            params.add(new BasicNameValuePair("newEmail", newEmail));
            params.add(new BasicNameValuePair("newNickname", newNickname));
        }
        params.add(new BasicNameValuePair("password", PayloadCodec.md5Hex(password)));
        params.add(new BasicNameValuePair("newPassword", PayloadCodec.md5Hex(newPassword)));
        params.add(new BasicNameValuePair("deviceType", "2"));
        params.add(new BasicNameValuePair("utf8", "1"));
        return postForString("ConvertGuestUser.php", params, false, encrypt, codec.getLeftPad(), codec.getRightPad());
    }

    /**
     * Yahtzee final move. drawValue is folded into the encoded p8 through formatTriple, and the
     * two final scores follow as plain p9 and p10.
     */
    public String makeFinalYahtzeeDraw(String email, String password, int gameId, int currentPlayer, String player1Nickname, int player1Id, String player2Nickname, int player2Id, String drawData, String drawExtra, int drawValue, int myScore, int opponentScore, boolean encrypt) throws ServerError {
        final List<NameValuePair> params = createParamList(13, encrypt);
        final PayloadCodec codec = new PayloadCodec();
        if (encrypt) {
            params.add(new BasicNameValuePair("edpv", codec.formatPadding()));
            params.add(new BasicNameValuePair("email", codec.encode(email)));
            params.add(new BasicNameValuePair("p3", codec.encode(player1Nickname)));
            params.add(new BasicNameValuePair("p5", codec.encode(player2Nickname)));
        } else {
            params.add(new BasicNameValuePair("email", email));
            params.add(new BasicNameValuePair("p3", player1Nickname));
            params.add(new BasicNameValuePair("p5", player2Nickname));
        }
        params.add(new BasicNameValuePair("password", PayloadCodec.md5Hex(password)));
        params.add(new BasicNameValuePair("p1", String.valueOf(gameId)));
        params.add(new BasicNameValuePair("p2", String.valueOf(currentPlayer)));
        params.add(new BasicNameValuePair("p4", String.valueOf(player1Id)));
        params.add(new BasicNameValuePair("p6", String.valueOf(player2Id)));
        final PayloadCodec codec2 = new PayloadCodec();
        params.add(new BasicNameValuePair("p7", codec2.formatPadding()));
        params.add(new BasicNameValuePair("p8", codec2.encode(codec2.formatTriple(drawData, drawExtra, drawValue))));
        params.add(new BasicNameValuePair("p9", String.valueOf(myScore)));
        params.add(new BasicNameValuePair("p10", String.valueOf(opponentScore)));
        params.add(new BasicNameValuePair("utf8", "1"));
        return postForString("MakeFinalYahtzeeDraw.php", params, false, encrypt, codec.getLeftPad(), codec.getRightPad());
    }

    // One extra slot is reserved for the "edpv" entry when the payload is encrypted.
    private static List<NameValuePair> createParamList(int baseSize, boolean encrypted) {
        // Only sets the initial capacity; the returned list starts empty and still grows if more
        // entries are added. For example, baseSize 3 with encryption on gives capacity 4.
        final int capacity = encrypted ? baseSize + 1 : baseSize;
        return new ArrayList<NameValuePair>(capacity);
    }

    /**
     * Delegates entirely to postForAppList, so no parameter list or codec is built here. The
     * encrypt flag is passed through for that helper to handle.
     */
    public String getWbgApps(boolean requestFlag, boolean encrypt) throws ServerError {
        return postForAppList("AndroidWBGApps.php", requestFlag, encrypt);
    }

    /**
     * Same delegation as getWbgApps with a different script name.
     */
    public String getRecommendedApps(boolean requestFlag, boolean encrypt) throws ServerError {
        return postForAppList("AndroidRecommendedApps.php", requestFlag, encrypt);
    }

    /**
     * Delegates to getAccountPicture with the same arguments, so both methods send identical
     * requests.
     */
    public Bitmap fetchAccountPicture(String email, boolean encrypt) {
        return getAccountPicture(email, encrypt);
    }
}

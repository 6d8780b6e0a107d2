/*
 * Builds, sends and unwraps the app's HTTP form posts. Each request gets a fresh DefaultHttpClient
 * whose https scheme uses the single pinned socket factory held by this object. executePost turns
 * the response into text or a ServerError, and decodeReply strips the pads when the reply is
 * encrypted. The host sits in a volatile field, so a setServerIp call on one thread is seen by
 * requests built on another. Subclasses call the protected post helpers, and only the picture
 * upload bypasses buildUrl.
 */
package com.dradebex.server;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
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
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.SingleClientConnManager;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;

/**
 * Sends ServerApi's requests: a form POST to
 * {@code https://<server ip>:443/wbg-bin/yw/<endpoint>}, or {@code http://<server ip>:80/...}
 * when the request flag (the allow_http preference) is set. The HTTPS connection trusts only the
 * certificate shipped with the app (PinnedSocketFactory). 30 s timeouts; a status other than 200
 * or an I/O failure throws ServerError("SERVER_BAD_CONNECTION"). A raw "-1" reply is returned as
 * it is; otherwise an encrypted reply is decoded with the request's pads, and a reply that does
 * not decode becomes "-1". Reply lines are joined with "\n".
 */
public class BaseRequest {
    private static final String TAG = "BaseRequest";

    /** The host used until the front-end server names another one (setServerIp). */
    private static final String DEFAULT_SERVER_HOST = "fe.game-server.example";
    /** SetAccountPicture.php is served by the fixed utilities host. */
    private static final String PICTURE_URL = "https://utils.game-server.example:443/wbg-bin/yw/SetAccountPicture.php";
    private static final int TIMEOUT_MS = 30000;

    /**
     * Created once per BaseRequest and shared by every client that createClient builds; its
     * constructor throws IllegalStateException when the certificate cannot be loaded, so creating
     * this object fails as well.
     */
    private final PinnedSocketFactory socketFactory = new PinnedSocketFactory();
    private volatile String serverIp = DEFAULT_SERVER_HOST;

    protected BaseRequest() {
    }

    /** Sets the host the requests go to; null or "" keeps the one in use. */
    public void setServerIp(String ip) {
        // Guarding against null and empty values means buildUrl never produces a URL without a
        // host.
        if (ip != null && ip.length() > 0) {
            serverIp = ip;
        }
    }

    protected String buildUrl(String endpoint, boolean requestFlag) {
        // requestFlag picks scheme and port together: true gives http on port 80, false gives
        // https on port 443, and the path prefix is the same for both.
        return (requestFlag ? "http" : "https") + "://" + serverIp + ":" + (requestFlag ? 80 : 443)
                + "/wbg-bin/yw/" + endpoint;
    }

    protected HttpPost createPost(String url) {
        return new HttpPost(url);
    }

    /** Posts the form and returns the reply, decoded when encrypt is set. */
    protected String postForString(String endpoint, List<NameValuePair> params, boolean requestFlag, boolean encrypt,
                                   int leftPad, int rightPad) throws ServerError {
        final HttpPost request = createPost(buildUrl(endpoint, requestFlag));
        try {
            // The form is encoded as UTF-8; the catch runs only if that charset is unsupported,
            // and then nothing is sent and the caller sees "-1" just as for a server failure.
            request.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            return "-1";
        }
        // Network failures leave executePost as a ServerError, so only successful reply text
        // reaches decodeReply.
        return decodeReply(executePost(request), encrypt, leftPad, rightPad);
    }

    /** The app lists: the form carries only the edpv pads (when encrypting) and utf8. */
    protected String postForAppList(String endpoint, boolean requestFlag, boolean encrypt) throws ServerError {
        // A fresh codec gives random pads for this call only, and the same pads go into edpv and
        // into decoding, so the reply is always unwrapped with the pads that were sent.
        final PayloadCodec codec = new PayloadCodec();
        final List<NameValuePair> params = new ArrayList<NameValuePair>(2);
        if (encrypt) {
            // Example: pads 4 and 7 send edpv "47", and the reply is read by dropping 4 leading
            // and 7 trailing characters.
            params.add(new BasicNameValuePair("edpv", codec.formatPadding()));
        }
        params.add(new BasicNameValuePair("utf8", "1"));
        // When encrypt is false the pads are still passed, but decodeReply returns the text before
        // it would use them.
        return postForString(endpoint, params, requestFlag, encrypt, codec.getLeftPad(), codec.getRightPad());
    }

    /** Posts the form and decodes the reply bytes as an image; null when anything fails. */
    protected Bitmap postForBitmap(String endpoint, List<NameValuePair> params, boolean encrypt, int leftPad, int rightPad) {
        try {
            // Always the https form of buildUrl.
            final HttpPost request = createPost(buildUrl(endpoint, false));
            request.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
            final HttpResponse response = createClient().execute(request);
            // Unlike executePost, a bad status or empty body returns null here instead of
            // throwing.
            if (response.getStatusLine().getStatusCode() != 200 || response.getEntity() == null) {
                return null;
            }
            final byte[] bytes = EntityUtils.toByteArray(response.getEntity());
            // BitmapFactory returns null for bytes that are not a decodable image, so null covers
            // that case too.
            return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        } catch (IOException | RuntimeException e) {
            if (AppConstants.DEBUG_LOGGING) e.printStackTrace();
            return null;
        }
    }

    /** Uploads the account picture form to SetAccountPicture.php. */
    protected String postMultipart(MultipartEntity entity, boolean encrypt, int leftPad, int rightPad) throws ServerError {
        // PICTURE_URL is fixed, so setServerIp never changes where the upload goes.
        final HttpPost request = createPost(PICTURE_URL);
        request.setEntity(entity);
        return decodeReply(executePost(request), encrypt, leftPad, rightPad);
    }

    /** Executes the request and returns the reply's lines joined with "\n". */
    protected String executePost(HttpPost request) throws ServerError {
        try {
            // Each call builds a new client and connection manager, so no connection is reused
            // across requests.
            final HttpResponse response = createClient().execute(request);
            if (AppConstants.DEBUG_LOGGING) {
                Log.d(TAG, request.getURI() + " -> " + response.getStatusLine().getStatusCode());
            }
            // Any status other than 200 throws before the body is read, so callers never receive
            // an error page as a reply.
            if (response.getStatusLine().getStatusCode() != 200) {
                throw new ServerError("SERVER_BAD_CONNECTION");
            }
            final StringBuilder body = new StringBuilder();
            if (response.getEntity() != null) {
                final BufferedReader reader = new BufferedReader(
                        new InputStreamReader(response.getEntity().getContent(), Charset.forName("UTF-8")));
                String line;
                while ((line = reader.readLine()) != null) {
                    // The newline goes only between lines, so a trailing line break is dropped;
                    // example: a body of "-1" followed by a newline becomes "-1", which
                    // decodeReply then recognises.
                    if (body.length() > 0) body.append('\n');
                    body.append(line);
                }
                reader.close();
            }
            return body.toString();
        } catch (IOException e) {
            if (AppConstants.DEBUG_LOGGING) e.printStackTrace();
            throw new ServerError("SERVER_BAD_CONNECTION");
        }
    }

    private static String decodeReply(String reply, boolean encrypt, int leftPad, int rightPad) {
        // The "-1" check comes first so that a server failure is passed on untouched instead of
        // being stripped and decoded.
        if (reply.equals("-1") || !encrypt) {
            return reply;
        }
        final String decoded = PayloadCodec.decode(reply, leftPad, rightPad);
        // A reply that does not decode becomes "-1", so callers handle it as a server failure.
        return (decoded != null) ? decoded : "-1";
    }

    private DefaultHttpClient createClient() {
        final BasicHttpParams httpParams = new BasicHttpParams();
        // Connecting and reading each time out after 30 s; a timeout is an IOException and so
        // becomes SERVER_BAD_CONNECTION.
        HttpConnectionParams.setConnectionTimeout(httpParams, TIMEOUT_MS);
        HttpConnectionParams.setSoTimeout(httpParams, TIMEOUT_MS);
        final SchemeRegistry schemeRegistry = new SchemeRegistry();
        // Both schemes are registered so that requestFlag can choose either; https goes through
        // the pinned factory.
        schemeRegistry.register(new Scheme("https", socketFactory, 443));
        schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
        return new DefaultHttpClient(new SingleClientConnManager(httpParams, schemeRegistry), httpParams);
    }
}

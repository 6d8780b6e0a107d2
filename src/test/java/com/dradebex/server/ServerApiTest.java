package com.dradebex.server;

import static org.junit.Assert.assertEquals;

import com.dradebex.standin.StandInServer;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ServerApiTest {

    private StandInServer server;

    @Before
    public void startServer() throws Exception {
        server = StandInServer.start();
        server.state().addUser("ann@example.com", "Ann", "secret1");
        // ServerApi is a singleton, so its address is set in every setup to be sure it points at
        // the local server.
        ServerApi.getInstance().setServerIp("127.0.0.1");
    }

    @AfterClass
    public static void stopServer() {
        StandInServer.stop();
    }

    @Test
    public void loginWithoutEncryptionSendsAndReadsPlainText() throws Exception {
        assertEquals("ann@example.com|Ann", ServerApi.getInstance().loginWithEmail("ann@example.com", "secret1", false));
    }

    @Test
    public void requestFlagUsesPlainHttp() throws Exception {
        // Set on the server's state so the reply shows that the value travelled through the
        // request.
        server.state().requiredAppVersion = "6.2";
        assertEquals("android|6.2", ServerApi.getInstance().getRequiredAppVersion(true, true));
    }
}

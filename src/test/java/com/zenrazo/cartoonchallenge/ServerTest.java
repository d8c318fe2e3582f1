package com.zenrazo.cartoonchallenge;

import com.zenrazo.cartoonchallenge.server.GameServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Runs each test of a subclass under Robolectric against a fresh game server stand-in. */
@RunWith(RobolectricTestRunner.class)
public abstract class ServerTest {

    protected GameServer server;

    @Before
    public void startServer() {
        server = GameServer.start();
    }

    @After
    public void stopServer() {
        server.stop();
    }
}

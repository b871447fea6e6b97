package com.dralevo.loancreditmaster;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;

// each test: the device set up, the stand-in server started from an empty state with short timers
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    static final String STATE = "target/test-state.properties";

    @Before
    public void startDevice() throws Exception {
        Device.setUp();
        // Each test gets a new server; the timers are shortened so the tests wait less.
        server("timer=200", "timer1=3000");
    }

    // restarts the server with other settings, its state given as lines
    void server(String... settingsThenState) throws Exception {
        // The running server is stopped before another is started.
        if (Device.server != null) Device.server.stop();
        // Settings come first; the first line starting with "u." or "users" begins the state.
        // ("version=1.2", "u.1.code=X") gives settings [version=1.2] and state [u.1.code=X].
        int split = 0;
        while (split < settingsThenState.length && !settingsThenState[split].startsWith("u.")
                && !settingsThenState[split].startsWith("users")) split++;
        // Written before the server starts, so it loads this state. With no state lines the file
        // is empty.
        Files.write(Paths.get(STATE), Arrays.asList(settingsThenState).subList(split, settingsThenState.length));
        Device.startServer(STATE, Arrays.copyOf(settingsThenState, split));
    }

    @After
    public void stopServer() throws Exception {
        // 300 ms while the looper keeps idling, so replies still in flight land before the server
        // stops.
        long settled = System.currentTimeMillis() + 300;
        Device.until(() -> System.currentTimeMillis() > settled);
        Device.server.stop();
        Device.server = null;
    }
}

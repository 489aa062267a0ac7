package com.syvevel.im.host;

import com.syvevel.standin.Backend;
import com.syvevel.standin.CardDevice;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.InputStreamReader;

/**
 * README's start command (the program run in its host, not a test of it): with the stand-in
 * backend and the card device (machine code {@value #CARD}, its hotspot in the device's Wi-Fi
 * range) running, Host launches AppStart and carries out the script that -Dscript names ("-", the
 * default, reads standard input), printing each screen it reaches.
 */
@RunWith(RobolectricTestRunner.class)
public class StartHost {
    /** The machine code of the card device; its hotspot is named YJBW and the code. */
    static final String CARD = "YJB0001";

    @Test
    public void run() throws Exception {
        Backend backend = HostBackend.start().getBackend();
        String script = System.getProperty("script", "-");
        BufferedReader reader = new BufferedReader("-".equals(script)
                ? new InputStreamReader(System.in) : new FileReader(script));
        CardDevice card = CardDevice.start();
        System.out.println("-- card device " + CARD + " on port " + card.getPort());
        Host host = new Host(System.out, backend);
        host.wifi("HomeNet", "YJBW" + CARD);
        host.launch();
        String line;
        while ((line = reader.readLine()) != null) {
            host.perform(line);
        }
        System.out.println("== end of script");
    }
}

/*
 * Reads every command first, then starts the activity and runs the commands in order. It prints
 * each call's return value, followed by the engine messages and VectorAds log lines the command
 * produced. Lines are split on the first two spaces, so a message may itself contain spaces, and a
 * missing message is sent as an empty string. An unknown first word does nothing, but the looper
 * still idles and new output still prints.
 */
package com.vector;

import com.vector.unity.games.ads.UnityPlayerAdsActivity;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/**
 * The host example: launches UnityPlayerAdsActivity under Robolectric and plays the engine's
 * part from the command file named by -Dcommands. Each line is "plat CODE MESSAGE",
 * "ads CODE MESSAGE" or "wait SECONDS". Run it with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
public class HostRun {
    /**
     * Index of the next log entry to print, so each entry is printed once across calls.
     */
    private int printed;

    @Test
    public void run() throws Exception {
        List<String> lines = Files.readAllLines(Paths.get(System.getProperty("commands")));
        UnityPlayerAdsActivity activity = Engine.start();
        print();
        for (String line : lines) {
            String[] words = line.trim().split(" ", 3);
            String message = words.length > 2 ? words[2] : "";
            if (words[0].equals("plat")) {
                System.out.println("plat " + words[1] + " -> " + activity._invokePlat(Integer.parseInt(words[1]), message));
            } else if (words[0].equals("ads")) {
                System.out.println("ads " + words[1] + " -> " + activity._invokeAds(Integer.parseInt(words[1]), message));
            } else if (words[0].equals("wait")) {
                // Advances the looper clock, so delayed ad callbacks and timers fire before the
                // next command.
                Engine.wait(Integer.parseInt(words[1]));
            }
            Engine.idle();
            print();
        }
    }

    /** Prints the engine messages and ad log lines that came since the last call. */
    private void print() {
        List<ShadowLog.LogItem> logs = ShadowLog.getLogs();
        for (; printed < logs.size(); printed++) {
            ShadowLog.LogItem item = logs.get(printed);
            if (item.tag.equals("UnitySendMessage") || item.tag.equals("VectorAds")) {
                System.out.println(item.tag + ": " + item.msg);
            }
        }
    }
}

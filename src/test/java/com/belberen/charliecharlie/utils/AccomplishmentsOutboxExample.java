/*
 * Runs the outbox by hand and prints what it does. Each angle from the angles system property, or
 * the default list, is classified with toasts allowed, and the yes and no counts are printed with
 * any toast that call raised. The state is then saved, loaded into a second outbox and pushed,
 * first through an unconnected client and then through a connected one, printing what each push
 * delivered.
 */
package com.belberen.charliecharlie.utils;

import com.google.android.gms.common.api.GoogleApiClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * The example: mvn -q test -Dtest=AccomplishmentsOutboxExample -Dangles="135 45 -45".
 * Surefire's default includes leave it out of the plain test run.
 */
@RunWith(RobolectricTestRunner.class)
public class AccomplishmentsOutboxExample {

    @Test
    public void run() {
        AccomplishmentsOutbox outbox = new AccomplishmentsOutbox(RuntimeEnvironment.getApplication());
        outbox.loadLocal();
        // Trimming and splitting on runs of whitespace lets the property use any spacing; a word
        // that is not an integer makes Integer.valueOf throw.
        for (String angle : System.getProperty("angles", "135 45 -45 300 90").trim().split("\\s+")) {
            // The toast count is read before each call, so a toast is printed only when that call
            // raised one rather than repeating an earlier toast's text.
            int toasts = ShadowToast.shownToastCount();
            outbox.calculateYesNoAccomplishments(Integer.valueOf(angle), false);
            System.out.println("angle " + angle + ": Yes " + outbox.getLeaderboard_yes_counter()
                    + ", No " + outbox.getLeaderboard_no_counter()
                    + (ShadowToast.shownToastCount() > toasts ? ", toast: " + ShadowToast.getTextOfLatestToast() : ""));
        }
        outbox.saveLocal();

        // A second instance loading what saveLocal stored stands for the app being restarted.
        AccomplishmentsOutbox restarted = new AccomplishmentsOutbox(RuntimeEnvironment.getApplication());
        restarted.loadLocal();
        GoogleApiClient client = new GoogleApiClient();
        restarted.pushAccomplishments(client);
        print("push, not connected", client);
        // The same client is reused after connect(), so the second print shows only what the
        // connected push sent.
        client.connect();
        restarted.pushAccomplishments(client);
        print("push, connected", client);
    }

    private static void print(String push, GoogleApiClient client) {
        System.out.println(push + ": unlocked " + client.getUnlockedAchievements()
                + ", steps " + client.getAchievementSteps() + ", scores " + client.getSubmittedScores());
    }
}

/*
 * Checks the outbox under Robolectric: how answer angles are classified into yes and no, how
 * progress counters and leaderboard values change, how achievements unlock once with or without a
 * toast, and how state survives saveLocal and loadLocal. Pushing to a Games client is checked for
 * what it sends, what it clears and what it saves. Passing true as the last argument of an unlock
 * or classify call keeps it silent, which several tests use to keep toast counts at zero.
 */
package com.belberen.charliecharlie.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.belberen.charliecharlie.R;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class AccomplishmentsOutboxTest {

    /**
     * Robolectric gives each test a fresh application, so every test starts with no toasts shown
     * and nothing saved; JUnit builds a new instance per test, so each test also gets its own
     * outbox.
     */
    private final Context context = RuntimeEnvironment.getApplication();
    private final AccomplishmentsOutbox outbox = new AccomplishmentsOutbox(context);

    /**
     * Resolves a string resource to the id the outbox keeps in its history and the client keys its
     * maps by.
     */
    private String id(int resId) {
        return context.getString(resId);
    }

    /**
     * The getters return Integer; casting to int picks assertEquals(long, long), which avoids an
     * ambiguous call with the Object overload.
     */
    private static void assertCounts(int yes, int no, AccomplishmentsOutbox o) {
        assertEquals(yes, (int) o.getLeaderboard_yes_counter());
        assertEquals(no, (int) o.getLeaderboard_no_counter());
    }

    /**
     * Push is expected to send nothing through an unconnected client, so tests that check what was
     * sent connect first.
     */
    private static GoogleApiClient connectedClient() {
        GoogleApiClient client = new GoogleApiClient();
        client.connect();
        return client;
    }

    @Test
    public void classifiesAnswersAndUnlocksTheFirstYesAndNo() {
        // Yes is expected strictly inside (90,180), (270,360), (-90,0) and (-270,-180): 135 and
        // -45 are yes and 45 is no. That gives yes 2 and no 1, with each yes and each no progress
        // counter advanced once per answer.
        outbox.calculateYesNoAccomplishments(135, false);
        outbox.calculateYesNoAccomplishments(-45, false);
        outbox.calculateYesNoAccomplishments(45, false);

        assertCounts(2, 1, outbox);
        assertTrue(outbox.isAchievement_yes());
        assertTrue(outbox.isAchievement_no());
        assertEquals(2, (int) outbox.getAchievement_for_the_tenth_time_yes());
        assertEquals(2, (int) outbox.getAchievement_fifty_shades_of_yes());
        assertEquals(2, (int) outbox.getAchievement_100_yes_are_a_lot_of_yes());
        assertEquals(1, (int) outbox.getAchievement_for_the_tenth_time_no());
        assertEquals(1, (int) outbox.getAchievement_fifty_shades_of_no());
        assertEquals(1, (int) outbox.getAchievement_100_no_are_a_lot_of_no());
        // The history lists ids in the order they were first unlocked, and only the first yes and
        // the first no raise a toast, which gives two toasts.
        assertEquals(List.of(id(R.string.achievement_yes), id(R.string.achievement_no)), outbox.getAchievementsHistory());
        assertEquals(2, ShadowToast.shownToastCount());
    }

    @Test
    public void yesOnlyStrictlyInsideTheFourRanges() {
        // Angles just inside each of the four ranges, on both signs, must all count as yes.
        for (int angle : new int[] {91, 179, 271, 359, -1, -89, -181, -269}) {
            AccomplishmentsOutbox o = new AccomplishmentsOutbox(context);
            o.calculateYesNoAccomplishments(angle, true);
            assertEquals("angle " + angle, 1, (int) o.getLeaderboard_yes_counter());
        }
        // Range boundaries and values outside -360..360 fall through to no.
        for (int angle : new int[] {90, 180, 270, 360, 0, -90, -180, -270, 400, -400}) {
            AccomplishmentsOutbox o = new AccomplishmentsOutbox(context);
            o.calculateYesNoAccomplishments(angle, true);
            assertEquals("angle " + angle, 1, (int) o.getLeaderboard_no_counter());
        }
        assertEquals(0, ShadowToast.shownToastCount());
    }

    /**
     * The first unlock sets the flag, records the id and toasts. The push clears the flag, but the
     * id stays in the history, so the second unlock must leave the flag false and add no history
     * entry or toast.
     */
    @Test
    public void unlocksOnceWithAToastEvenAfterAPushClearedTheFlag() {
        outbox.unlockAchievement_charlie_charlie_are_you_here(false);
        assertTrue(outbox.isAchievement_charlie_charlie_are_you_here());
        assertEquals(List.of(id(R.string.achievement_charlie_charlie_are_you_here)), outbox.getAchievementsHistory());
        assertEquals(id(R.string.text_achievement_unlocked), ShadowToast.getTextOfLatestToast());

        outbox.pushAccomplishments(connectedClient());
        outbox.unlockAchievement_charlie_charlie_are_you_here(false);

        assertFalse(outbox.isAchievement_charlie_charlie_are_you_here());
        assertEquals(1, outbox.getAchievementsHistory().size());
        assertEquals(1, ShadowToast.shownToastCount());
    }

    @Test
    public void silentUnlockShowsNoToastAndAnIdInTheHistoryIsNotUnlocked() {
        outbox.unlockAchievement_what_the_hell_was_that(true);
        assertTrue(outbox.isAchievement_what_the_hell_was_that());
        assertEquals(0, ShadowToast.shownToastCount());

        // An id already in the history blocks the unlock even though the flag was never set.
        outbox.setAchievementsHistory(new ArrayList<>(List.of(id(R.string.achievement_no))));
        outbox.unlockAchievement_no(false);
        assertFalse(outbox.isAchievement_no());
        assertEquals(0, ShadowToast.shownToastCount());
    }

    @Test
    public void countsProgressExceptForIdsInTheHistory() {
        // Only fifty_shades_of_no is in the history, so its increment must be skipped while the
        // other five progress counters reach 1.
        outbox.setAchievementsHistory(new ArrayList<>(List.of(id(R.string.achievement_fifty_shades_of_no))));
        outbox.incrementAchievement_for_the_tenth_time_yes();
        outbox.incrementAchievement_fifty_shades_of_yes();
        outbox.incrementAchievement_100_yes_are_a_lot_of_yes();
        outbox.incrementAchievement_for_the_tenth_time_no();
        outbox.incrementAchievement_fifty_shades_of_no();
        outbox.incrementAchievement_100_no_are_a_lot_of_no();
        // Leaderboard counts are set outright, while the paranormal count goes up by one per call
        // and ends at 2.
        outbox.setLeaderboard_yes_counter(7);
        outbox.setLeaderboard_no_counter(3);
        outbox.upLeaderboard_paranormal_events_suffered();
        outbox.upLeaderboard_paranormal_events_suffered();

        assertEquals(1, (int) outbox.getAchievement_for_the_tenth_time_yes());
        assertEquals(1, (int) outbox.getAchievement_fifty_shades_of_yes());
        assertEquals(1, (int) outbox.getAchievement_100_yes_are_a_lot_of_yes());
        assertEquals(1, (int) outbox.getAchievement_for_the_tenth_time_no());
        assertEquals(0, (int) outbox.getAchievement_fifty_shades_of_no());
        assertEquals(1, (int) outbox.getAchievement_100_no_are_a_lot_of_no());
        assertCounts(7, 3, outbox);
        assertEquals(2, (int) outbox.getLeaderboard_paranormal_events_suffered());
    }

    @Test
    public void keepsTheOutboxAcrossARestart() {
        // 135 is yes and 45 is no, so together with the two explicit unlocks the history holds
        // four ids.
        outbox.calculateYesNoAccomplishments(135, true);
        outbox.calculateYesNoAccomplishments(45, true);
        outbox.unlockAchievement_charlie_charlie_are_you_here(true);
        outbox.unlockAchievement_what_the_hell_was_that(true);
        outbox.upLeaderboard_paranormal_events_suffered();
        outbox.saveLocal();

        AccomplishmentsOutbox restarted = new AccomplishmentsOutbox(context);
        restarted.loadLocal();

        // Comparing Gson output checks every serialized field at once. assertSame below shows the
        // context comes from the constructor, not from storage.
        assertEquals(new Gson().toJson(outbox), new Gson().toJson(restarted));
        assertTrue(restarted.isAchievement_charlie_charlie_are_you_here());
        assertEquals(4, restarted.getAchievementsHistory().size());
        assertSame(context, restarted.getContext());
    }

    @Test
    public void loadingWithNothingStoredKeepsTheDefaults() {
        // With nothing stored, loading must leave every default in place.
        outbox.loadLocal();

        assertFalse(outbox.isAchievement_yes());
        assertEquals(0, (int) outbox.getAchievement_for_the_tenth_time_no());
        assertCounts(0, 0, outbox);
        assertTrue(outbox.getAchievementsHistory().isEmpty());
    }

    @Test
    public void pushSendsPendingProgressThenClearsItAndSaves() {
        // Two yes answers and one no answer give 2 steps for each yes achievement and 1 for each
        // no achievement, and the scores 2, 1 and the single paranormal event.
        outbox.calculateYesNoAccomplishments(135, true);
        outbox.calculateYesNoAccomplishments(135, true);
        outbox.calculateYesNoAccomplishments(45, true);
        outbox.unlockAchievement_charlie_charlie_are_you_here(true);
        outbox.unlockAchievement_what_the_hell_was_that(true);
        outbox.upLeaderboard_paranormal_events_suffered();
        GoogleApiClient client = connectedClient();

        outbox.pushAccomplishments(client);

        assertEquals(Set.copyOf(outbox.getAchievementsHistory()), client.getUnlockedAchievements());
        assertEquals(Map.of(id(R.string.achievement_for_the_tenth_time_yes), 2,
                id(R.string.achievement_fifty_shades_of_yes), 2,
                id(R.string.achievement_100_yes_are_a_lot_of_yes), 2,
                id(R.string.achievement_for_the_tenth_time_no), 1,
                id(R.string.achievement_fifty_shades_of_no), 1,
                id(R.string.achievement_100_no_are_a_lot_of_no), 1), client.getAchievementSteps());
        // The scores are compared as longs because the client keys them to Long values, and an
        // Integer would never equal a Long.
        assertEquals(Map.of(id(R.string.leaderboard_yes_counter), 2L, id(R.string.leaderboard_no_counter), 1L,
                id(R.string.leaderboard_paranormal_events_suffered), 1L), client.getSubmittedScores());

        // What push saved must equal a new outbox holding only the leaderboard values and the
        // history. So the push clears the unlock flags and progress counters but keeps the totals
        // and the recorded ids.
        AccomplishmentsOutbox restarted = new AccomplishmentsOutbox(context);
        restarted.loadLocal();
        AccomplishmentsOutbox cleared = new AccomplishmentsOutbox(context);
        cleared.setLeaderboard_yes_counter(2);
        cleared.setLeaderboard_no_counter(1);
        cleared.upLeaderboard_paranormal_events_suffered();
        cleared.setAchievementsHistory(outbox.getAchievementsHistory());
        assertEquals(new Gson().toJson(cleared), new Gson().toJson(restarted));

        // A second push must send nothing new: the unlocked set stays at four, and steps stay at 2
        // instead of being summed to 4.
        outbox.pushAccomplishments(client);
        assertEquals(4, client.getUnlockedAchievements().size());
        assertEquals(2, (int) client.getAchievementSteps().get(id(R.string.achievement_fifty_shades_of_yes)));
    }

    @Test
    public void pushWithoutAConnectionSendsNothingButSaves() {
        outbox.calculateYesNoAccomplishments(45, true);
        GoogleApiClient unconnected = new GoogleApiClient();

        // A null client and an unconnected client must both send nothing, yet the push still
        // saves, so the no answer from 45 is found after loading.
        outbox.pushAccomplishments(null);
        outbox.pushAccomplishments(unconnected);

        assertTrue(unconnected.getUnlockedAchievements().isEmpty());
        assertTrue(unconnected.getAchievementSteps().isEmpty());
        assertTrue(unconnected.getSubmittedScores().isEmpty());
        AccomplishmentsOutbox restarted = new AccomplishmentsOutbox(context);
        restarted.loadLocal();
        assertTrue(restarted.isAchievement_no());
        assertEquals(1, (int) restarted.getAchievement_for_the_tenth_time_no());
    }
}

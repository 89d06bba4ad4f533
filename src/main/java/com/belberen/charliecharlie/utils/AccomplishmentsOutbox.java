/*
 * Keeps Google Play Games achievement and leaderboard progress on the device until it can be sent.
 * calculateYesNoAccomplishments turns each answer angle into yes or no counts, pending unlock
 * flags and pending increment counts. pushAccomplishments sends whatever is pending when the
 * client is connected, clears the sent unlocks and increments, and always ends with saveLocal.
 * saveLocal and loadLocal round-trip the whole object as JSON in SharedPreferences.
 * achievementsHistory is shared state across the class: it blocks repeat unlocks and stops an
 * increment counter from growing once that achievement's id is in it.
 */
package com.belberen.charliecharlie.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.widget.Toast;

import com.belberen.charliecharlie.R;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;
import com.google.gson.Gson;

import java.util.ArrayList;

public class AccomplishmentsOutbox {

    /**
     * Marked transient so Gson leaves it out of the saved JSON; every unlock, increment and push
     * method uses it for string lookups or toasts, so it must be non-null before they run.
     */
    private transient Context context;
    /**
     * Also transient, so it is never serialized; it is fixed at construction to the preferences
     * file named by R.string.preference_file_key.
     */
    private final transient SharedPreferences sharedPref;

    //achievements
    private boolean achievement_charlie_charlie_are_you_here;
    /**
     * Each boolean here means an unlock is waiting to be sent; unlock methods set it to true and
     * pushAccomplishments sets it back to false after calling Games.Achievements.unlock.
     */
    private boolean achievement_what_the_hell_was_that;
    private boolean achievement_yes;
    private boolean achievement_no;
    /**
     * Each Integer here counts steps gathered since the last successful push; pushAccomplishments
     * sends the whole count as one increment and then resets it to 0.
     */
    private Integer achievement_for_the_tenth_time_yes;
    private Integer achievement_fifty_shades_of_yes;
    private Integer achievement_100_yes_are_a_lot_of_yes;
    private Integer achievement_for_the_tenth_time_no;
    private Integer achievement_fifty_shades_of_no;
    private Integer achievement_100_no_are_a_lot_of_no;

    //leaderboards
    private Integer leaderboard_yes_counter;
    /**
     * Unlike the achievement counters, the leaderboard counters are never reset in this class, so
     * they hold running totals that are resubmitted on every push.
     */
    private Integer leaderboard_no_counter;
    private Integer leaderboard_paranormal_events_suffered;

    //achievements already done
    private ArrayList<String> achievementsHistory;

    //getter/setter
    public Context getContext() {
        return context;
    }

    /**
     * Replaces the context used for resource strings and toasts; sharedPref keeps the preferences
     * obtained from the constructor's context.
     */
    public void setContext(Context context) {
        this.context = context;
    }

    public boolean isAchievement_charlie_charlie_are_you_here() {
        return achievement_charlie_charlie_are_you_here;
    }

    /**
     * Works only the first time for a given achievement id: the id goes into achievementsHistory,
     * so a second call finds it there and does nothing, even after the pending flag has been
     * cleared by a push.
     */
    public void unlockAchievement_charlie_charlie_are_you_here(boolean silent) {
        // The same resource string is both the history entry and the id passed to
        // Games.Achievements.unlock, so history and server stay keyed alike.
        if (!achievementsHistory.contains(context.getString(R.string.achievement_charlie_charlie_are_you_here))) {
            this.achievement_charlie_charlie_are_you_here = true;
            achievementsHistory.add(context.getString(R.string.achievement_charlie_charlie_are_you_here));

            if (!silent) {
                // A non-silent unlock shows a short toast; silent only suppresses the toast, and
                // the unlock is still recorded.
                Toast.makeText(context, context.getString(R.string.text_achievement_unlocked), Toast.LENGTH_SHORT).show();
            }
        }
    }

    public boolean isAchievement_what_the_hell_was_that() {
        return achievement_what_the_hell_was_that;
    }

    public void unlockAchievement_what_the_hell_was_that(boolean silent) {
        if (!achievementsHistory.contains(context.getString(R.string.achievement_what_the_hell_was_that))) {
            this.achievement_what_the_hell_was_that = true;
            achievementsHistory.add(context.getString(R.string.achievement_what_the_hell_was_that));

            if (!silent) {
                Toast.makeText(context, context.getString(R.string.text_achievement_unlocked), Toast.LENGTH_SHORT).show();
            }
        }
    }

    public boolean isAchievement_yes() {
        return achievement_yes;
    }

    public void unlockAchievement_yes(boolean silent) {
        if (!achievementsHistory.contains(context.getString(R.string.achievement_yes))) {
            this.achievement_yes = true;
            achievementsHistory.add(context.getString(R.string.achievement_yes));
            if (!silent) {
                Toast.makeText(context, context.getString(R.string.text_achievement_unlocked), Toast.LENGTH_SHORT).show();
            }
        }
    }

    public boolean isAchievement_no() {
        return achievement_no;
    }

    public void unlockAchievement_no(boolean silent) {
        if (!achievementsHistory.contains(context.getString(R.string.achievement_no))) {
            this.achievement_no = true;
            achievementsHistory.add(context.getString(R.string.achievement_no));
            if (!silent) {
                Toast.makeText(context, context.getString(R.string.text_achievement_unlocked), Toast.LENGTH_SHORT).show();
            }
        }
    }

    public Integer getAchievement_for_the_tenth_time_yes() {
        return achievement_for_the_tenth_time_yes;
    }

    /**
     * Adds one pending step unless this achievement's id is already in achievementsHistory;
     * nothing in this class adds increment achievements to the history, so that check depends on
     * entries added elsewhere or loaded from storage.
     */
    public void incrementAchievement_for_the_tenth_time_yes() {
        if (!achievementsHistory.contains(context.getString(R.string.achievement_for_the_tenth_time_yes))) {
            // The Integer is unboxed for the increment, so it would throw if the field were null;
            // the constructor and a complete loaded JSON keep it non-null.
            this.achievement_for_the_tenth_time_yes++;
        }
    }

    public Integer getAchievement_fifty_shades_of_yes() {
        return achievement_fifty_shades_of_yes;
    }

    public void incrementAchievement_fifty_shades_of_yes() {
        if (!achievementsHistory.contains(context.getString(R.string.achievement_fifty_shades_of_yes))) {
            this.achievement_fifty_shades_of_yes++;
        }
    }

    public Integer getAchievement_100_yes_are_a_lot_of_yes() {
        return achievement_100_yes_are_a_lot_of_yes;
    }

    public void incrementAchievement_100_yes_are_a_lot_of_yes() {
        if (!achievementsHistory.contains(context.getString(R.string.achievement_100_yes_are_a_lot_of_yes))) {
            this.achievement_100_yes_are_a_lot_of_yes++;
        }
    }

    public Integer getAchievement_for_the_tenth_time_no() {
        return achievement_for_the_tenth_time_no;
    }

    public void incrementAchievement_for_the_tenth_time_no() {
        if (!achievementsHistory.contains(context.getString(R.string.achievement_for_the_tenth_time_no))) {
            this.achievement_for_the_tenth_time_no++;
        }
    }

    public Integer getAchievement_fifty_shades_of_no() {
        return achievement_fifty_shades_of_no;
    }

    public void incrementAchievement_fifty_shades_of_no() {
        if (!achievementsHistory.contains(context.getString(R.string.achievement_fifty_shades_of_no))) {
            this.achievement_fifty_shades_of_no++;
        }
    }

    public Integer getAchievement_100_no_are_a_lot_of_no() {
        return achievement_100_no_are_a_lot_of_no;
    }

    public void incrementAchievement_100_no_are_a_lot_of_no() {
        if (!achievementsHistory.contains(context.getString(R.string.achievement_100_no_are_a_lot_of_no))) {
            this.achievement_100_no_are_a_lot_of_no++;
        }
    }

    public Integer getLeaderboard_yes_counter() {
        return leaderboard_yes_counter;
    }

    public void setLeaderboard_yes_counter(Integer leaderboard_yes_counter) {
        this.leaderboard_yes_counter = leaderboard_yes_counter;
    }

    public Integer getLeaderboard_no_counter() {
        return leaderboard_no_counter;
    }

    public void setLeaderboard_no_counter(Integer leaderboard_no_counter) {
        this.leaderboard_no_counter = leaderboard_no_counter;
    }

    public Integer getLeaderboard_paranormal_events_suffered() {
        return leaderboard_paranormal_events_suffered;
    }

    /**
     * Counts each paranormal event into the running total that pushAccomplishments submits to the
     * leaderboard.
     */
    public void upLeaderboard_paranormal_events_suffered() {
        this.leaderboard_paranormal_events_suffered++;
    }

    /**
     * Returns the live list, so changes a caller makes to it directly affect which unlocks and
     * increments are later blocked.
     */
    public ArrayList<String> getAchievementsHistory() {
        return achievementsHistory;
    }

    public void setAchievementsHistory(ArrayList<String> achievementsHistory) {
        this.achievementsHistory = achievementsHistory;
    }

    //constructor
    public AccomplishmentsOutbox(Context c) {
        this.context = c;
        // The constructor needs a non-null context because it reads the preference file name from
        // resources right away.
        this.sharedPref = context.getSharedPreferences(context.getString(R.string.preference_file_key), Context.MODE_PRIVATE);

        //init
        achievement_charlie_charlie_are_you_here = false;
        achievement_what_the_hell_was_that = false;
        achievement_yes = false;
        achievement_no = false;
        // Counters start at 0 rather than null so the ++ in the increment methods and the > 0
        // checks in pushAccomplishments can unbox them.
        achievement_for_the_tenth_time_yes = 0;
        achievement_fifty_shades_of_yes = 0;
        achievement_100_yes_are_a_lot_of_yes = 0;
        achievement_for_the_tenth_time_no = 0;
        achievement_fifty_shades_of_no = 0;
        achievement_100_no_are_a_lot_of_no = 0;

        leaderboard_yes_counter = 0;
        leaderboard_no_counter = 0;
        leaderboard_paranormal_events_suffered = 0;

        // Starts with an empty history, so until loadLocal runs every unlock is treated as new.
        achievementsHistory = new ArrayList<>();
    }

    public void saveLocal() {
        SharedPreferences.Editor editor = sharedPref.edit();

        // Gson writes every non-transient field, meaning all flags, counters and the history, but
        // not context or sharedPref.
        String outboxJson = new Gson().toJson(this);
        editor.putString("ACCOMPLISHEMENTS_OUTBOX", outboxJson);
        // commit writes synchronously on the calling thread; its boolean result is ignored here.
        editor.commit();
    }

    public void loadLocal() {
        // A null default marks the case where nothing has been saved yet, and the constructor
        // values are then kept.
        String outboxJson = sharedPref.getString("ACCOMPLISHEMENTS_OUTBOX",null);

        //if outbox exists load it, else do nothing
        if(outboxJson != null) {

            // Gson builds a separate instance whose transient context and sharedPref are not
            // restored, so its fields are copied into this object rather than using that instance
            // directly.
            AccomplishmentsOutbox obj = new Gson().fromJson(outboxJson, getClass());

            // Skips the copy when Gson yields no object, leaving the current values unchanged.
            if(obj != null) {
                this.achievement_charlie_charlie_are_you_here = obj.achievement_charlie_charlie_are_you_here;
                this.achievement_what_the_hell_was_that = obj.achievement_what_the_hell_was_that;
                this.achievement_yes = obj.achievement_yes;
                this.achievement_no = obj.achievement_no;
                this.achievement_for_the_tenth_time_yes = obj.achievement_for_the_tenth_time_yes;
                this.achievement_fifty_shades_of_yes = obj.achievement_fifty_shades_of_yes;
                this.achievement_100_yes_are_a_lot_of_yes = obj.achievement_100_yes_are_a_lot_of_yes;
                this.achievement_for_the_tenth_time_no = obj.achievement_for_the_tenth_time_no;
                this.achievement_fifty_shades_of_no = obj.achievement_fifty_shades_of_no;
                this.achievement_100_no_are_a_lot_of_no = obj.achievement_100_no_are_a_lot_of_no;

                // This object takes over the deserialized list itself rather than a copy, so later
                // unlocks add to that restored history.
                this.achievementsHistory = obj.achievementsHistory;

                this.leaderboard_yes_counter = obj.leaderboard_yes_counter;
                this.leaderboard_no_counter = obj.leaderboard_no_counter;
                this.leaderboard_paranormal_events_suffered = obj.leaderboard_paranormal_events_suffered;
            }
        }
    }

    public void pushAccomplishments(GoogleApiClient gac) {

        // Without a connected client nothing is sent or reset, and saveLocal still runs below, so
        // pending progress survives until a later push succeeds.
        if(gac != null && gac.isConnected()) {
            //unlock achievements where are dirty and reset at 0
            if(achievement_charlie_charlie_are_you_here) {
                Games.Achievements.unlock(gac, context.getString(R.string.achievement_charlie_charlie_are_you_here));
                // Cleared only after the unlock call, so the next push does not send this
                // achievement again.
                achievement_charlie_charlie_are_you_here = false;
            }
            if(achievement_what_the_hell_was_that) {
                Games.Achievements.unlock(gac, context.getString(R.string.achievement_what_the_hell_was_that));
                achievement_what_the_hell_was_that = false;
            }
            if(achievement_yes) {
                Games.Achievements.unlock(gac, context.getString(R.string.achievement_yes));
                achievement_yes = false;
            }
            if(achievement_no) {
                Games.Achievements.unlock(gac, context.getString(R.string.achievement_no));
                achievement_no = false;
            }
            if(achievement_for_the_tenth_time_yes > 0) {
                // Sends the accumulated steps in one call: three yes answers between pushes give a
                // count of 3, sent as a single increment of 3, and the counter then returns to 0.
                Games.Achievements.increment(gac, context.getString(R.string.achievement_for_the_tenth_time_yes), achievement_for_the_tenth_time_yes);
                achievement_for_the_tenth_time_yes = 0;
            }
            if(achievement_fifty_shades_of_yes > 0) {
                Games.Achievements.increment(gac, context.getString(R.string.achievement_fifty_shades_of_yes), achievement_fifty_shades_of_yes);
                achievement_fifty_shades_of_yes = 0;
            }
            if(achievement_100_yes_are_a_lot_of_yes > 0) {
                Games.Achievements.increment(gac, context.getString(R.string.achievement_100_yes_are_a_lot_of_yes), achievement_100_yes_are_a_lot_of_yes);
                achievement_100_yes_are_a_lot_of_yes = 0;
            }
            if(achievement_for_the_tenth_time_no > 0) {
                Games.Achievements.increment(gac, context.getString(R.string.achievement_for_the_tenth_time_no), achievement_for_the_tenth_time_no);
                achievement_for_the_tenth_time_no = 0;
            }
            if(achievement_fifty_shades_of_no > 0) {
                Games.Achievements.increment(gac, context.getString(R.string.achievement_fifty_shades_of_no), achievement_fifty_shades_of_no);
                achievement_fifty_shades_of_no = 0;
            }
            if(achievement_100_no_are_a_lot_of_no > 0) {
                Games.Achievements.increment(gac, context.getString(R.string.achievement_100_no_are_a_lot_of_no), achievement_100_no_are_a_lot_of_no);
                achievement_100_no_are_a_lot_of_no = 0;
            }

            //update leaderboard
            if(leaderboard_yes_counter > 0) {
                // Submits the running total rather than a delta; a yes counter of 12 is submitted
                // as a score of 12 on every push until it grows.
                Games.Leaderboards.submitScore(gac, context.getString(R.string.leaderboard_yes_counter), leaderboard_yes_counter);
            }
            if(leaderboard_no_counter > 0) {
                Games.Leaderboards.submitScore(gac, context.getString(R.string.leaderboard_no_counter), leaderboard_no_counter);
            }
            if(leaderboard_paranormal_events_suffered > 0) {
                Games.Leaderboards.submitScore(gac, context.getString(R.string.leaderboard_paranormal_events_suffered), leaderboard_paranormal_events_suffered);
            }
        }

        //save locally
        saveLocal();
    }

    /**
     * Yes is any angle strictly inside (90,180), (270,360), (-90,0) or (-270,-180); everything
     * else, including the boundaries, is no. For example 135 and -45 count as yes, while 45, 90,
     * 0, 360 and -135 count as no.
     */
    public void calculateYesNoAccomplishments(Integer answerAngle, boolean silent) {
        //calculate
        if ((answerAngle > 90 && answerAngle < 180) ||
                (answerAngle > 270 && answerAngle < 360) ||
                (answerAngle > -90 && answerAngle < 0) ||
                (answerAngle > -270 && answerAngle < -180) ) {

            //YES
            leaderboard_yes_counter++;

            //achievement based on number of yeses
            if(leaderboard_yes_counter == 1) {
                // Fires only when the cumulative yes count reaches exactly 1, which is the very
                // first yes ever once saved totals are loaded; the history check inside makes a
                // repeat call harmless anyway.
                unlockAchievement_yes(silent);
            }

            // Every yes answer adds one step to all three yes-count achievements together, each
            // one skipped if its id is already in the history.
            incrementAchievement_for_the_tenth_time_yes();
            incrementAchievement_fifty_shades_of_yes();
            incrementAchievement_100_yes_are_a_lot_of_yes();
        }
        else {

            //NO
            leaderboard_no_counter++;

            //achievement based on number of no
            if(leaderboard_no_counter == 1) {
                // Mirrors the yes branch: the first no ever recorded unlocks the no achievement,
                // with the same silent toast rule.
                unlockAchievement_no(silent);
            }

            // Every no answer, including every out-of-range angle, adds one step to all three
            // no-count achievements.
            incrementAchievement_for_the_tenth_time_no();
            incrementAchievement_fifty_shades_of_no();
            incrementAchievement_100_no_are_a_lot_of_no();
        }
    }
}

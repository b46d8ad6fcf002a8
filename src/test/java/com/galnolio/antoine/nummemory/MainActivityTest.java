/*
 * Drives MainActivity under Robolectric by tapping grid cells and buttons, then checks the grid,
 * texts, dialogs, toasts and the stored scores. Each test first calls start, directly or through
 * loseAt. start sets the static MainActivity.NUMBER before setup, and the tests read it back to
 * follow level changes. Time moves only through idle, which steps the main looper, so animations
 * and delayed steps finish only when a test idles long enough.
 */
package com.galnolio.antoine.nummemory;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.galnolio.antoine.nummemory.database.Service;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    private GridView grid;

    private void start(int number) {
        // The hint fade never ends: frames must wait for the idled clock.
        ShadowChoreographer.setPaused(true);
        // The count is set before setup so the new activity lays out that many numbers. Because
        // the field is static, each test sets it again here.
        MainActivity.NUMBER = number;
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        grid = activity.findViewById(R.id.grid_view);
        idle(100);
    }

    /**
     * Advances the clock in 100 ms steps, so millis is rounded up to a multiple of 100. For
     * example, 150 runs two steps (200 ms), and 0 runs none.
     */
    private void idle(int millis) {
        for (int t = 0; t < millis; t += 100) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        }
    }

    /** Grid positions of the numbers, indexed by number: each visible cell must show one. */
    private int[] shownNumbers() {
        // The array is sized NUMBER + 1 so a number indexes its own position; index 0 stays
        // unused.
        int[] positions = new int[MainActivity.NUMBER + 1];
        int shown = 0;
        for (int i = 0; i < grid.getChildCount(); i++) {
            TextView cell = (TextView) grid.getChildAt(i);
            if (cell.getVisibility() == View.VISIBLE) {
                // A visible cell with empty or non-numeric text makes parseInt throw, which fails
                // the test.
                positions[Integer.parseInt(cell.getText().toString())] = i;
                shown++;
            }
        }
        // With NUMBER 2 on a 3 by 3 grid, exactly 2 of the 9 cells must be visible.
        assertEquals(MainActivity.NUMBER, shown);
        return positions;
    }

    private TextView cell(int position) {
        return (TextView) grid.getChildAt(position);
    }

    private int visibility(int id) {
        return activity.findViewById(id).getVisibility();
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private ShadowAlertDialog openDialog(int button) {
        activity.findViewById(button).performClick();
        // Only the most recently shown dialog is returned, so the click must come first.
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog());
    }

    /** Taps 1, then the last number out of order twice, and lets the lost cell shrink. */
    private void loseAt(int number) {
        start(number);
        int[] numbers = shownNumbers();
        // Tapping 1 starts the level and blanks the other numbers.
        cell(numbers[1]).performClick();
        idle(100);
        // This is a wrong tap only if the last number is not 2, so number must be at least 3;
        // loseAt(2) would win instead.
        cell(numbers[number]).performClick();
        idle(100);
        cell(numbers[number]).performClick();
        idle(1500);
    }

    @Test
    public void startShowsTwoNumbersOnThreeByThree() {
        start(2);
        // Two numbers are laid out on 3 columns, giving 9 cells.
        assertEquals(3, grid.getNumColumns());
        assertEquals(9, grid.getCount());
        int[] numbers = shownNumbers();
        assertEquals("1", cell(numbers[1]).getText().toString());
        assertEquals("2", cell(numbers[2]).getText().toString());
        assertEquals(activity.getString(R.string.start_text), text(R.id.info_text));
        assertEquals(View.VISIBLE, visibility(R.id.bt_stats));
        assertEquals(View.VISIBLE, visibility(R.id.bt_how_to_play));
        assertEquals(View.GONE, visibility(R.id.clickable));

        // Once the activity is destroyed, the hint stops fading.
        controller.pause().stop().destroy();
        View hint = activity.findViewById(R.id.info_text);
        float alpha = hint.getAlpha();
        idle(1500);
        // A delta of 0 requires the alpha to be exactly unchanged after 1.5 s.
        assertEquals(alpha, hint.getAlpha(), 0f);
    }

    @Test
    public void howToPlayOpensDialog() {
        start(2);
        ShadowAlertDialog dialog = openDialog(R.id.bt_how_to_play);
        assertEquals(activity.getString(R.string.how_to_play), dialog.getTitle().toString());
        assertEquals(activity.getString(R.string.how_to_play_text), dialog.getMessage().toString());
    }

    @Test
    public void playLevelHidesNumbersAndWinAddsOne() {
        start(3);
        int[] numbers = shownNumbers();
        // Tapping 1 starts play: 2 and 3 lose their text, and the hint and buttons are hidden.
        cell(numbers[1]).performClick();
        idle(100);
        assertEquals("1", cell(numbers[1]).getText().toString());
        assertEquals("", cell(numbers[2]).getText().toString());
        assertEquals("", cell(numbers[3]).getText().toString());
        assertEquals(View.INVISIBLE, visibility(R.id.info_text));
        assertEquals(View.GONE, visibility(R.id.layout_buttons));
        // An empty cell and a number already found do nothing.
        for (int i = 0; i < grid.getChildCount(); i++) {
            if (grid.getChildAt(i).getVisibility() != View.VISIBLE) {
                grid.getChildAt(i).performClick();
            }
        }
        cell(numbers[1]).performClick();
        cell(numbers[2]).performClick();
        assertEquals("2", cell(numbers[2]).getText().toString());
        // A correct tap that is not the last one leaves the level unchanged.
        assertEquals(3, MainActivity.NUMBER);
        cell(numbers[3]).performClick();
        idle(100);
        // Finding 3 wins, so the level rises to 4 and the grid grows to 4 by 4, or 16 cells.
        assertEquals(4, MainActivity.NUMBER);
        assertEquals(4, grid.getNumColumns());
        assertEquals(16, grid.getCount());
        assertEquals("4", cell(shownNumbers()[4]).getText().toString());
    }

    @Test
    public void loseStoresScoreAndOffersRestart() {
        loseAt(3);
        // The second wrong tap, during the shrink, stores nothing more.
        assertEquals(1, new Service(activity).getRowCount());
        // Losing at level 3 stores 2, one less than the level. Since it is the first score, it is
        // a new best and shows the toast.
        assertEquals(2, new Service(activity).getBestScore());
        assertEquals(activity.getString(R.string.new_best), ShadowToast.getTextOfLatestToast());
        int[] numbers = shownNumbers();
        // After the loss the numbers are shown again.
        assertEquals("3", cell(numbers[3]).getText().toString());
        assertEquals(activity.getString(R.string.click_to_restart), text(R.id.info_text));
        assertEquals(View.VISIBLE, visibility(R.id.info_text));
        assertEquals(View.VISIBLE, visibility(R.id.clickable));
        assertEquals(View.VISIBLE, visibility(R.id.layout_buttons));

        // The same score again is no new best.
        loseAt(3);
        assertEquals(2, new Service(activity).getRowCount());
        // The toast count adds up across both losses in this test, so 1 means the second loss
        // showed none.
        assertEquals(1, ShadowToast.shownToastCount());
    }

    @Test
    public void restartBuildsTwoNumbers() {
        // The loss happens at level 4, yet the restart returns to 2 numbers.
        loseAt(4);
        activity.findViewById(R.id.clickable).performClick();
        idle(100);
        assertEquals(View.GONE, visibility(R.id.clickable));
        assertEquals(activity.getString(R.string.start_text), text(R.id.info_text));
        assertEquals(2, MainActivity.NUMBER);
        assertEquals(3, grid.getNumColumns());
        assertEquals("2", cell(shownNumbers()[2]).getText().toString());
    }

    @Test
    public void statisticsShowsScoresAndLastTwentyAverage() {
        start(2);
        ShadowAlertDialog dialog = openDialog(R.id.bt_stats);
        assertEquals(activity.getString(R.string.statistics), dialog.getTitle().toString());
        // With an empty table the stats are count 0 (a long), best 0 and average 0.
        assertEquals(activity.getString(R.string.stats_text, 0L, 0, 0f), dialog.getMessage().toString());

        Service service = new Service(activity);
        // 21 scores are stored: 100, then 1 to 20. Their sum is 310, so the whole average is 310 /
        // 21 ≈ 14.76 and the best is 100.
        service.addScore(100);
        for (int score = 1; score <= 20; score++) {
            service.addScore(score);
        }
        String message = openDialog(R.id.bt_stats).getMessage().toString();
        // The last twenty are 1 to 20, excluding the 100, so the local average is 210 / 20 = 10.5.
        assertEquals(activity.getString(R.string.stats_text, 21L, 100, 14.76f) + "\n"
                + activity.getString(R.string.local_avg, 10.5f), message);
    }
}

/*
 * Runs a memory game: numbers 1 to NUMBER are scattered over a square grid and shown until the
 * player taps 1, then hidden, and the rest must be tapped in ascending order. buildGrid fills
 * values and binds GridAdapter, whose cells read the shared current counter to decide which
 * numbers to show and send taps to win, onStartGame or lose. A win raises NUMBER by one and
 * rebuilds the grid. A loss stores NUMBER - 1 through Service and shrinks the tapped cell, then
 * onLose shows every number again along with the clickable overlay, whose tap resets NUMBER to 2.
 */
package com.galnolio.antoine.nummemory;

import android.app.AlertDialog;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.galnolio.antoine.nummemory.database.Service;

public class MainActivity extends AppCompatActivity {

    /**
     * Count of numbers in the current round. It starts at 2, rises by one per win and returns to 2
     * on restart, and being static it outlives this activity instance.
     */
    static int NUMBER = 2;
    /**
     * Overlay shown after a loss; tapping it restarts with two numbers.
     */
    private View clickable;
    private LinearLayout layoutButtons;

    int gridSize;
    private GridView gridView;
    private TextView textInfo;

    /**
     * One entry per cell: 0 for an empty cell, otherwise the number from 1 to NUMBER placed there.
     */
    private int[] values;
    /**
     * How many numbers have been tapped in order; 0 means the round has not started, so every
     * number is shown.
     */
    private int current = 0;
    private GridAdapter adapter;
    /**
     * Cell side in pixels, shared by all cells, and -1 until the first cell is measured after
     * layout.
     */
    private int boxSize = -1;
    /**
     * True while the lost cell shrinks, so no tap counts until onLose.
     */
    private boolean losing = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        gridView = findViewById(R.id.grid_view);
        // Runs after layout so the measured width is known, then makes the grid as tall as it is
        // wide.
        gridView.post(new Runnable() {
            @Override
            public void run() {
                ViewGroup.LayoutParams params = gridView.getLayoutParams();
                params.height = gridView.getMeasuredWidth();
                gridView.setLayoutParams(params);
            }
        });

        buildGrid();
        textInfo = findViewById(R.id.info_text);
        new Runnable() {
            @Override
            public void run() {
                // Toggles alpha between 1 and 0: from 1, abs(1 - 1) gives 0, and from 0 it gives
                // 1. The end action reruns this runnable, so the hint blinks once a second.
                textInfo.animate().alpha(Math.abs(textInfo.getAlpha() - 1f)).setDuration(1000)
                        .withEndAction(this).start();
            }
        }.run();

        findViewById(R.id.bt_stats).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showStats();
            }
        });
        findViewById(R.id.bt_how_to_play).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showHowToPlay();
            }
        });

        layoutButtons = findViewById(R.id.layout_buttons);

        clickable = findViewById(R.id.clickable);
        clickable.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                textInfo.setText(R.string.start_text);
                textInfo.setVisibility(View.VISIBLE);
                view.setVisibility(View.GONE);

                NUMBER = 2;
                buildGrid();
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Ends the hint fade, so its end action no longer restarts it and holds this activity.
        textInfo.animate().cancel();
        super.onDestroy();
    }

    private void buildGrid() {
        // Enough rows and columns for NUMBER numbers, e.g. 3 for 2 or 3 numbers.
        gridSize = getGridSize(NUMBER);
        // Makes the next bound cell measure its width again, since the column count may have
        // changed.
        boxSize = -1;
        values = new int[gridSize * gridSize];
        int j;
        // Places 1 to NUMBER in distinct random cells and retries any pick that is already taken;
        // getGridSize always gives more cells than numbers, so a free cell exists.
        for (int i = 1; i <= NUMBER; i++) {
            do {
                // Math.random() is below 1, so the index stays within 0 to gridSize squared minus
                // 1.
                j = (int) (Math.random() * gridSize * gridSize);
            } while (values[j] != 0);
            values[j] = i;
        }
        adapter = new GridAdapter();
        gridView.setNumColumns(gridSize);
        gridView.setAdapter(adapter);
    }

    private class GridAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return values.length;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Inflates a new cell on every call and does not reuse convertView.
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.box_view, parent, false);
            updateView(v, position);
            return v;
        }

        private void updateView(final View v, final int position) {
            // Adapt height
            if (boxSize > 0) {
                ViewGroup.LayoutParams params = v.getLayoutParams();
                params.height = boxSize;
                v.setLayoutParams(params);
            } else {
                // No size is known yet, so the cell is measured after layout. The first cell to
                // run sets boxSize and later ones reuse it, which keeps all cells square and
                // equal.
                v.post(new Runnable() {
                    @Override
                    public void run() {
                        if (boxSize <= 0) {
                            boxSize = v.getMeasuredWidth();
                        }
                        ViewGroup.LayoutParams params = v.getLayoutParams();
                        params.height = boxSize;
                        v.setLayoutParams(params);
                    }
                });
            }

            final int number = values[position];
            if (number > 0) {
                v.setVisibility(View.VISIBLE);
                // Before the first tap, and after a loss, every number shows; during play only the
                // numbers already found, up to current, show.
                if (current == 0 || current >= number) {
                    ((TextView) v).setText("" + number);
                } else {
                    ((TextView) v).setText("");
                }

            } else {
                v.setVisibility(View.INVISIBLE);
            }
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Taps on found numbers or empty cells do nothing. A wrong tap before 1 is
                    // ignored as well, and so is any tap while a lost cell shrinks.
                    if (number > current && !losing) {
                        // Only the next number in sequence advances. Reaching NUMBER wins, and
                        // reaching 1 starts play and hides the rest by rebinding the grid.
                        if (number == current + 1) {
                            current++;
                            ((TextView) view).setText("" + number);
                            if (current == NUMBER) {
                                win();
                            } else if (current == 1) {
                                onStartGame();
                            }
                        } else if (current != 0) {
                            // A number beyond the next one ends the round, but only once play has
                            // begun.
                            lose(view);
                        }
                    }
                }
            });
        }
    }

    private void showStats() {
        Service service = new Service(this);
        long rowCount = service.getRowCount();
        int bestScore = service.getBestScore();
        double wholeAverage = service.getWholeAverage();
        String message = getResources().getString(R.string.stats_text, rowCount, bestScore, round2dec(wholeAverage));
        // The recent average needs more than 20 stored games and covers the latest 20.
        if (rowCount > 20) {
            double localAverage = service.getLocalAverage(20);
            message += "\n" + getResources().getString(R.string.local_avg, round2dec(localAverage));
        }
        service.close();
        new AlertDialog.Builder(this)
                .setTitle(R.string.statistics)
                .setMessage(message)
                .setNeutralButton(android.R.string.ok, null)
                .show();
    }

    private void showHowToPlay() {
        new AlertDialog.Builder(this)
                .setTitle(R.string.how_to_play)
                .setMessage(R.string.how_to_play_text)
                .setNeutralButton(android.R.string.ok, null)
                .show();
    }

    private void onStartGame() {
        textInfo.setVisibility(View.INVISIBLE);
        layoutButtons.setVisibility(View.GONE);
        // current is now 1, so rebinding blanks every number except 1.
        adapter.notifyDataSetChanged();
    }

    private void onLose() {
        // Set back to 0 so the rebind reveals every number of the lost round.
        current = 0;
        losing = false;
        adapter.notifyDataSetChanged();
        textInfo.setVisibility(View.VISIBLE);
        textInfo.setText(R.string.click_to_restart);
        clickable.setVisibility(View.VISIBLE);
        layoutButtons.setVisibility(View.VISIBLE);
    }

    private void lose(final View v) {
        Log.i("MainActivity", "lost");
        losing = true;
        Service service = new Service(this);
        int bestScore = service.getBestScore();
        // The score is the size of the previous round, e.g. losing with 5 numbers stores 4. The
        // best is read before addScore so the new score is compared only with earlier ones.
        boolean newBest = (NUMBER - 1 > bestScore);
        service.addScore(NUMBER - 1);
        service.close();
        if (newBest) {
            Toast.makeText(this, R.string.new_best, Toast.LENGTH_SHORT).show();
        }
        // Shrinks and fades the wrong cell over one second while losing blocks taps. The end
        // action restores the cell's look before onLose resets the game.
        v.animate().alpha(0).scaleX(0).scaleY(0).setDuration(1000)
                .withEndAction(new Runnable() {
            @Override
            public void run() {
                v.setAlpha(1f);
                v.setScaleX(1f);
                v.setScaleY(1f);
                onLose();
            }
        }).start();
    }

    private void win() {
        Log.i("MainActivity", "won");
        // Reset before buildGrid so the new, larger grid shows all its numbers.
        current = 0;
        NUMBER++;
        buildGrid();
    }

    /**
     * Returns the smallest side, at least 2, whose triangular count line*(line-1)/2 reaches
     * number. count is 1, 3, 6, 10 as line goes 2, 3, 4, 5, so 2 gives 3, 4 gives 4 and 7 gives 5.
     */
    public static int getGridSize(int number) {
        int count = 1;
        int line = 2;
        while (count < number) {
            count += line;
            line++;
        }
        return line;
    }

    private static float round2dec(double number) {
        // Rounds half up to two decimals, e.g. 3.456 becomes 346.1, truncates to 346, then becomes
        // 3.46.
        return (int) (number * 100 + 0.5) / 100f;
    }
}

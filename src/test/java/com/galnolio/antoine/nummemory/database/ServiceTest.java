/*
 * Checks Service against an empty database, where count, best and average are all zero. It then
 * checks count, best, whole average and last-rows average after four scores are added.
 */
package com.galnolio.antoine.nummemory.database;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ServiceTest {

    @Test
    public void scoresGiveCountBestAndAverages() {
        Service service = new Service(RuntimeEnvironment.getApplication());
        assertEquals(0, service.getRowCount());
        assertEquals(0, service.getBestScore());
        assertEquals(0, service.getWholeAverage(), 0);

        service.addScore(2);
        service.addScore(6);
        service.addScore(3);
        service.addScore(1);
        assertEquals(4, service.getRowCount());
        assertEquals(6, service.getBestScore());
        // (2 + 6 + 3 + 1) / 4 = 12 / 4 = 3.
        assertEquals(3, service.getWholeAverage(), 1e-9);
        // Exactly the last 2 rows: 3 and 1, not 6 too.
        assertEquals(2, service.getLocalAverage(2), 1e-9);
    }
}

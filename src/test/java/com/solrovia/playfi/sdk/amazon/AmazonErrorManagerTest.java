/*
 * Works on the shared singleton. A listener collects errors, two errors are handed in before the
 * main looper runs, and the looper is then idled to deliver them. The stored error is reset and
 * the listener cleared by the end, because both live on the singleton across tests.
 */
package com.solrovia.playfi.sdk.amazon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.solrovia.playfi.sdk.controller.Zone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/**
 * Errors of the service reach the app's listener on the main thread; a null error changes
 * nothing, and a sign-out forgets the error but not the zone it came from.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class AmazonErrorManagerTest {

    @Test
    public void anErrorReachesTheListenerOnTheMainThread() {
        AmazonErrorManager errors = AmazonErrorManager.getInstance();
        List<Error> heard = new ArrayList<>();
        errors.setErrorListener(heard::add);
        Error error = new Error();
        error.setErrorString("Please sign in to Amazon Music again.");

        errors.handleError(error, Zone.ZONE_1);
        // A null error for another zone must neither reach the listener nor replace the stored
        // error or its zone.
        errors.handleError(null, Zone.ZONE_0);
        // Delivery is posted to the main looper, so nothing is heard before idle().
        assertTrue(heard.isEmpty());
        shadowOf(Looper.getMainLooper()).idle();

        // One entry after idle: only the non-null error was delivered.
        assertEquals(1, heard.size());
        assertSame(error, errors.getError());
        assertEquals(Zone.ZONE_1, errors.getErrorSource());

        // resetGeneralError clears only the error; the zone it came from stays, as the next two
        // checks show.
        errors.resetGeneralError();
        assertNull(errors.getError());
        assertEquals(Zone.ZONE_1, errors.getErrorSource());
        errors.setErrorListener(null);
    }
}

/*
 * Checks PlayQueue's rules for moving, repeating, shuffling and inserting by giving it a
 * RecordingValidator instead of a real track check. Each track the queue moves to is passed to
 * validate. The recorder keeps the names it accepted, in order, and counts the start, finish and
 * error hooks. The tests compare those records with each call's returned ValidationResult and the
 * queue's index. songs builds Song objects that differ only in name and URL.
 */
package com.solrovia.playfi.validation;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.solrovia.playfi.sdk.controller.RepeatMode;
import com.solrovia.playfi.sdk.controller.Song;
import com.solrovia.playfi.sdk.controller.Zone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * A service's play queue plays its tracks through the validator, moves through them and skips the
 * ones that fail.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PlayQueueTest {

    /** Starts every track but the failing ones, and records what it started and its hooks. */
    private static final class RecordingValidator implements TrackValidator {
        /**
         * Names in the order validate accepted them. A failing name is never added.
         */
        final List<String> played = new ArrayList<>();
        /**
         * Tests fill this after the queue has started, so a name added later fails only on later
         * validations.
         */
        final Set<String> failing = new HashSet<>();
        /**
         * Hook call counts. In the repeat test every start is matched by exactly one finish or one
         * error.
         */
        int started;
        int finished;
        int errors;

        @Override
        public ValidationResult validate(Song track, Zone zone) {
            if (failing.contains(track.getSongName())) {
                return ValidationResult.INVALID_URL;
            }
            played.add(track.getSongName());
            return ValidationResult.NO_ERROR;
        }

        @Override
        public void onValidationStart(Zone zone) {
            started++;
        }

        @Override
        public void onValidationFinish(Zone zone) {
            finished++;
        }

        @Override
        public void onValidationError(Zone zone) {
            errors++;
        }

        @Override
        public int getErrorCode(Zone zone) {
            return 0;
        }

        @Override
        public boolean isFormatValid(Zone zone) {
            return true;
        }

        @Override
        public boolean isDurationValid(Zone zone) {
            return true;
        }

        @Override
        public boolean isBusy(Zone zone) {
            return false;
        }
    }

    private static List<Song> songs(String... names) {
        List<Song> songs = new ArrayList<>();
        for (String name : names) {
            // Only the name varies between songs, both as the song name and at the end of the URL.
            // The other fields are fixed text, and the last argument is null.
            songs.add(new Song("http://music/" + name, "Album", "a1", "user", name, "Artist", "Album", null));
        }
        return songs;
    }

    @Test
    public void playsAListAndMovesThroughItWithRepeat() {
        RecordingValidator validator = new RecordingValidator();
        PlayQueue queue = new PlayQueue("test", validator);

        // Starting at index 1 plays B, next(true) moves on to C, and next(false) from the last
        // track without repeat returns END_OF_PLAY_QUEUE.
        assertEquals(ValidationResult.NO_ERROR, queue.playListAt(songs("A", "B", "C"), 1, false, Zone.ZONE_0));
        assertEquals(ValidationResult.NO_ERROR, queue.next(true, Zone.ZONE_0));
        assertEquals(ValidationResult.END_OF_PLAY_QUEUE, queue.next(false, Zone.ZONE_0));

        // With REPEAT_ALL, next wraps from C to A. previous from index 0 still returns
        // END_OF_PLAY_QUEUE and plays nothing, as the played list shows.
        queue.setRepeatMode(RepeatMode.REPEAT_ALL);
        assertEquals(ValidationResult.NO_ERROR, queue.next(false, Zone.ZONE_0));
        assertEquals(ValidationResult.END_OF_PLAY_QUEUE, queue.previous(Zone.ZONE_0));

        // With REPEAT_ONE, next(false) replays A, so A appears twice in the played list.
        queue.setRepeatMode(RepeatMode.REPEAT_ONE);
        assertEquals(ValidationResult.NO_ERROR, queue.next(false, Zone.ZONE_0));

        assertEquals(Arrays.asList("B", "C", "A", "A"), validator.played);
        assertEquals(0, queue.getCurrentIndex());
        assertEquals(validator.started, validator.finished + validator.errors);
    }

    @Test
    public void anAutomaticAdvanceSkipsTracksThatFailButAUserSkipReportsTheFailure() {
        RecordingValidator validator = new RecordingValidator();
        PlayQueue queue = new PlayQueue("test", validator);
        queue.playList(songs("A", "B", "C", "D"), Zone.ZONE_1);
        // The failures are added after playList, so A has already played.
        validator.failing.add("B");
        validator.failing.add("C");

        // next(true) meets B's failure, returns it and leaves the index on A.
        assertEquals(ValidationResult.INVALID_URL, queue.next(true, Zone.ZONE_1));
        assertEquals(0, queue.getCurrentIndex());

        // next(false) tries B and C, which both fail, and stops on D at index 3. The three errors
        // are B from the call above plus B and C from this one.
        assertEquals(ValidationResult.NO_ERROR, queue.next(false, Zone.ZONE_1));
        assertEquals(3, queue.getCurrentIndex());
        assertEquals(Arrays.asList("A", "D"), validator.played);
        assertEquals(3, validator.errors);
    }

    @Test
    public void shuffleKeepsTheCurrentTrackAndAllTracks() {
        RecordingValidator validator = new RecordingValidator();
        PlayQueue queue = new PlayQueue("test", validator);
        queue.playList(songs("A", "B", "C", "D", "E"), Zone.ZONE_0);
        // playList starts on A, and this next moves to B at index 1.
        queue.next(true, Zone.ZONE_0);

        queue.setShuffle(true);
        assertEquals("B", queue.getSongs().get(queue.getCurrentIndex()).getSongName());
        // A set of five shows that shuffling kept all five songs, each once.
        assertEquals(5, new HashSet<>(queue.getSongs()).size());

        queue.setShuffle(false);
        // Turning shuffle off restores the original order, with B still current at index 1 and C
        // after it.
        assertEquals(1, queue.getCurrentIndex());
        assertEquals("C", queue.getSongs().get(2).getSongName());
    }

    @Test
    public void insertedTracksPlayNextAndAppendedOnesLast() {
        RecordingValidator validator = new RecordingValidator();
        PlayQueue queue = new PlayQueue("test", validator);
        queue.playList(songs("A", "B"), Zone.ZONE_0);

        queue.appendTracks(songs("Z"), Zone.ZONE_0);
        // insertTrack puts N right after the playing A, while appendTracks put Z after B.
        queue.insertTrack(songs("N").get(0), Zone.ZONE_0);
        // A null song is refused with INVALID_METADATA and changes nothing, so the three next
        // calls play N, B and Z in that order.
        assertEquals(ValidationResult.INVALID_METADATA, queue.addTrack(null, Zone.ZONE_0));

        queue.next(true, Zone.ZONE_0);
        queue.next(true, Zone.ZONE_0);
        queue.next(true, Zone.ZONE_0);
        assertEquals(Arrays.asList("A", "N", "B", "Z"), validator.played);
    }
}

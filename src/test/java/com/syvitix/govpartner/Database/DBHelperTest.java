/*
 * Exercises DBHelper directly on the Robolectric application's database, with one helper opened
 * before each test and closed after it. The first test checks that the schema is present and how a
 * profile edit flips the unsynced flag. The second inserts rows that are either already synced or
 * not yet synced, and checks that each getXForSync query returns only the unsynced ones. It then
 * feeds the server's ids back through the update calls and checks that those rows drop out. Last,
 * it checks that a removed visit is queued as inactive and purged only after its sync status is
 * set.
 */
package com.syvitix.govpartner.Database;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The local store the sync rests on: its schema, the edited profile, and which rows the sync picks up until answered. */
@RunWith(RobolectricTestRunner.class)
public class DBHelperTest {
    private DBHelper db;

    @Before
    public void open() {
        db = new DBHelper(RuntimeEnvironment.getApplication());
        // open() must precede any query; every test relies on it.
        db.open();
    }

    @After
    public void close() {
        db.close();
    }

    @Test
    public void freshDatabaseHoldsTheSchemaAndAnEditedProfileWaitsForSync() {
        for (String table : new String[]{"profile", "schools", "visit", "visit_data", "tests", "test_data", "batches",
                "training_visit", "training_visit_data", "attendance", "visit_parameter", "test_parameter"}) {
            assertTrue(table, db.isTableExists(table, false));
        }
        // A fresh database has nothing to upload.
        assertFalse(db.checkForUnsyncData());

        // A freshly inserted profile counts as synced, with status 1.
        db.insertProfile(1, "Ravi", "Kumar", "15-08-1990", "m", "1", "9876543210", "pass1234", "", "01-01-2024", "", "2");
        assertEquals(1, db.getProfileSyncStatus());

        // Editing one column sets the status to 0, which alone makes checkForUnsyncData true.
        db.updateProfile(1, "first_name", "Meena");
        assertEquals("Meena Kumar", db.getProfileName());
        assertEquals(0, db.getProfileSyncStatus());
        assertTrue(db.checkForUnsyncData());
    }

    @Test
    public void syncQueriesPickUnsyncedRowsUntilTheAnswerMarksThem() {
        // This visit already has a server id and sync status 1, so it must not appear in the sync
        // list.
        db.insertNewVisit("70001", "5001", "301", "12", "10-07-2024", "3", "{}", "36", "1", "", "", 1, 1);
        // No server id and status 0: the only visit the sync query should return.
        String visit = String.valueOf(db.insertNewVisit("", "5001", "301", "12", "11-07-2024", "3", "{}", "30", "1", "", "", 1, 0));
        String answer = String.valueOf(db.insertVisitData("", visit, "313", "", "30", "0", 1, 0));
        // This answer is already synced, so it is left out of the visit's visitData, which is why
        // the size is 1.
        db.insertVisitData("880001", visit, "342", "", "40", "0", 1, 1);
        String test1 = String.valueOf(db.insertNewTest_v2("", "5041", "303", "20", "101", "12-07-2024", "1", "", "", "3", "30", "28", "3", "", "", "", "", 1, 0));
        String test2 = String.valueOf(db.insertNewTest_v2("", "5042", "304", "20", "101", "12-07-2024", "1", "", "", "3", "25", "20", "3", "", "", "", "", 1, 0));
        db.insertTestData("", test1, "84", "", "8", "0", 1, 0);
        db.insertTestData("", test2, "84", "", "5", "0", 1, 0);
        String batch = String.valueOf(db.insertBatch("16", "101", "Batch 2", "12", "101", "Bhopal", "1011", "Phanda", 1, 0));
        String training = String.valueOf(db.insertTrainingVisit("", "16", batch, "13-07-2024", "", "", 1, 0));
        String day = String.valueOf(db.insertAttendance("16", batch, "1", "20", "", "", 1, 0));

        ArrayList<SOVisit> visits = db.getNewVisitsForSync();
        assertEquals(1, visits.size());
        // The expected string is localId, then an empty VisitID, then the answer's local id, e.g.
        // "2||1".
        assertEquals(visit + "||" + answer, visits.get(0).LocalID + "|" + visits.get(0).VisitID + "|" + visits.get(0).visitData.get(0).LocalID);
        assertEquals(1, visits.get(0).visitData.size());
        ArrayList<SOTests> tests = db.getTestsForSync();
        // Both unsynced tests come back in insertion order, each carrying its one unsynced answer.
        assertEquals(test1 + "," + test2 + "|1,1", tests.get(0).LocalID + "," + tests.get(1).LocalID + "|"
                + tests.get(0).TestData.size() + "," + tests.get(1).TestData.size());
        ArrayList<SOBatches> batches = db.getBatchesForSync();
        // The sync object's BatchID is null here even though "16" was passed first to insertBatch.
        assertEquals(batch + "|null", batches.get(0).LocalID + "|" + batches.get(0).BatchID);
        // Training visits and attendance are queried per batch by the batch's local id.
        assertEquals(training, db.getTrainingVisitsForSync(batch).get(0).LocalID);
        assertEquals(day, db.getAttendanceForSync(batch).get(0).LocalID);

        // the ids of the server's answer
        db.updateLocalVisitID(visit, "70009");
        // Takes the answer's local id, the visit's new server id and the answer's server id.
        db.updateLocalVisitData(answer, "70009", "880002");
        db.updateLocalTestID(test1, "60009");
        db.updateLocalTestID(test2, "60010");
        db.updateLocalTrainingVisitID(training, "4502");
        db.updateLocalTrainingAttendaceID(day, "3309");
        // Setting the owner id is what takes the batch, and with it its training visit and
        // attendance, out of the sync lists.
        db.updateBatchOwnerID(batch, "4002");
        assertTrue(db.getNewVisitsForSync().isEmpty());
        assertTrue(db.getTestsForSync().isEmpty());
        assertTrue(db.getBatchesForSync().isEmpty() && db.getTrainingVisitsForSync(batch).isEmpty() && db.getAttendanceForSync(batch).isEmpty());
        // Once every queued row has its server id, nothing remains unsynced.
        assertFalse(db.checkForUnsyncData());

        // a removed visit is uploaded as inactive, and purged only once the server has it
        db.removeVisit(visit, 0);
        // Removal with 0 queues the visit again under its server id 70009 with Active 0.
        assertEquals("70009|0", db.getNewVisitsForSync().get(0).VisitID + "|" + db.getNewVisitsForSync().get(0).Active);
        // While the removal is still unsynced, the purge keeps the row.
        db.deleteRemovedRecords();
        assertTrue(db.isVisitAvailable("70009"));
        db.updateVisitSyncStatusByVID("70009", 1);
        db.deleteRemovedRecords();
        assertFalse(db.isVisitAvailable("70009"));
        // The purge touches only the removed visit; the active synced visit 70001 stays.
        assertTrue(db.isVisitAvailable("70001"));
    }
}

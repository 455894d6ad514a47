/*
 * Loads matches, results and written reports through MatchDAO and ResultDAO against the test
 * server. The first test checks that matches for teams 1 and 3 each carry one of those teams and
 * that m7 has a message count, that team 1's results are grouped by date string, and that reports
 * match the server's count. The second checks that an HTML error page yields empty lists with its
 * status. The third checks that a cancelled fetch never fills its reply while a later fetch still
 * succeeds.
 */
package com.synotro.amateurvoetbalapp.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.synotro.amateurvoetbalapp.ServerTest;
import com.synotro.amateurvoetbalapp.api.model.Match;
import com.synotro.amateurvoetbalapp.api.model.News;
import com.synotro.amateurvoetbalapp.api.model.Result;
import com.synotro.amateurvoetbalapp.net.dao.MatchDAO;
import com.synotro.amateurvoetbalapp.net.dao.ResultDAO;
import com.synotro.clubserver.ClubServer;

import java.util.ArrayList;

import org.junit.Test;

public class MatchAndResultDAOTest extends ServerTest {

    @Test
    public void matchesOfTeamsResultsAndReports() throws Exception {
        Reply<ArrayList<Match>> matches = new Reply<>();
        Reply<ArrayList<Result>> results = new Reply<>();
        Reply<ArrayList<News>> reports = new Reply<>();
        // Teams are passed as one comma-separated string, so a single request covers both.
        new MatchDAO(context).getMatches(key, "1,3", 14, matches);
        new ResultDAO(context).getResults(key, "1", results);
        new ResultDAO(context).getWrittenReports(key, "1", reports);
        await(matches);
        await(results);
        await(reports);

        // Upcoming matches of teams 1 and 3, each tagged with its team; m7 (today) has a chat.
        assertFalse(matches.item.isEmpty());
        Match today = null;
        for (Match m : matches.item) {
            assertTrue(m.getTeamUid().equals("1") || m.getTeamUid().equals("3"));
            if (m.getUid().equals("m7")) today = m;
        }
        assertNotNull(today);
        // Match m7's message info must report two messages.
        assertEquals(2, today.getMessageInfo().getCount());

        // Played matches of team 1, grouped by dd-MM-yyyy.
        assertEquals(2, results.item.size());
        assertTrue(results.item.get(0).getDate().matches("\\d\\d-\\d\\d-\\d{4}"));

        assertEquals(200, reports.code);
        assertEquals(state.reports.getAsJsonArray("1").size(), reports.item.size());
    }

    @Test
    public void htmlErrorPageGivesEmptyMatchesAndResultsWithItsStatus() throws Exception {
        state.outagePage = "<html><body>Service Unavailable</body></html>";
        Reply<ArrayList<Match>> matches = new Reply<>();
        Reply<ArrayList<Result>> results = new Reply<>();
        new MatchDAO(context).getMatches(key, "1,3", 14, matches);
        new ResultDAO(context).getResults(key, "1", results);
        // await returns the reply it waited on, so its item can be read inline.
        assertTrue(await(matches).item.isEmpty());
        assertTrue(await(results).item.isEmpty());
        // Only the results reply is checked for the 503 status.
        assertEquals(503, results.code);
    }

    @Test
    public void cancelledFetchAnswersNothing() throws Exception {
        Reply<ArrayList<Match>> cancelled = new Reply<>(), later = new Reply<>();
        synchronized (ClubServer.get()) { // holds the request in the server until it is cancelled
            MatchDAO dao = new MatchDAO(context);
            dao.getMatches(key, "1,3", 14, cancelled);
            dao.cancelRequest();
            // The pause inside the locked block lets the request reach the server before the lock
            // is released.
            Thread.sleep(300);
        }
        // After release the held request can be answered; this pause gives that answer time to
        // arrive, so a null item later means it was dropped, not pending.
        Thread.sleep(300);
        new MatchDAO(context).getMatches(key, "1,3", 14, later); // answered after the first
        assertFalse(await(later).item.isEmpty());
        // The cancelled request's answer never reaches its Reply, so item stays null.
        assertNull(cancelled.item);
    }
}

/*
 * Reads teams, one team and standings through TeamDAO, then follows a team for a device and reads
 * back players and followed teams. The second test links test-device to user u3, follows team 2
 * and expects u3 among that team's supporters for match m6 with attendance set. It then saves
 * teams 1 and 3 as followed by u4 through AppUserDAO and reads them back. Each Reply records code,
 * item and, in oneArg, which callback form answered.
 */
package com.synotro.amateurvoetbalapp.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.google.gson.Gson;
import com.synotro.amateurvoetbalapp.ServerTest;
import com.synotro.amateurvoetbalapp.api.model.Standing;
import com.synotro.amateurvoetbalapp.api.model.Supporter;
import com.synotro.amateurvoetbalapp.api.model.Team;
import com.synotro.amateurvoetbalapp.api.model.User;
import com.synotro.amateurvoetbalapp.net.dao.AppUserDAO;
import com.synotro.amateurvoetbalapp.net.dao.TeamDAO;

import java.util.ArrayList;

import org.junit.Test;

public class TeamDAOTest extends ServerTest {

    @Test
    public void teamsOneTeamAndItsStandings() throws Exception {
        Reply<ArrayList<Team>> teams = new Reply<>();
        Reply<Team> team = new Reply<>();
        Reply<ArrayList<Standing>> standings = new Reply<>();
        TeamDAO dao = new TeamDAO(context);
        dao.getTeams(key, teams);
        dao.getTeam(key, "1", team);
        dao.getStandings(key, "1", standings);
        await(teams);
        await(team);
        await(standings);

        assertTrue(teams.oneArg && team.oneArg && standings.oneArg);
        assertEquals(state.teams.size(), teams.item.size());
        assertEquals("images/banner.png", team.item.getBannerUrl());
        assertEquals(state.standings.getAsJsonArray("1").size(), standings.item.size());
        // The first standing row must have position 1, so rows come ranked.
        assertEquals(1, standings.item.get(0).getStanding());
    }

    @Test
    public void ownAndFollowedTeamsShowInPlayersAndFollowedTeams() throws Exception {
        // Linking the device to u3 is what lets u3 appear among team 2's players after the follow.
        registerDevice("test-device", "u3");
        Reply<Team> own = new Reply<>();
        new TeamDAO(context).followTeam("2", "test-device", own);
        await(own);
        // Team setup overrides the two-argument form and needs 200.
        assertFalse(own.oneArg);
        assertEquals(200, own.code);
        assertEquals("2", own.item.getUid());

        Reply<ArrayList<Supporter>> players = new Reply<>();
        // Supporters are fetched for team 2 with match m6, and each may then carry an attendance.
        new TeamDAO(context).getSupportersAndFollowersForTeam(key, "2", "m6", players);
        await(players);
        assertTrue(players.oneArg);
        Supporter me = null;
        for (Supporter s : players.item) {
            if (s.getUid().equals("u3")) me = s;
        }
        assertNotNull(me);
        assertNotNull(me.getAttendance());

        // Only the uid is set on this User, parsed from a minimal JSON object.
        User user = new Gson().fromJson("{\"uid\":\"u4\"}", User.class);
        Reply<User> saved = new Reply<>();
        new AppUserDAO(context).saveFollowedTeams(key, "1,3", user, saved);
        await(saved);
        assertEquals(200, saved.code);
        Reply<ArrayList<Team>> followed = new Reply<>();
        new TeamDAO(context).getFollowedTeams(key, "u4", followed);
        await(followed);
        assertTrue(followed.oneArg);
        assertEquals(2, followed.item.size());
        // The followed list must hold team 3 second, matching its place in the saved "1,3".
        assertEquals("3", followed.item.get(1).getUid());
    }
}

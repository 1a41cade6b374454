/*
 * Holds the league in static state: the teams loaded at start-up, up to 284 stored games in
 * parallel arrays, the pairings table for full seasons, and two 48-slot lineups read from packed
 * resources. After each of the player's games, finishGame simulates the other teams' games for the
 * round, stores the player's regular-season result, rebuilds team records and calls
 * advanceSeasonState, which uses Config's state, flags and counters to pick the next opponent, a
 * playoff entry or the end of the run. Standings are never stored; each call scans the game arrays
 * into stats rows, sorts them by points and breaks ties by head-to-head, group record or a random
 * roll. Playoff games are stored finalized with their round as stage, and later rounds find their
 * teams by claiming those games' winners with claimMatchup.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStreamReader;

public final class League {
	/**
	 * Maps each of the 48 lineup slots to an index into positionNames, and loadLineups copies it
	 * into each player's position. For example, slots 0 to 2 hold 0 (QB) and slot 45 holds 17
	 * (PT).
	 */
	public static final int[] positionIndex = { 0, 0, 0, 1, 1, 1, 2, 2,
			3, 3, 3, 3, 3, 4, 4, 5, 5, 6, 6, 6, 7, 7, 7, 8, 8, 8, 9, 9, 9,
			9, 10, 10, 11, 11, 12, 12, 13, 13, 13, 13, 14, 14, 15, 15, 16,
			17, 18, 19 };
	/**
	 * Other methods index this array by team id (getConference, simulateGame, rebuildTeamRecords),
	 * so entry i is expected to hold the team whose id is i.
	 */
	public static Team[] teams;
	/**
	 * Stored games live in these five parallel arrays, one game per index below gameCount.
	 * Capacity is fixed at 284 and addGame writes at gameCount, so a season's games, playoffs
	 * included, must stay below that.
	 */
	public static final byte[] gameHomeTeam = new byte[284];
	public static final byte[] gameAwayTeam = new byte[284];
	public static final int[] gameHomeScore = new int[284];
	public static final int[] gameAwayScore = new int[284];
	/**
	 * Per game, bits 0 to 2 hold the stage, bit value 8 marks a finalized game and 16 a game
	 * already claimed by claimMatchup. Playoff games store their round as the stage; other games
	 * pass -1, which masks to 7.
	 */
	public static final byte[] gameFlags = new byte[284];
	/**
	 * resetSeason sets this to 0 without clearing the arrays; later addGame calls overwrite the
	 * old slots.
	 */
	public static int gameCount = 0;
	/**
	 * Set by simulateRandomRound to the first game of the round it plays, so isTeamScheduled only
	 * sees that round's games.
	 */
	public static int firstGameIndex = 0;
	/**
	 * Indexed by Config.gameMode to give the games per regular season in modes 0, 1 and 2;
	 * setNextOpponent tells the modes apart by the values 16 and 7.
	 */
	public static final byte[] seasonLengths = { 1, 7, 16 };
	/**
	 * Indexed by Config.playoffFormat; advanceSeasonState treats count - 1 as the last round, so
	 * format 1 ends at round 3.
	 */
	public static final byte[] playoffRounds = { 2, 4 };
	/**
	 * Indexed by Config.quarterLengthChoice and copied into Config.quarterMinutes.
	 */
	public static final byte[] quarterLengths = { 3, 5, 7 };
	/**
	 * Flat list of pairs, two bytes each (home id, then away id), sixteen pairs per week: week w
	 * uses pairs w*16 to w*16+15, which are bytes w*32 to w*32+31.
	 */
	public static byte[] pairings;
	/**
	 * Row 0 holds the home team's 48 players and row 1 the away team's, with slot order matching
	 * positionIndex.
	 */
	public static PlayerRatings[][] lineups = new PlayerRatings[2][48];
	public static byte[] sideSelections = new byte[2];
	public static int teamCount;
	public static final String[] positionNames = { "QB", "HB", "FB", "WR", "TE",
			"CE", "OG", "OT", "DT", "DE", "MLB", "SB", "WB", "CB", "SS",
			"FS", "PK", "PT", "PR", "KR" };
	public static int[] teamColors = { 0xc60029, 0xff4100, 0xff2400,
			0x08347b, 0x00286e, 0x520c18, 0xce0018, 0xad0021, 0x2165ad,
			0xce0018, 0x082463, 0x00286e, 0x00514a, 0x005050, 0xce0018,
			0x081c63, 0x006d73, 0x305042, 0x085194, 0x305042, 0x008ab5,
			0x00286e, 0x646464, 0x00286e, 0x160073, 0x8c0021, 0xc6a25a,
			0x293c63, 0xffbe00, 0xce0018, 0x4a86bd, 0x1d3476 };

	public final static void loadLeague() {
		try
		{ 
			// The first stream holds a team-count short, a short giving the size of the shared
			// text, one record per team read by the Team constructor, and then that many chars.
			DataInputStream dis = ResourceLoader.openStream(56);
			League.teamCount = (int)dis.readShort();
			int charsNeeded = (int)dis.readShort();
			League.teams = new Team[League.teamCount];
			for (int i = 0; i < League.teamCount; i++)
				League.teams[i] = new Team(dis);
			// All teams share this one text buffer, sized by the count read before the team
			// records.
			Team.textChars = new char[charsNeeded];
			ResourceLoader.readChars(dis, Team.textChars, 0, charsNeeded);
			dis.close();
			League.resetTeamRecords();
			dis = ResourceLoader.openStream(57);
			// The second stream starts with the pair count and two bytes that are skipped; after
			// that, two bytes per pair fill pairings.
			int pairCount = (int)dis.readShort();
			dis.skipBytes(2);
			League.pairings = new byte[pairCount * 2];
			dis.read(League.pairings, 0, pairCount * 2);
			dis.close();
		} catch (IOException e)
		{ 

		}
		// Runs even when loading failed. Each side gets 48 blank PlayerRatings and a selection of
		// -1; 0xFFFFFFFF is -1 as an int constant, which is why it fits a byte.
		for (int i = 0; i < 2; i++)
		{
			League.sideSelections[i] = 0xFFFFFFFF;
			for (int j = 0; j < 48; j++)
				League.lineups[i][j] = new PlayerRatings();
		}
		// Sets the default matchup of teams 10 and 1, the same pair setupQuickGame uses.
		Config.setTeams(10, 1);
	}

	public final static void resetTeamRecords() {
		for (int i = 0; i < League.teamCount; i++)
		{
			League.teams[i].gamesPlayed = 0;
			League.teams[i].losses = 0;
			League.teams[i].wins = 0;
		}

	}

	public final static void loadLineups() {

		try
		{ 
			// Both lineups are read from the same attribute stream, home first and then away.
			// PlayData.assignments[team][slot] supplies the record and position pair passed to
			// readPlayerAttributes.
			DataInputStream dis = ResourceLoader.openStream(0x320000);
			for (int i = 0; i < 48; i++)
				League.lineups[0][i] = League
						.readPlayerAttributes(League.lineups[0][i],
								PlayData.assignments[Config.homeTeam][i][0],
								PlayData.assignments[Config.homeTeam][i][1],
								dis);
			for (int i = 0; i < 48; i++)
				League.lineups[1][i] = League
						.readPlayerAttributes(League.lineups[1][i],
								PlayData.assignments[Config.awayTeam][i][0],
								PlayData.assignments[Config.awayTeam][i][1],
								dis);
			dis.close();
			// Names come from a second stream in the same slot order, and each slot's position is
			// set from positionIndex after its name is read.
			DataInputStream dis2 = ResourceLoader.openStream(0x320001);

			for (int i = 0; i < 48; i++)
			{
				League.lineups[0][i] = League
						.readPlayerNames(League.lineups[0][i],
								PlayData.assignments[Config.homeTeam][i][0],
								PlayData.assignments[Config.homeTeam][i][1], dis2);
				League.lineups[0][i].position = League.positionIndex[i];
			}

			for (int i = 0; i < 48; i++)
			{
				League.lineups[1][i] = League
						.readPlayerNames(League.lineups[1][i],
								PlayData.assignments[Config.awayTeam][i][0],
								PlayData.assignments[Config.awayTeam][i][1], dis2);
				League.lineups[1][i].position = League.positionIndex[i];
			}
			dis2.close();
		} catch (Exception e)
		{
			// Any failure ends loading here: slots already read keep their new data, and the rest
			// keep what they held before.
			return;
		}
	}

	// Each record packs eight 3-bit ratings into three bytes.
	public final static PlayerRatings readPlayerAttributes (
			PlayerRatings pr, int record, int position, DataInputStream store) {
		try {
			// Returns to the stream's mark, taken as the start of the data, and marks it again so
			// the next call can come back to the same place.
			store.reset();
			store.mark(-1);
			// Each position owns a 144-byte block of 48 three-byte records; position 2, for
			// example, starts at byte 288.
			store.skipBytes(144 * position);

			int bitmap1 = 0;
			int bitmap2 = 0;
			int bitmap3 = 0;

			// Reads records 0 through record and keeps the last one, so record 4 reads 15 bytes
			// and keeps bytes 12 to 14 of the block.
			for (int i = 0; i <= record; i++)
			{
				bitmap1 = store.readUnsignedByte();
				bitmap2 = store.readUnsignedByte();
				bitmap3 = store.readUnsignedByte();
			}

			// Fields run high bit first across the three bytes. For 0xA5, 0x3C, 0x96 this gives
			// style 5, passing 1, receiving (1 << 1) | 0 = 2, running 3, rushBlocking 6,
			// passBlocking 0 | 2 = 2, coverage 2 and blocking 6.
			byte style = (byte) ((bitmap1 & 0xe0) >> 5);
			byte passing = (byte) ((bitmap1 & 0x1c) >> 2);
			byte receiving = (byte) (((bitmap1 & 0x03) << 1) | ((bitmap2 & 0x80) >> 7));
			byte running = (byte) ((bitmap2 & 0x70) >> 4);
			byte rushBlocking = (byte) ((bitmap2 & 0x0e) >> 1);
			byte passBlocking = (byte) (((bitmap2 & 0x01) << 2) | ((bitmap3 & 0xc0) >> 6));
			byte coverage = (byte) ((bitmap3 & 0x38) >> 3);
			byte blocking = (byte) (bitmap3 & 0x07);
			// The values go into fields with other names: style into awareness, running into
			// speed, rushBlocking into agility, passBlocking into strength and coverage into
			// tackling.
			pr.awareness = style;
			pr.passRating = passing;
			pr.catching = receiving;
			pr.speed = running;
			pr.agility = rushBlocking;
			pr.strength = passBlocking;
			pr.tackling = coverage;
			pr.blocking = blocking;
			store.close();
			// Set only after a full read; if an exception is thrown earlier the old id
			// stays.
			pr.id = record;
		} catch (Exception e)
		{
		}
		// After a failure, pr comes back with whatever fields were set before it, and nothing
		// signals the error.
		return pr;
	}

	public final static PlayerRatings readPlayerNames (
			PlayerRatings pr, int record, int position, DataInputStream store) {

		try {
			// The reader is never read from. Closing it also closes store, since
			// InputStreamReader.close closes the stream it wraps.
			InputStreamReader reader = new InputStreamReader(store,
			"ISO-8859-1");
			// A name longer than 20 chars throws inside the loop; the exception is swallowed and
			// pr keeps the previous record's name.
			char[] nameBuf = new char[20];

			// The block starts with one 2-byte offset per position, so position 3 reads its offset
			// from bytes 6 and 7.
			store.reset();
			store.skipBytes(2 * position);

			int namePointer = store.readUnsignedShort();

			// Offsets count from the same mark, so the stream returns there again before jumping.
			store.reset();
			store.skipBytes(namePointer);

			// Records have no fixed size (a prefix byte, a length byte, then that many chars), so
			// records 0 through record are walked in turn. Each pass overwrites prefix and name,
			// leaving the wanted record's values.
			for (int i = 0; i <= record; i++)
			{
				pr.prefix = (char) store.readByte();
				byte length = store.readByte();
				// Each byte maps straight to a char from 0 to 255, the same as ISO-8859-1.
				for (int c = 0; c < length; c++) nameBuf[c] = (char) store.readUnsignedByte();
				pr.name = new String(nameBuf, 0, length);
			}
			reader.close();
			store.close();
		} catch (Exception e)
		{
		}

		return pr;
	}

	public final static void finishGame() {
		// Flag 256 marks a game just set up by setupExhibition or setupQuickGame; no pairing is
		// done then, or in mode 0.
		if (!Config.hasFlag(256) && League.isSeasonMode())
			if (!Config.hasFlag(32))
			{
				// Other teams' games for the current round are simulated before the player's
				// result is stored. Mode 2 plays the week's pairings, other season modes play a
				// random round, and during playoffs (flag 32) the format's playoff round is
				// played.
				if (League.isFullSeason())
					League.simulateWeek();
				else
					League.simulateRandomRound();
			} else if (League.hasFullPlayoffs())
				League.simulatePlayoffRound();
			else
				League.simulateShortPlayoffRound();
		// Results are recorded and standings rebuilt before advanceSeasonState, which reads
		// seasonGames and seasonWins to choose the next state.
		League.recordGameResult();
		League.updateStandings();
		League.advanceSeasonState();
		// 259 is 256 + 2 + 1, the flag values checked by finishGame and prepareSeasonGame.
		Config.setFlag(259, false);
	}

	public final static void setupExhibition() {
		League.resetSeason();
		// Flag 256 makes finishGame and advanceSeasonState skip all season steps; the current home
		// and away teams are kept.
		Config.flags |= 256;
		Config.setTeams(Config.homeTeam, Config.awayTeam);
		Config.progress = 0;
	}

	public final static void setupQuickGame() {
		League.resetSeason();
		// Same as setupExhibition, but with the fixed teams 10 and 1.
		Config.flags |= 256;
		Config.setTeams(10, 1);
		Config.progress = 0;
	}

	/**
	 * Starts a new season: counters back to zero, mode 0, all stored games dropped by setting
	 * gameCount to 0, and the schedule emptied.
	 */
	public final static void resetSeason() {
		// 483 is 256 + 128 + 64 + 32 + 2 + 1, which covers every flag value this class sets or
		// tests.
		Config.setFlag(483, false);
		Config.seasonGames = 0;
		Config.seasonWins = 0;
		Config.playoffRound = 0;
		Config.discipline = 0;
		Config.week = 0;
		Config.fatigue = 0;
		Config.experience = 0;
		Config.gameMode = 0;
		League.gameCount = 0;
		Config.seasonState = 0;
		// With mode 0 this is always seasonLengths[0], which is 1.
		Config.seasonLength = League.seasonLengths[Config.gameMode];
		// For example, quarterLengthChoice 1 gives 5 minutes.
		Config.quarterMinutes = (short) League.quarterLengths[Config.quarterLengthChoice];
		// -1 marks an empty slot; buildSchedule tests slot 0 for it to decide whether a schedule
		// already exists.
		for (int i = 0; i < 7; i++)
			Config.schedule[i] = 0xFFFFFFFF;
		Config.setTeams(Config.homeTeam, Config.awayTeam);
	}

	public final static void prepareSeasonGame() {
		Config.seasonLength = League.seasonLengths[Config.gameMode];
		Config.quarterMinutes = (short) League.quarterLengths[Config.quarterLengthChoice];
		// Must be set before setNextOpponent, which reads homeTeamInfo.id.
		Config.homeTeamInfo = League.teams[Config.homeTeam];
		// Flags 1 and 2, or a state of 1, 3 or 5, skip the opponent step; flag 2 is cleared at the
		// end either way.
		if (!Config.hasFlag(1) && !Config.hasFlag(2) && !League.isOpponentChosen())
			if (League.isSeasonMode())
			{
				League.setNextOpponent();
				// State 1 makes isOpponentChosen true, so a second call before the game does not
				// pick again.
				Config.seasonState = 1;
			} else
				Config.setTeams(Config.homeTeam, Config.awayTeam);
		Config.setFlag(2, false);
	}

	public final static boolean isOpponentChosen() {
		// These are the states set right after an opponent is chosen: 1 by prepareSeasonGame or
		// advanceSeasonState, 3 for the first playoff game and 5 for the last round.
		if (Config.seasonState != 1 && Config.seasonState != 3 && Config.seasonState != 5)
			return false;
		return true;
	}

	public final static boolean qualifiesForPlayoffs() {
		// A group winner returns here, so flag 128 is not set for it.
		if (League.isDivisionWinner())
			return true;
		// Mode 2 needs 10 wins to qualify, other modes need 4; flag 128 records that the
		// threshold, not the division title, qualified the team.
		if (League.isFullSeason() && Config.seasonWins >= 10)
		{
			Config.flags |= 128;
			return true;
		}
		if (!League.isFullSeason() && Config.seasonWins >= 4)
		{
			Config.flags |= 128;
			return true;
		}
		return false;
	}

	public final static boolean isDivisionWinner() {
		// pickDivisionWinner can break ties at random, so two calls on the same standings may
		// disagree; the same holds for listDivisionWinners and pickWildCards.
		if (Config.homeTeamInfo.id == League
				.pickDivisionWinner(Config.homeTeamInfo.conference,
						Config.homeTeamInfo.division))
			return true;
		else
			return false;
	}

	/**
	 * Returns up to two team ids from the given conference, in ranked order, that are neither any
	 * group's winner nor the player's team; unfilled slots stay 0.
	 */
	public final static byte[] pickWildCards (int conference) {
		// These rows count only games against teams of the same conference.
		byte[][] candidates = League.rankConference(conference);
		// Holds winners from both conferences, picked afresh on each call.
		byte[] best = League.listDivisionWinners();
		byte[] results = new byte[2];
		int count = 0;
		// Candidates come from rankConference, sorted by points high to low.
		for (int i = 0; count < 2 && i < candidates.length; i++)
			if (!League.containsValue(candidates[i][0], best)
					&& candidates[i][0] != Config.homeTeamInfo.id )
				results[count++] = candidates[i][0];
		return results;
	}

	/**
	 * One row per group 0..3 of the conference, holding that group's winner's stats, sorted by
	 * points (index 4) high to low.
	 */
	public final static byte[][] rankDivisionWinners (int conference) {
		byte[][] results = new byte[4][];
		for (int i = 0; i < 4; i++)
		{
			byte best = League.pickDivisionWinner(conference, i);
			results[i] = League.buildStatsRow(best);
		}
		// Three bubble passes over four rows sort them by points from high to low; the strict
		// comparison keeps equal rows in group order.
		for (int i = 0; i < 3; i++)
			for (int j = 0; j < 3; j++)
				if (results[j][4] < results[j + 1][4])
				{
					byte[] tmp = results[j];
					results[j] = results[j + 1];
					results[j + 1] = tmp;
				}

		return results;
	}

	/**
	 * Eight group winners, indexed as conference * 4 + group: index 5 is conference 1, group 1.
	 */
	public final static byte[] listDivisionWinners() {
		byte[] best = new byte[8];
		for (int i = 7; i >= 0; i--)
			best[i] = League.pickDivisionWinner(i >> 2, i & 3);
		return best;
	}

	public final static boolean containsValue (int value, byte[] list) {
		for (int i = 0; i < list.length; i++)
			if (list[i] == value)
				return true;
		return false;
	}

	public final static byte pickDivisionWinner (int conference, int division) {
		byte result = 0;
		// Rows count all unfinalized games and come sorted from high to low, so first[4] >=
		// second[4] always holds below.
		byte[][] candidates = League.rankDivision(conference,
				division);
		byte[] first = candidates[0];
		byte[] second = candidates[1];
		byte[] third = candidates[2];
		// A clear leader wins. A tie of the top three goes to breakDivisionTie, and a tie of just
		// the top two goes to head-to-head and then to group record; points of 8, 8 and 6, for
		// example, compare the first two head to head.
		if (first[4] > second[4])
			result = first[0];
		else if (first[4] == second[4] && first[4] == third[4])
			result = League.breakDivisionTie(conference, division);
		else if (first[4] == second[4])
			switch (League.headToHeadResult(first[0], second[0]))
			{
				case 1:
					result = second[0];
					break;
				case 0:
					result = first[0];
					break;
				case 2:
					result = League.pickByDivisionRecord(
							first[0], second[0]);
					break;
			}
		return result;
	}

	public final static byte breakDivisionTie (int conference, int division) {
		int rnd = 0;
		byte result = 0;
		// Ranks again on games inside the group only, so the teams tied here can differ from those
		// tied on overall points.
		byte[][] candidates = League
				.rankDivisionByDivisionGames(conference, division);
		byte[] first = candidates[0];
		byte[] second = candidates[1];
		byte[] third = candidates[2];
		byte[] fourth = candidates[3];
		// One roll of 0 to 99 serves every case: four tied teams split 25 each, three tied split
		// 33, 33 and 34, and two tied split 50 each. With three tied, a roll of 40 picks the
		// second row.
		rnd = League.randomBelow(100);
		if (first[4] > second[4])
			result = first[0];
		else if (first[4] == second[4])
			if (first[4] == third[4])
				if (first[4] == fourth[4])
				{
					if (rnd < 25)
						result = first[0];
					else if (rnd < 50)
						result = second[0];
					else if (rnd < 75)
						result = third[0];
					else
						result = fourth[0];
				} else
				{
					if (rnd < 33)
						result = first[0];
					else if (rnd < 66)
						result = second[0];
					else
						result = third[0];
				}
			else if (rnd < 50)
				result = first[0];
			else
				result = second[0];
		return result;
	}

	/**
	 * Both teams are looked up in team1's group, so team2 is only found if it is in the same group.
	 */
	public final static byte pickByDivisionRecord (int team1, int team2) {
		byte points1 = 0;
		byte points2 = 0;
		byte result = 0;
		byte[][] candidates = League.rankDivisionByDivisionGames(
				League.getConference(team1), League
						.getDivision(team1));
		// The else-if means that if team1 and team2 are equal only points1 is filled.
		for (int i = 0; i < 4; i++) if (candidates[i][0] == team1)
		{
			points1 = candidates[i][4];
		} else if (candidates[i][0] == team2)
		{
			points2 = candidates[i][4];
		}
		// A team not found in the group keeps 0 points, so it ties any team that also has 0, and
		// the coin flip decides.
		if (points1 > points2)
			result = (byte) team1;
		else if (points1 < points2)
			result = (byte) team2;
		else
		{
			if (League.randomBelow(100) < 50)
				result = (byte) team1;
			else
				result = (byte) team2;
		}
		return result;
	}

	/**
	 * Returns 0 if team1 has the better record against team2, 1 if worse, 2 if even or if the two
	 * never met; a game with level scores counts as a loss for team1.
	 */
	public final static int headToHeadResult(int team1, int team2) {
		int wins = 0;
		int losses = 0;

		// Counts every stored game between the two, playoff games included, unlike the stats rows.
		for (int i = 0; i < League.gameCount; i++)
			if (League.gameHomeTeam[i] == team1
					&& League.gameAwayTeam[i] == team2)
			{
				if (League.gameHomeScore[i] > League.gameAwayScore[i])
					wins++;
				else
					losses++;
			} else if (League.gameHomeTeam[i] == team2
					&& League.gameAwayTeam[i] == team1)
			{
				if (League.gameAwayScore[i] > League.gameHomeScore[i])
					wins++;
				else
					losses++;
			}
		if (wins - losses > 0)
			return 0;
		else if (wins - losses < 0)
			return 1;
		else
			return 2;
	}

	public final static byte[] buildStatsRow(int team) {
		// Row layout is [team, wins, losses, ties, points, 0], with a win worth 2 points and a tie
		// worth 1; finalized playoff games are skipped. Three wins, two losses and one tie give
		// [team, 3, 2, 1, 7, 0]. All counts are bytes, so points wrap past 127.
		byte[] results = new byte[6];
		results[0] = (byte) team;
		for (int i = 0; i < League.gameCount; i++)
		{
			if (League.isGameFinalized(i))
			{

			} else if (League.gameHomeTeam[i] == team)
			{
				if (League.gameHomeScore[i] > League.gameAwayScore[i])
				{
					results[1]++;
					results[4] += 2;
				} else if (League.gameHomeScore[i] < League.gameAwayScore[i])
					results[2]++;
				else
				{
					results[3]++;
					results[4]++;
				}
			} else if (League.gameAwayTeam[i] == team)
			{
				if (League.gameAwayScore[i] > League.gameHomeScore[i])
				{
					results[1]++;
					results[4] += 2;
				} else if (League.gameAwayScore[i] < League.gameHomeScore[i])
					results[2]++;
				else
				{
					results[3]++;
					results[4]++;
				}
			}
		}
		return results;
	}

	public final static int getConference (int team) {
		return League.teams[team].conference;

	}

	public final static int getDivision (int team) {
		return League.teams[team].division;

	}

	public final static boolean sameDivision (int team1, int team2) {
		if (League.getConference(team1) == League.getConference(team2)
				&& League.getDivision(team1) == League
						.getDivision(team2))
			return true;
		else
			return false;

	}

	public final static boolean sameConference (int team1, int team2) {
		if (League.getConference(team1) == League.getConference(team2))
			return true;
		else
			return false;
	}

	public final static byte[] buildDivisionStats(int team) {
		// Same layout as buildStatsRow, counting only games whose opponent shares the team's
		// conference and group.
		byte[] results = new byte[6];
		results[0] = (byte) team;
		for (int i = 0; i < League.gameCount; i++)
		{
			byte home = League.gameHomeTeam[i];
			byte away = League.gameAwayTeam[i];
			if (League.isGameFinalized(i))
			{

			} else if (team == home)
			{
				if (League.sameDivision(team, away))
					if (League.gameHomeScore[i] > League.gameAwayScore[i])
					{
						results[1]++;
						results[4] += 2;
					} else if (League.gameHomeScore[i] < League.gameAwayScore[i])
						results[2]++;
					else
					{
						results[3]++;
						results[4]++;
					}
			} else if (team == away)
				if (League.sameDivision(team, home))
					if (League.gameAwayScore[i] > League.gameHomeScore[i])
					{
						results[1]++;
						results[4] += 2;
					} else if (League.gameAwayScore[i] < League.gameHomeScore[i])
						results[2]++;
					else
					{
						results[3]++;
						results[4]++;
					}
		}
		return results;
	}

	public final static byte[] buildConferenceStats(int team) {
		// Same layout again, counting only games against teams of the same conference.
		byte[] results = new byte[6];
		results[0] = (byte) team;
		for (int i = 0; i < League.gameCount; i++)
		{
			byte home = League.gameHomeTeam[i];
			byte away = League.gameAwayTeam[i];
			if (League.isGameFinalized(i))
			{

			} else if (team == home)
			{
				if (League.sameConference(team, away))
					if (League.gameHomeScore[i] > League.gameAwayScore[i])
					{
						results[1]++;
						results[4] += 2;
					} else if (League.gameHomeScore[i] < League.gameAwayScore[i])
						results[2]++;
					else
					{
						results[3]++;
						results[4]++;
					}
			} else if (team == away)
				if (League.sameConference(team, home))
					if (League.gameAwayScore[i] > League.gameHomeScore[i])
					{
						results[1]++;
						results[4] += 2;
					} else if (League.gameAwayScore[i] < League.gameHomeScore[i])
						results[2]++;
					else
					{
						results[3]++;
						results[4]++;
					}
		}
		return results;
	}

	public final static byte[][] rankConference (int conference) {
		// Sixteen slots are filled and all sixteen are compared while sorting, so the conference
		// must hold exactly 16 teams; fewer would leave null rows that the sort dereferences.
		byte[][] results = new byte[16][];
		int count = 0;
		for (int i = 0; i < League.teamCount; i++)
			if (League.teams[i].conference == conference)
			{
				results[count] = League
						.buildConferenceStats(League.teams[i].id);
				count++;
			}

		// Fifteen bubble passes sort by points from high to low, and equal rows keep team-array
		// order.
		for (int i = 0; i < 15; i++)
			for (int j = 0; j < 15; j++)
				if (results[j][4] < results[j + 1][4])
				{
					byte[] tmp = results[j];
					results[j] = results[j + 1];
					results[j + 1] = tmp;
				}

		return results;
	}

	public final static byte[][] rankDivision (int conference, int division) {
		// As in rankConference, the group must hold exactly four teams for the fill and the sort
		// to work.
		byte[][] results = new byte[4][];
		int count = 0;
		for (int i = 0; i < League.teamCount; i++)
			if (League.teams[i].conference == conference
					&& League.teams[i].division == division)
			{
				results[count] = League
						.buildStatsRow(League.teams[i].id);
				count++;
			}

		for (int i = 0; i < 3; i++)
			for (int j = 0; j < 3; j++)
				if (results[j][4] < results[j + 1][4])
				{
					byte[] tmp = results[j];
					results[j] = results[j + 1];
					results[j + 1] = tmp;
				}

		return results;
	}

	public final static byte[][] rankDivisionByDivisionGames (int conference, int division) {
		// Same as rankDivision, but ranked on group-only games from buildDivisionStats.
		byte[][] results = new byte[4][];
		int count = 0;
		for (int i = 0; i < League.teamCount; i++)
			if (League.teams[i].conference == conference
					&& League.teams[i].division == division)
			{
				results[count] = League
						.buildDivisionStats(League.teams[i].id);
				count++;
			}

		for (int i = 0; i < 3; i++)
			for (int j = 0; j < 3; j++)
				if (results[j][4] < results[j + 1][4])
				{
					byte[] tmp = results[j];
					results[j] = results[j + 1];
					results[j + 1] = tmp;
				}

		return results;
	}

	public final static void chooseShortPlayoffOpponent() {
		int result = 0;
		boolean found = false;

		// In round 0 the opponent is the best-ranked group winner of the player's conference other
		// than the player. In later rounds it is the winner of the other conference's unclaimed
		// stage-0 game, which simulateShortPlayoffRound stores.
		if (Config.playoffRound == 0)
		{
			byte[][] candidates = League.rankDivisionWinners(Config.homeTeamInfo.conference);
			for (int i = 0; i < candidates.length && !found; i++)
				if (candidates[i][0] != Config.homeTeamInfo.id)
				{
					result = candidates[i][0];
					found = true;
				}
		} else
			result = League.claimMatchup(League
					.getOtherConference(), 0);
		// If nothing was found, the opponent is team 0.
		Config.setTeams(Config.homeTeam, result);
	}

	public final static int claimMatchup(int conference, int stage) {
		byte result = -1;
		boolean gameFound = false;
		// Takes the first finalized, unclaimed game of the stage whose home team is in the
		// conference and marks it handled, so repeated calls return the winners of successive
		// games. Returns 0 when none is left.
		for (int i = 0; i < League.gameCount && !gameFound; i++)
			if (League.isGameFinalized(i)
					&& League.getGameStage(i) == stage
					&& !League.isGameHandled(i)
					&& League.getConference(League.gameHomeTeam[i]) == conference)
			{
				// Level scores go to the away team; simulateGame never stores level scores.
				if (League.gameHomeScore[i] > League.gameAwayScore[i])
					result = League.gameHomeTeam[i];
				else
					result = League.gameAwayTeam[i];
				League.setGameHandled(i, true);
				gameFound = true;
			}

		if (result == -1)
			result = 0;
		return result;
	}

	/**
	 * Returns the winner of the finalized game of the given stage between home and away in either
	 * home/away order. The last match found wins; 0 if none.
	 */
	public final static int findGameResult(int home, int away, int stage) {
		// Unlike claimMatchup, this does not mark games handled.
		byte result = -1;
		for (int i = 0; i < League.gameCount; i++)
			if (League.isGameFinalized(i)
					&& League.getGameStage(i) == stage)
				if (League.gameHomeTeam[i] == home
						&& League.gameAwayTeam[i] == away)
				{
					if (League.gameHomeScore[i] > League.gameAwayScore[i])
						result = League.gameHomeTeam[i];
					else
						result = League.gameAwayTeam[i];
				} else if (League.gameHomeTeam[i] == away
						&& League.gameAwayTeam[i] == home)
					if (League.gameHomeScore[i] > League.gameAwayScore[i])
						result = League.gameAwayTeam[i];
					else
						result = League.gameHomeTeam[i];
		if (result == -1)
			result = 0;
		return result;
	}

	public final static void chooseFullPlayoffOpponent() {
		int game = 0;
		// Seeds are the four group winners ranked by points, and the wild cards exclude the
		// player.
		byte[][] divisionWinners = League.rankDivisionWinners(Config.homeTeamInfo.conference);
		byte[] wildCards = League.pickWildCards(Config.homeTeamInfo.conference);
		if (Config.playoffRound == 0)
		{
			// Flag 128 set in qualifiesForPlayoffs: the player faces the fourth-ranked group winner.
			if (League.isWildCard())
				game = divisionWinners[3][0];
			else if (League.isPlayerInTopTwo())
			{
				// simulatePlayoffRound plays round 0 and advances playoffRound to 1, so a top-two
				// player skips round 0 and meets the winner of the first own-conference stage-0
				// game.
				League.simulatePlayoffRound();
				game = League.claimMatchup(Config.homeTeamInfo.conference, 0);
			} else
				game = wildCards[1];
		} else if (Config.playoffRound == 1)
		{
			// The other round-0 winner meets the first seed (wild card) or the second seed
			// (simulatePlayoffRound), so the player meets the remaining seed.
			if (League.isWildCard())
				game = divisionWinners[1][0];
			else if (League.isPlayerInTopTwo())
				game = League.claimMatchup(Config.homeTeamInfo.conference, 0);
			else
				game = divisionWinners[0][0];
		} else if (Config.playoffRound == 2)
			game = League.claimMatchup(Config.homeTeamInfo.conference, 1);
		else if (Config.playoffRound == 3)
			game = League.claimMatchup(League
					.getOtherConference(), 2);
		// Round 2 meets the winner of the own conference's stage-1 game, and round 3 the winner of
		// the other conference's stage-2 game. Any other round sends team 0.
		Config.setTeams(Config.homeTeam, game);
	}

	public final static boolean isPlayerInTopTwo() {
		// With the short format this is false whatever the ranking.
		if (League.hasFullPlayoffs())
		{
			byte[][] candidates = League
					.rankDivisionWinners(Config.homeTeamInfo.conference);
			if (Config.homeTeamInfo.id == candidates[0][0])
				return true;
			if (Config.homeTeamInfo.id == candidates[1][0])
				return true;
			return false;
		} else
			return false;

	}

	public final static boolean isWildCard() {
		return Config.hasFlag(128);
	}

	public final static void choosePlayoffOpponent() {
		if (League.hasFullPlayoffs())
			League.chooseFullPlayoffOpponent();
		else
			League.chooseShortPlayoffOpponent();
	}

	/**
	 * Order matters: during the season the next game is queued until seasonGames reaches the
	 * mode's length. At that length, if qualifiesForPlayoffs holds, the playoff opponent is picked
	 * and flag 32 set (state 3); if not, state 2. With flag 32 set, a loss gives state 4. Otherwise, with flag 64
	 * set, state 7; without it, the next opponent is picked and, on the last round
	 * (playoffRounds[index] - 1), state 5 and flag 64 are set.
	 */
	public final static void advanceSeasonState() {
		// Exhibition or quick games (flag 256) and mode 0 change no state.
		if (!Config.hasFlag(256) && League.isSeasonMode())
			if (!Config.hasFlag(32))
			{
				if (Config.seasonGames < League.seasonLengths[Config.gameMode])
				{
					League.setNextOpponent();
					Config.seasonState = 1;
					return;
				}
				// If seasonGames has passed the length, neither branch runs and the state stays as
				// it was.
				if (Config.seasonGames == League.seasonLengths[Config.gameMode])
					if (League.qualifiesForPlayoffs())
					{
						League.choosePlayoffOpponent();
						Config.flags |= 32;
						Config.seasonState = 3;
						return;
					} else
					{
						Config.seasonState = 2;
						return;
					}
			} else if (Config.hasFlag(64))
			{
				// Only a loss ends the run; a level score counts as going on here.
				if (Config.scores[0] < Config.scores[1])
				{
					Config.seasonState = 4;
					return;
				}
				Config.seasonState = 7;
			} else
			{
				if (Config.scores[0] < Config.scores[1])
				{
					Config.seasonState = 4;
					return;
				}
				League.choosePlayoffOpponent();
				// Rounds count from 0, so with playoffFormat 0 (two rounds) round 1 is the last.
				if (Config.playoffRound == League.playoffRounds[Config.playoffFormat] - 1)
				{
					Config.seasonState = 5;
					Config.flags |= 64;
					return;
				}
			}
	}

public final static void setNextOpponent() {
		// Mode 2 (length 16) uses the fixed pairings; mode 1 (length 7) uses the schedule; mode
		// 0 neither.
		if (League.seasonLengths[Config.gameMode] == 16)
			League.setWeekOpponent();
		else if (League.seasonLengths[Config.gameMode] == 7)
			League.setScheduledOpponent();
	}

	public final static void setWeekOpponent() {
		int result = 0;
		// Week 3, for example, searches pairs 48 to 63.
		int start = Config.week * 16;
		int end = start + 16;
		result = League.findOpponent(start, end, Config.homeTeamInfo.id);
		// -1 means the player has no game this week; the week is played out for the other teams
		// and the next week searched. If that also fails, -1 reaches setTeams.
		if (result == -1)
		{
			League.simulateWeek();
			// Records are rebuilt because simulateWeek added games, and the bounds are recomputed
			// because the week has moved on.
			League.rebuildTeamRecords();
			start = Config.week * 16;
			end = start + 16;
			result = League.findOpponent(start, end, Config.homeTeamInfo.id);
		}
		Config.setTeams(Config.homeTeam, result);
	}

	public final static int findOpponent(int start, int end, int team) {
		byte result = -1;
		// If team appears in more than one pair, the last match wins; the stored byte is
		// sign-extended, so -1 stays -1.
		for (int i = start; i < end; i++)
			if (League.pairings[i * 2] == team)
				result = League.pairings[i * 2 + 1];
			else if (League.pairings[i * 2 + 1] == team)
				result = League.pairings[i * 2];
		return result;
	}

	public final static int randomBelow(int maxExclusive) {
		// randomBelow(100) asks randomRange for 0 to 99, and a bound of 0 gives 0 without a call.
		if (maxExclusive == 0)
			return 0;
		else
			return GameController.randomRange(0, maxExclusive - 1);
	}

	public final static boolean isOnSchedule(int team) {
		for (int i = 0; i < 7; i++)
			if (Config.schedule[i] == team)
				return true;
		return false;
	}
	
	public final static void assignMatchup() {
		if (!League.isSeasonMode())
			Config.setTeams(Config.homeTeam, Config.awayTeam);
		else
		{

			// Only mode 1 uses a random schedule, and buildSchedule returns early if one already
			// exists; mode 2 reads the fixed pairings.
			if (!League.isFullSeason())
			{
				League.buildSchedule(
						Config.homeTeamInfo.id,
						false);
			}
			League.setNextOpponent();
		}

	}

	/**
	 * Fills seven opponent slots unless already filled and rebuild is false. Week is reset to 0
	 * because setScheduledOpponent indexes the schedule by week.
	 */
	public final static void buildSchedule(int team, boolean rebuild) {
		if (!rebuild)
		{ 
			if (Config.schedule[0] != -1)
				return;
		} else
			for (int i = 0; i < 7; i++)
				Config.schedule[i] = 0xFFFFFFFF;
		Config.week = 0;

		// The first four picks come from outside the team's group, the rest from inside it.
		for (int i = 0; i != 7; i++)
			while (true)
			{
				// Draws until a team fits, so the team needs at least four teams outside its group
				// and three others inside it, or the loop does not end.
				int team2 = GameController.randomRange(0, League.teamCount - 1);
				if (team2 != team
						&& !League.isOnSchedule(team2))
					if (i < 4)
					{
						if (!League.sameDivision(team2, team))
						{
							Config.schedule[i] = (short) team2;
							break;
						}
					} else if (League.sameDivision(team2, team))
					{
						Config.schedule[i] = (short) team2;
						break;
					}
			}

	}

	public final static void simulatePlayoffRound() {
		int game = 0;
		int homeConference = Config.homeTeamInfo.conference;
		int awayConference = League.getOtherConference();
		byte[] homeWildCards = League.pickWildCards(homeConference);
		byte[] awayWildCards = League.pickWildCards(awayConference);
		byte[][] homeDivisionWinners = League.rankDivisionWinners(homeConference);
		byte[][] awayDivisionWinners = League.rankDivisionWinners(awayConference);
		if (Config.playoffRound == 0)
		{
			// Games are stored finalized with the current round as their stage, which claimMatchup
			// reads in the next round. In round 0 of the other conference, the first wild card
			// meets seed 3 and the second meets seed 4.
			League.simulateGame(awayWildCards[0], awayDivisionWinners[2][0],
					true);
			League.simulateGame(awayWildCards[1], awayDivisionWinners[3][0],
					true);
			// A wild-card player plays seed 4 itself, so only seed 3 against the other wild card
			// is simulated.
			if (League.isWildCard())
				League.simulateGame(homeDivisionWinners[2][0], homeWildCards[0],
						true);
			else if (League.isPlayerInTopTwo())
			{
				League.simulateGame(homeWildCards[0], homeDivisionWinners[2][0],
						true);
				League.simulateGame(homeWildCards[1], homeDivisionWinners[3][0],
						true);
			} else
			{
				// The player is seed 3 or 4 and plays the second wild card, so the other of those
				// seeds meets the first wild card.
				byte home = homeWildCards[0];
				byte away;
				if (Config.homeTeamInfo.id == homeDivisionWinners[3][0])
					away = homeDivisionWinners[2][0];
				else
					away = homeDivisionWinners[3][0];
				League.simulateGame(away, home, true);
			}
		} else if (Config.playoffRound == 1)
		{
			// In round 1, the other conference's two stage-0 winners, claimed in order, meet seeds
			// 1 and 2.
			game = League.claimMatchup(League
					.getOtherConference(), 0);
			League.simulateGame(game, awayDivisionWinners[0][0], true);
			game = League.claimMatchup(League
					.getOtherConference(), 0);
			League.simulateGame(game, awayDivisionWinners[1][0], true);
			if (League.isWildCard())
			{
				game = League.claimMatchup(Config.homeTeamInfo.conference, 0);
				League.simulateGame(game, homeDivisionWinners[0][0], true);
			} else if (League.isPlayerInTopTwo())
			{
				// A top-two player plays a round-0 winner, so the other top seed meets the
				// remaining winner.
				byte top;
				if (Config.homeTeamInfo.id == homeDivisionWinners[0][0])
					top = homeDivisionWinners[1][0];
				else
					top = homeDivisionWinners[0][0];
				game = League.claimMatchup(Config.homeTeamInfo.conference, 0);
				League.simulateGame(top, game, true);
			} else
			{
				game = League.claimMatchup(Config.homeTeamInfo.conference, 0);
				League.simulateGame(homeDivisionWinners[1][0], game, true);
			}
		} else if (Config.playoffRound == 2)
		{
			// Round 2 plays the other conference's final between its two stage-1 winners.
			int xGame = League.claimMatchup(League
					.getOtherConference(), 1);
			int yGame = League.claimMatchup(League
					.getOtherConference(), 1);
			League.simulateGame(xGame, yGame, true);
		}
		// Advances only after the round's games are stored, so those games carry the round just
		// played.
		Config.playoffRound++;
	}

	public final static int getOtherConference() {
		if (Config.homeTeamInfo.conference == 0)
			return 1;
		else
			return 0;

	}

	public final static void simulateShortPlayoffRound() {
		if (Config.playoffRound == 0)
		{
			// Only round 0 plays a game, between the other conference's top two group winners;
			// later calls just count rounds.
			byte[][] divisionWinners = League
					.rankDivisionWinners(League.getOtherConference());
			League.simulateGame(divisionWinners[0][0], divisionWinners[1][0], true);
		}
		Config.playoffRound++;
	}

	public final static void simulateWeek() {
		boolean finished = false;
		int count = 0;
		// Starts at the current week's first pair; weeks 17 and above play nothing and do not
		// advance.
		int pair = Config.week * 16;
		if (Config.week < 17)
		{
			while (!finished)
			{
				byte h = League.pairings[pair * 2]; // Home
				byte a = League.pairings[pair * 2 + 1]; // Away
				// The player's own pairing is skipped here, because recordGameResult stores it.
				if (h != Config.homeTeamInfo.id && a != Config.homeTeamInfo.id)
				{

					League.simulateGame(h, a, false);
				}
				// Exactly 16 pairs are played.
				if (count == 15)
					finished = true;
				pair++;
				count++;
			}
			Config.week++;
		}
	}

	public final static void simulateRandomRound() {
		// Marks where this round's games start, so isTeamScheduled ignores earlier rounds.
		League.firstGameIndex = League.gameCount;
		int t1 = Config.homeTeamInfo.id;
		int t2 = Config.awayTeamInfo.id;
		// Each team not yet in this round, other than the player and the current opponent, is
		// paired with a higher-numbered free team; from week 4 on, the partner must share its
		// group.
		for (int i = 0; i != League.teamCount; i++)
		{
			if (i != t1 && i != t2)
				if (!League.isTeamScheduled(i))
				{
					boolean done = false;
					// The search starts one past a random point between i + 1 and the last team
					// and wraps back to i + 1; it ends only when a partner is found.
					int pointer = GameController.randomRange(i + 1,
							League.teamCount - 1);
					while (!done)
					{
						pointer++;
						if (pointer == League.teamCount)
							pointer = i + 1;
						if (pointer != t1 && pointer != t2 && pointer != i)
							if (Config.week >= 4)
							{
								if (League.sameDivision(i,
										pointer)
										&& !League
												.isTeamScheduled(pointer))
								{
									League.simulateGame(i, pointer,
											false);
									done = true;

								}
							} else if (!League.isTeamScheduled(pointer))
							{
								League.simulateGame(i, pointer,
										false);
								done = true;
							}
					}
				}
		}
		Config.week++;
	}

	public final static void simulateGame (int t1, int t2, boolean setScore) {
		boolean done = false;
		int homeScore = 0;
		int awayScore = 0;
 
		// A negative id, such as -1 from findOpponent, stores no game.
		if (t1 > -1 && t2 > -1){ 
			while (!done)
			{
				// Each score is (own offense - other defense + a roll of 0 to 49) / 3, floored at
				// 0, and both are drawn again until they differ. Offense 60 against defense 40
				// with a roll of 25 gives 45 / 3 = 15; offense 50 against defense 55 with a roll
				// of 10 gives 5 / 3 = 1.
				homeScore = League.teams[t1].offense
						- League.teams[t2].defense;
				awayScore = League.teams[t2].offense
						- League.teams[t1].defense;
				homeScore += League.randomBelow(50);
				awayScore += League.randomBelow(50);
				
				homeScore = homeScore / 3;
				awayScore = awayScore / 3; 
				
				if (homeScore < 0)
					homeScore = 0;
				if (awayScore < 0)
					awayScore = 0;
				if (homeScore != awayScore)
					done = true;
			} 
			
			// Rounding up never lowers a score and rounding down never raises one, so the winner
			// stays ahead: 15 and 1 become 15 and 0, and 5 and 4 become 6 and 3.
			if (homeScore > awayScore)
			{
				homeScore = League.roundScoreUp(homeScore);
				awayScore = League.roundScoreDown(awayScore);
			} else
			{
				homeScore = League.roundScoreDown(homeScore);
				awayScore = League.roundScoreUp(awayScore);
			} 
			
			// Playoff games carry the round as their stage and are finalized; other games carry -1
			// and are not.
			League.addGame(t1, t2, homeScore, awayScore,
					setScore ? Config.playoffRound : -1, setScore);
		}
 
	}

	public final static int roundScoreUp(int score) {
		// Raises 1, 2, 4, 5, 8, 11 and 12 to the next of 3, 6, 9 or 13; other scores pass through
		// unchanged.
		switch (score)
		{
			case 1:
			case 2:
				return 3;
			case 4:
			case 5:
				return 6;
			case 8:
				return 9;
			case 11:
			case 12:
				return 13;
			default:
				return score;
		}
	}

	public final static int roundScoreDown(int score) {
		// Lowers the same values to 0, 3, 7 or 10.
		switch (score)
		{
			case 1:
			case 2:
				return 0;
			case 4:
			case 5:
				return 3;
			case 8:
				return 7;
			case 11:
			case 12:
				return 10;
			default:
				return score;
		}
	}

	public final static boolean isTeamScheduled(int team) {
		for (int i = League.firstGameIndex; i < League.gameCount; i++)
			if (League.gameHomeTeam[i] == team
					|| League.gameAwayTeam[i] == team)
				return true;
		return false;
	}

	public final static void setScheduledOpponent() {
		// Only weeks 0 to 6 have a slot; after that the teams are left unchanged.
		if (Config.week < 7)
			Config.setTeams(Config.homeTeam, Config.schedule[Config.week]);
	}

	public final static void setGameStage(int stage) {
		// Writes the slot at gameCount, the game about to be added, so it must run before addGame
		// raises gameCount. Stage -1 is stored as 7.
		League.gameFlags[League.gameCount] = (byte) ((League.gameFlags[League.gameCount] & 0xF8) | stage
				& 0x7);
	}

	public final static int getGameStage(int gameIndex) {
		return League.gameFlags[gameIndex] & 0x7;
	}

	public final static void setGameFinalized(boolean finalized) {
		// Also writes at gameCount and keeps the other bits.
		League.gameFlags[League.gameCount] = (byte) ((League.gameFlags[League.gameCount] & 0xF7) | (finalized ? 8
				: 0));
	}

	public final static boolean isGameFinalized(int gameIndex) {
		if ((League.gameFlags[gameIndex] & 8) != 0)
			return true;
		else
			return false;
	}

	public final static void setGameHandled(int gameIndex, boolean handled) {
		League.gameFlags[gameIndex] = (byte) ((League.gameFlags[gameIndex] & 0xEF) | (handled ? 16
				: 0));
	}

	public final static boolean isGameHandled(int gameIndex) {
		if ((League.gameFlags[gameIndex] & 16) != 0)
			return true;
		else
			return false;
	}

	public final static void addGame(int t1, int t2, int homeScore, int awayScore, int stage, boolean finalized)
	{
		League.gameHomeTeam[League.gameCount] = (byte) t1;
		League.gameAwayTeam[League.gameCount] = (byte) t2;
		League.gameHomeScore[League.gameCount] = homeScore;
		League.gameAwayScore[League.gameCount] = awayScore;
		// The stage and finalized bits are written at the current gameCount, so they must come
		// before the increment; the handled bit is cleared for the reused slot.
		League.setGameStage(stage);
		League.setGameFinalized(finalized);
		League.setGameHandled(League.gameCount, false);
		League.gameCount++;
	}

	public final static void recordGameResult() {
		// Only regular-season games in season modes are stored, with the player as home team and
		// stage -1; the player's playoff games are not stored.
		if (League.isSeasonMode() && !Config.hasFlag(32))
		{
			Config.seasonGames++;
			League.addGame(Config.homeTeamInfo.id, Config.awayTeamInfo.id,
					Config.scores[0], Config.scores[1], -1, false);
		}

	}

	public final static void updateStandings() {
		// Career totals count every game, season or not, and a level score is a tie, not a loss.
		Config.totalGames++;
		Config.totalPointsAgainst += Config.scores[1];
		Config.totalPointsFor += Config.scores[0];
		if (Config.scores[0] > Config.scores[1])
		{
			Config.totalWins++;
			Config.seasonWins++;
		} else if (Config.scores[0] == Config.scores[1])
			Config.totalTies++;
		League.rebuildTeamRecords();
	}

	public final static void rebuildTeamRecords() {
		for (int i = 0; i < League.teamCount; i++)
		{
			League.teams[i].losses = 0;
			League.teams[i].wins = 0;
			League.teams[i].gamesPlayed = 0;
		}
		// Rebuild every team's record from the stored games.
		for (int i = 0; i < League.gameCount; i++)
		{
			// A level score adds to gamesPlayed only, and playoff games count here too.
			if (League.gameHomeScore[i] > League.gameAwayScore[i])
			{
				League.teams[League.gameHomeTeam[i]].wins++;
				League.teams[League.gameAwayTeam[i]].losses++;
			} else if (League.gameHomeScore[i] < League.gameAwayScore[i])
			{
				League.teams[League.gameAwayTeam[i]].wins++;
				League.teams[League.gameHomeTeam[i]].losses++;
			}
			League.teams[League.gameAwayTeam[i]].gamesPlayed++;
			League.teams[League.gameHomeTeam[i]].gamesPlayed++;
		}
	}

	public final static void saveLeagueState()
	{
		// Writes all 284 slots whatever gameCount is, so the saved size is fixed; the field order
		// must match loadLeagueState.
		Config.writeInt(League.gameCount);
		Config.writeByte(League.firstGameIndex);
		for (int i = 0; i < 284; i++)
		{
			Config.writeByte(League.gameHomeTeam[i]);
			Config.writeByte(League.gameAwayTeam[i]);
			Config.writeInt(League.gameHomeScore[i]);
			Config.writeInt(League.gameAwayScore[i]);
			Config.writeByte(League.gameFlags[i]);
		}
		// Only the home lineup's order is saved, one id per slot and -1 for an empty slot.
		for (int i = 0; i < 48; i++)
			if (League.lineups[0][i] != null)
				Config.writeByte(League.lineups[0][i].id);
			else
				Config.writeByte(0xFFFFFFFF);
	}

	public final static void loadLeagueState()
	{
		League.gameCount = Config.readInt();
		League.firstGameIndex = Config.readByte();
		for (int i = 0; i < 284; i++)
		{
			League.gameHomeTeam[i] = Config.readByte();
			League.gameAwayTeam[i] = Config.readByte();
			League.gameHomeScore[i] = Config.readInt();
			League.gameAwayScore[i] = Config.readInt();
			League.gameFlags[i] = Config.readByte();
		}
		// Restores the saved order by swapping: if slot 2 was saved with id 7 and slot 5 now holds
		// id 7, slots 2 and 5 swap. A saved -1 leaves the slot alone.
		for (int i = 0; i < 48; i++)
		{
			byte savedIndex = Config.readByte();
			if (savedIndex != 0xFFFFFFFF && League.lineups[0][i] != null)
				if (League.lineups[0][i].id != savedIndex)
					for (int j = 0; j < 48; j++)
						if (League.lineups[0][j] != null
								&& League.lineups[0][j].id == savedIndex)
						{
							PlayerRatings tmp = League.lineups[0][j];
							League.lineups[0][j] = League.lineups[0][i];
							League.lineups[0][i] = tmp;
						}

		}

	}

	public final static boolean isSeasonMode()
	{
		// Modes 1 and 2 run a season; mode 0 runs no season steps.
		if (Config.gameMode > 0)
			return true;
		else
			return false;
	}

	public final static boolean isFullSeason()
	{
		if (Config.gameMode == 2)
			return true;
		else
			return false;
	}

	public final static boolean hasFullPlayoffs()
	{
		if (Config.playoffFormat != 0)
			return true;
		else
			return false;
	}
}

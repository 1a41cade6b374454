package unnamed;

/**
 * Static save and load state. Each record has a writer and a reader whose field order and sizes
 * must match exactly: e() and i() for 65537, f() and j() for 65536, g() and k() for 65540, h() and
 * l() for 65539. They all share activeBuffer and bufferPos, so no two of them may run interleaved.
 */
public final class Config {
    public static Team homeTeamInfo        = FootballPlays.players[18],
                          awayTeamInfo       = FootballPlays.players[22];
    public static short[]           seasonIndices     = new short[7],        scores = new short[2];
    public static                   short gameMode;
    public static int				gameClock,
                                    difficulty,
                                    mode;
    public static int[]             yardsGained      = new int[2],
                                    yardsLost        = new int[2];
    public static                   short[]				   possessionTime      = new short[2];
    public static short				quarter;
    public static int				roundTimer,
                                    extraTime,
                                    reserveCount,
                                    penaltyCount,
                                    firstPossession;
    public static                   short timeouts,
                                          cursorIndex;

    public static int				seasonIndex,
                                    seasonCount,
                                    goalCount,
                                    assistCount,
                                    shotCount,
									foulCount,
									cardCount,
									fitness,
									morale,
									homeTeam,
									awayTeam,
									energy,
									stamina,
                                    mood,
                                    discipline,
									injuries,
									fatigue,
									experience,
									favoriteTeam,
									/** misc flags */
									flags;

	public static int[][]           playerStats;
	public static int progress;

    /** buffer for game data (record 65537) */
    public static byte[]            saveBuffer    = new byte[512],
                                    /** buffer stored in record 65538 */
                                    settingsBuffer     = new byte[648],
                                    /** points to the buffer being read or written */
									activeBuffer;
    public static int   bufferPos = 0;

    /** resets various counters, then loads the
      * settings and any saved season.
      */
	public static final void load() {
        b();

		timeouts = 0;
		quarter = 0;
		gameMode = 0;
		stamina =
			energy =
			morale =
			fitness =
			cardCount =
			foulCount =
			assistCount =
			goalCount =
			penaltyCount =
			reserveCount =
			extraTime =
			roundTimer =
			mode =
			difficulty =
			gameClock = 0;

		favoriteTeam = 10;
		// Default settings bits. l() replaces flags entirely when a settings record exists, so
		// these only hold without one.
		flags |= 0x2018;

		// Four lists. i() reads exactly extraLists.length counts, so this length must match the
		// one e() wrote.
		playerStats = new int[4][];

        l();

        if (ResourceLoader.reopenStore(65536))
        {
            j();
            // This is the flag test on bit 0x10000 of the flags just restored by j(), not a record
            // id. Game data is only read when that bit is set.
            if (hasFlag(65536))
                prepareMatch();
        }
	}

	public static final void b() {
        flags =
        experience =
		cardCount =
		foulCount =
		shotCount =
		assistCount =
		goalCount =
		fatigue =
		injuries =
        mood =
        seasonCount =
        seasonIndex = 0;
        cursorIndex = 0;
        discipline = 0;

		if (null != playerStats)
        {
			for (int i = 0; i < playerStats.length; i++)
				playerStats[i] = null;
        }

        // -1 marks an empty season slot. f() writes it as byte 0xff and j() reads it back as -1
        // through the signed a_3().
        for (int i = 0; i < 7; i++)
            seasonIndices[i] = (short)-1;
    }

	/** clear a few counters */
    public static final void c() {
		cardCount =
		foulCount =
		shotCount =
		assistCount =
		goalCount = 0;

		saveSeason();
	}

    /** is flag set? */
	public static final boolean hasFlag(int flag) {
		return ((flags & flag) != 0);
    }

    /** set or reset a flag */
	public static final void setFlag(int flag, boolean set) {
		// Setting the bits first and then XORing clears every bit of the mask, whatever it held
		// before. For example, flags 0x10 with a(0x18, false) becomes 0x18, then 0.
		flags |= flag;
		if (!set)
			flags ^= flag;
	}


    /** Set the home and away teams.
      * On first call the playbook is read from the
      * record store if there's one there, otherwise
      * a default roster is set up.
      */
    public static final void setTeams(int homeTeam, int awayTeam) {
        Config.homeTeam = homeTeam;
		homeTeamInfo = FootballPlays.players[homeTeam];

		// A negative awayTeam keeps the current secondary team.
		if (awayTeam >= 0)
        {
			Config.awayTeam = awayTeam;
			awayTeamInfo = FootballPlays.players[awayTeam];
        }

        /** initialize playbook if uninitialized */
		if (!PlayData.dataReady)
		{
			// This must be set before k(). k() calls this method again, and the flag sends that
			// nested call to loadLineups instead of rebuilding the playbook.
			PlayData.dataReady = true;

			PlayData.assignments = new byte[FootballPlays.teamCount][48][3];

			if (ResourceLoader.reopenStore(65540))
			{
				System.out.println("Reading roster from Record Store..");
				k();
			}
			else
			{
				System.out.println("Failed to read roster from Record Store, so setting default roster..");

                for (byte team = 0; team < FootballPlays.teamCount; team++)
					for (byte i = 0; i < 48; i++)
					{
						// By default, entry i of each team holds (i, team, i).
						PlayData.assignments[team][i][0] = i;
						PlayData.assignments[team][i][1] = team;
						PlayData.assignments[team][i][2] = i;
					}
				FootballPlays.loadLineups();
			}
        }
        else
            FootballPlays.loadLineups();
	}


	public static final void setTeams(int p1, int p2, boolean flag) {
        int i = homeTeam;

		setTeams(p1, p2);
		// primaryIndex reverts to its value from before the call, but currentSeason still follows
		// p1.
		if (flag)
			homeTeam = i;
	}


    /** Access methods for read and write data into file.
      *  NOTE: no error handling; if writing outside preset
      * saveBuffer size then it'll throw a nasty exception.
      */
    /* for writing */
	public static final void a_2(int i) {
		// Writers are big-endian and keep only the low 8, 16 or 32 bits. c(0x12345678) writes 12
		// 34 56 78.
		activeBuffer[bufferPos++] = (byte)(i & 0xff);
	}
	public static final void b(int i) {
		activeBuffer[bufferPos++] = (byte)((i >> 8) & 0xff);
		activeBuffer[bufferPos++] = (byte)(i & 0xff);
	}
	public static final void c(int i) {
		activeBuffer[bufferPos++] = (byte)((i >> 24) & 0xff);
		activeBuffer[bufferPos++] = (byte)((i >> 16) & 0xff);
		activeBuffer[bufferPos++] = (byte)((i >> 8) & 0xff);
		activeBuffer[bufferPos++] = (byte)(i & 0xff);
	}
    /* for reading */
	public static final byte a_3() { return activeBuffer[bufferPos++]; }
	/**
	 * Java evaluates operands left to right, so the first increment fetches the high byte. The
	 * high byte is not masked, so 0xff 0xfe reads as -2.
	 */
	public static final short a_4() { return (short)((activeBuffer[bufferPos++] << 8) | (activeBuffer[bufferPos++] & 0xff)); }
    public static final int a_5() { return ((activeBuffer[bufferPos++] & 0xff) << 24) | ((activeBuffer[bufferPos++] & 0xff) << 16) | ((activeBuffer[bufferPos++] & 0xff) << 8) | (activeBuffer[bufferPos++] & 0xff); }


    /** Clean saving of both saveBuffer and settingsBuffer.
      */
	public static final void updateDisplay() {
		// The full buffers are written, not just the bytes e() filled.
		ResourceLoader.clearStore(65537);
        ResourceLoader.addRecord(65537, saveBuffer, 0, saveBuffer.length);
        ResourceLoader.closeStore();

		ResourceLoader.clearStore(65538);
        ResourceLoader.addRecord(65538, settingsBuffer, 0, settingsBuffer.length);
        ResourceLoader.closeStore();
	}


	/** Writes game data into saveBuffer.
      */
	public static final void updateLine() {
		activeBuffer = saveBuffer;
		bufferPos = 0;

        b(scores[0]);
        b(scores[1]);

		if (!GameController.stateReady)
            GameController.resetPlayClock();
		c(gameClock);
        // Stored here but skipped on load in i().
        c(GameController.getMinTimeLeft());
		b(difficulty);
		a_2(mode);

        for (int i = 0; i < 2; i++)
        {
			c(yardsGained[i]);
			c(yardsLost[i]);
			b(possessionTime[i]);
        }

		a_2(quarter);
		b(roundTimer);
		b(extraTime);
		b(reserveCount);
		a_2(penaltyCount);
		a_2(firstPossession);
		a_2(timeouts);
		a_2(cursorIndex);
		// Each list is a 4-byte count followed by its elements. The fixed fields take 46 bytes and
		// the four counts 16 more, so at most 112 elements fit in the 512-byte saveBuffer.
		for (int i = 0; i < playerStats.length; i++)
		{
            int nelem = 0;
			if (playerStats[i] != null)
				nelem = playerStats[i].length;
			c(nelem);
			for (int j = 0; j < nelem; j++)
				c(playerStats[i][j]);
		}


        Playbook.saveWeights();
	}


    /** resets buffer, then saves the current season played,
      * and various state counters.
      * Then saves RMS data.
      */
	public static final void saveSeason() {
		bufferPos = 0;
		activeBuffer = ResourceLoader.smallBuffer;

		for (int i = 0; i < 7; i++)
			a_2(seasonIndices[i]);

		a_2(gameMode);
		a_2(seasonIndex);
		a_2(seasonCount);
		b(goalCount);
		b(assistCount);
		b(shotCount);
		b(foulCount);
		b(cardCount);
		a_2(fitness);
		a_2(morale);
		a_2(homeTeam);
		a_2(awayTeam);
		a_2(energy);
		a_2(stamina);
		a_2(mood);
        a_2(discipline);
		a_2(injuries);
		a_2(fatigue);
		b(experience);
		// Bits 2048 and 4096 carry the clock state. j() ORs them back into flags but sets
		// clockRunning and timeoutsActive to false.
		c(flags | (GameController.clockRunning ? 2048 : 0) | (GameController.timeoutsActive ? 4096 : 0));

		FootballPlays.saveLeagueState();

        ResourceLoader.clearStore(65536);
        // Only bufferPos bytes are stored, so the record length follows the fields written.
        ResourceLoader.addRecord(65536, activeBuffer, 0, bufferPos);
        ResourceLoader.closeStore();
	}

	public static final void saveRosterEdits() {
		bufferPos = 0;
		activeBuffer = ResourceLoader.smallBuffer;

		// This writes teamCount*48*3 bytes, e.g. 20 teams give 2880 bytes.
		for (int i = 0; i < FootballPlays.teamCount; i++)
			for (int j = 0; j < 48; j++)
			{
				a_2(PlayData.assignments[i][j][0]);
				a_2(PlayData.assignments[i][j][1]);
				a_2(PlayData.assignments[i][j][2]);
			}

		ResourceLoader.clearStore(65540);
        ResourceLoader.addRecord(65540, activeBuffer, 0, bufferPos);
        ResourceLoader.closeStore();
	}

	public static final void save() {
		activeBuffer = ResourceLoader.smallBuffer;
        bufferPos = 0;

		// Only the settings bits 0x201c are kept. The record is 5 bytes.
		c(flags & 0x201c);
		a_2(favoriteTeam);

		ResourceLoader.clearStore(65539);
        ResourceLoader.addRecord(65539, activeBuffer, 0, bufferPos);
        ResourceLoader.closeStore();
	}

	public static final void prepareMatch() {
		activeBuffer = saveBuffer;

		ResourceLoader.readRecord(65537, 1, activeBuffer, 0);
		ResourceLoader.closeStore();

		bufferPos = 0;

		scores[0] = a_4();
		scores[1] = a_4();
		gameClock = a_5();
		// Skips the value e() wrote from getMinTimeLeft().
		a_5();
		difficulty = a_4();
		mode = a_3();
		for (int i = 0; i < 2; i++)
		{
			yardsGained[i] = a_5();
			yardsLost[i] = a_5();
			possessionTime[i] = a_4();
		}

		quarter = (short)a_3();
		roundTimer = a_4();
		extraTime = a_4();
		reserveCount = a_4();
		penaltyCount = a_3();
		firstPossession = a_3();
		timeouts = (short)a_3();
		cursorIndex = (short)a_3();

		GameController.setFieldGoalDistance(extraTime);
		GameController.setFieldPosition(reserveCount);
		for (int i = 0; i < playerStats.length;)
		{
			int j = a_5();
			// A zero count leaves the entry as it was. After a() it is still null from the new
			// array.
			if (j != 0)
				playerStats[i] = new int[j];
			for (int k = 0; k < j; k++)
				playerStats[i][k] = a_5();
			i++;
		}
	}


	/** read the season record from the store
      * and the props of the season in it.
      */
	public static final void j() {
        System.out.println("loadSeasonData");

        activeBuffer = ResourceLoader.smallBuffer;

	    ResourceLoader.readRecord(65536, 1, activeBuffer, 0);
		ResourceLoader.closeStore();

        bufferPos = 0;

		for (int i = 0; i < 7; i++)
			seasonIndices[i] = (short)a_3();

		gameMode = (short)a_3();
		seasonIndex = a_3();
		seasonCount = a_3();
		goalCount = a_4();
		assistCount = a_4();
		shotCount = a_4();
		foulCount = a_4();
		cardCount = a_4();
		fitness = a_3();
		morale = a_3();
		homeTeam = a_3();
		awayTeam = a_3();
		energy = a_3();
		stamina = a_3();
		mood = a_3();
		discipline = a_3();
		injuries = a_3();
		fatigue = a_3();
		experience = a_4();
		int j = a_5();
		// Settings bits 0x201c are left to l(). The other stored bits are ORed in, so bits already
		// set stay set.
		flags |= j & ~0x201c;

        // Reapplies the teams. A negative secondaryIndex read back keeps the current secondary
        // team.
        setTeams(homeTeam, awayTeam);
		FootballPlays.loadLeagueState();
        GameController.clockRunning = false;
		GameController.timeoutsActive = false;
	}

	/** read playbook from save */
	public static final void k() {
		// k() runs nested in j() through setTeams(), so it reads into its own buffer and gives the
		// caller's buffer and position back.
		byte[] callerBuffer = activeBuffer;
		int callerPos = bufferPos;
		activeBuffer = new byte[ResourceLoader.smallBuffer.length];

        ResourceLoader.readRecord(65540, 1, activeBuffer, 0);
		ResourceLoader.closeStore();

        bufferPos = 0;

		for (byte i = 0; i < FootballPlays.teamCount; i++)
			for (byte j = 0; j < 48; j++)
			{
				PlayData.assignments[i][j][0] = a_3();
				PlayData.assignments[i][j][1] = a_3();
				PlayData.assignments[i][j][2] = a_3();
			}

		activeBuffer = callerBuffer;
		bufferPos = callerPos;
		// By now dataReady is already true, so this call only reloads lineups.
		setTeams(homeTeam, awayTeam);
	}

	public static final void l() {
		if (ResourceLoader.reopenStore(65539))
		{
			activeBuffer = ResourceLoader.smallBuffer;
            bufferPos = 0;

            ResourceLoader.readRecord(65539, 1, activeBuffer, 0);
			ResourceLoader.closeStore();

			bufferPos = 0;

			// This replaces all flags, including the defaults a() set, then keeps only the
			// settings bits.
			flags = a_5();
			favoriteTeam = a_3();
			flags &= 0x201c;
		}
	}

}

package unnamed;

/**
 * Static save and load state. Each record has a writer and a reader whose field order and sizes
 * must match exactly: writeMatchBuffers() and prepareMatch() for 65537, saveSeason() and loadSeason()
 * for 65536, saveRosterEdits() and loadRosterEdits() for 65540, saveSettings() and loadSettings()
 * for 65539. They all share activeBuffer and bufferPos, so no two of them may run interleaved.
 */
public final class Config {
    public static Team homeTeamInfo        = League.teams[18],
                          awayTeamInfo       = League.teams[22];
    public static short[]           schedule     = new short[7],        scores = new short[2];
    public static                   short gameMode;
    public static int				gameClock,
                                    down,
                                    mode;
    public static int[]             rushingYards     = new int[2],
                                    passingYards     = new int[2];
    public static                   short[]				   possessionTime      = new short[2];
    public static short				quarter;
    public static int				lineOfScrimmage,
                                    firstDownLine,
                                    ballX,
                                    possession,
                                    firstPossession;
    public static                   short timeouts,
                                          seasonState;

    public static int				seasonGames,
                                    seasonWins,
                                    totalGames,
                                    totalWins,
                                    totalTies,
									totalPointsFor,
									totalPointsAgainst,
									playoffFormat,
									quarterLengthChoice,
									homeTeam,
									awayTeam,
									seasonLength,
									quarterMinutes,
                                    playoffRound,
                                    discipline,
									week,
									fatigue,
									experience,
									favoriteTeam,
									/** misc flags */
									flags;

	public static int[][]           playerStats;
	public static int progress;

    /** buffer for game data (record 65537) */
    public static byte[]            matchBuffer   = new byte[512],
                                    /** buffer stored in record 65538 */
                                    weightsBuffer      = new byte[648],
                                    /** points to the buffer being read or written */
									activeBuffer;
    public static int   bufferPos = 0;

    /** resets various counters, then loads the
      * settings and any saved season.
      */
	public static final void load() {
        resetState();

		timeouts = 0;
		quarter = 0;
		gameMode = 0;
		quarterMinutes =
			seasonLength =
			quarterLengthChoice =
			playoffFormat =
			totalPointsAgainst =
			totalPointsFor =
			totalWins =
			totalGames =
			possession =
			ballX =
			firstDownLine =
			lineOfScrimmage =
			mode =
			down =
			gameClock = 0;

		favoriteTeam = 10;
		// Default settings bits. loadSettings() replaces flags entirely when a settings record
		// exists, so these only hold without one.
		flags |= 0x2018;

		// Four lists. prepareMatch() reads exactly playerStats.length counts, so this length must
		// match the one writeMatchBuffers() wrote.
		playerStats = new int[4][];

        loadSettings();

        if (ResourceLoader.reopenStore(65536))
        {
            loadSeason();
            // This is the flag test on bit 0x10000 of the flags just restored by loadSeason(), not a
            // record id. Game data is only read when that bit is set.
            if (hasFlag(65536))
                prepareMatch();
        }
	}

	public static final void resetState() {
        flags =
        experience =
		totalPointsAgainst =
		totalPointsFor =
		totalTies =
		totalWins =
		totalGames =
		fatigue =
		week =
        playoffRound =
        seasonWins =
        seasonGames = 0;
        seasonState = 0;
        discipline = 0;

		if (null != playerStats)
        {
			for (int i = 0; i < playerStats.length; i++)
				playerStats[i] = null;
        }

        // -1 marks an empty season slot. saveSeason() writes it as byte 0xff and loadSeason() reads
        // it back as -1 through the signed readByte().
        for (int i = 0; i < 7; i++)
            schedule[i] = (short)-1;
    }

	/** clear a few counters */
    public static final void resetStats() {
		totalPointsAgainst =
		totalPointsFor =
		totalTies =
		totalWins =
		totalGames = 0;

		saveSeason();
	}

    /** is flag set? */
	public static final boolean hasFlag(int flag) {
		return ((flags & flag) != 0);
    }

    /** set or reset a flag */
	public static final void setFlag(int flag, boolean set) {
		// Setting the bits first and then XORing clears every bit of the mask, whatever it held
		// before. For example, flags 0x10 with setFlag(0x18, false) becomes 0x18, then 0.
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
		homeTeamInfo = League.teams[homeTeam];

		// A negative awayTeam keeps the current secondary team.
		if (awayTeam >= 0)
        {
			Config.awayTeam = awayTeam;
			awayTeamInfo = League.teams[awayTeam];
        }

        /** initialize playbook if uninitialized */
		if (!PlayData.dataReady)
		{
			// This must be set before loadRosterEdits(). loadRosterEdits() calls this method again,
			// and the flag sends that nested call to loadLineups instead of rebuilding the playbook.
			PlayData.dataReady = true;

			PlayData.assignments = new byte[League.teamCount][48][3];

			if (ResourceLoader.reopenStore(65540))
			{
				System.out.println("Reading roster from Record Store..");
				loadRosterEdits();
			}
			else
			{
				System.out.println("Failed to read roster from Record Store, so setting default roster..");

                for (byte team = 0; team < League.teamCount; team++)
					for (byte i = 0; i < 48; i++)
					{
						// By default, entry i of each team holds (i, team, i).
						PlayData.assignments[team][i][0] = i;
						PlayData.assignments[team][i][1] = team;
						PlayData.assignments[team][i][2] = i;
					}
				League.loadLineups();
			}
        }
        else
            League.loadLineups();
	}


	public static final void setTeams(int home, int away, boolean keepHomeTeam) {
        int savedHomeTeam = homeTeam;

		setTeams(home, away);
		// homeTeam reverts to its value from before the call, but homeTeamInfo still follows
		// home.
		if (keepHomeTeam)
			homeTeam = savedHomeTeam;
	}


    /** Access methods for read and write data into file.
      *  NOTE: no error handling; if writing outside preset
      * matchBuffer size then it'll throw a nasty exception.
      */
    /* for writing */
	public static final void writeByte(int i) {
		// Writers are big-endian and keep only the low 8, 16 or 32 bits. writeInt(0x12345678) writes 12
		// 34 56 78.
		activeBuffer[bufferPos++] = (byte)(i & 0xff);
	}
	public static final void writeShort(int i) {
		activeBuffer[bufferPos++] = (byte)((i >> 8) & 0xff);
		activeBuffer[bufferPos++] = (byte)(i & 0xff);
	}
	public static final void writeInt(int i) {
		activeBuffer[bufferPos++] = (byte)((i >> 24) & 0xff);
		activeBuffer[bufferPos++] = (byte)((i >> 16) & 0xff);
		activeBuffer[bufferPos++] = (byte)((i >> 8) & 0xff);
		activeBuffer[bufferPos++] = (byte)(i & 0xff);
	}
    /* for reading */
	public static final byte readByte() { return activeBuffer[bufferPos++]; }
	/**
	 * Java evaluates operands left to right, so the first increment fetches the high byte. The
	 * high byte is not masked, so 0xff 0xfe reads as -2.
	 */
	public static final short readShort() { return (short)((activeBuffer[bufferPos++] << 8) | (activeBuffer[bufferPos++] & 0xff)); }
    public static final int readInt() { return ((activeBuffer[bufferPos++] & 0xff) << 24) | ((activeBuffer[bufferPos++] & 0xff) << 16) | ((activeBuffer[bufferPos++] & 0xff) << 8) | (activeBuffer[bufferPos++] & 0xff); }


    /** Clean saving of both matchBuffer and weightsBuffer.
      */
	public static final void storeMatchBuffers() {
		// The full buffers are written, not just the bytes writeMatchBuffers() filled.
		ResourceLoader.clearStore(65537);
        ResourceLoader.addRecord(65537, matchBuffer, 0, matchBuffer.length);
        ResourceLoader.closeStore();

		ResourceLoader.clearStore(65538);
        ResourceLoader.addRecord(65538, weightsBuffer, 0, weightsBuffer.length);
        ResourceLoader.closeStore();
	}


	/** Writes game data into matchBuffer.
      */
	public static final void writeMatchBuffers() {
		activeBuffer = matchBuffer;
		bufferPos = 0;

        writeShort(scores[0]);
        writeShort(scores[1]);

		if (!GameController.stateReady)
            GameController.resetPlayClock();
		writeInt(gameClock);
        // Stored here but skipped on load in prepareMatch().
        writeInt(GameController.getMinTimeLeft());
		writeShort(down);
		writeByte(mode);

        for (int i = 0; i < 2; i++)
        {
			writeInt(rushingYards[i]);
			writeInt(passingYards[i]);
			writeShort(possessionTime[i]);
        }

		writeByte(quarter);
		writeShort(lineOfScrimmage);
		writeShort(firstDownLine);
		writeShort(ballX);
		writeByte(possession);
		writeByte(firstPossession);
		writeByte(timeouts);
		writeByte(seasonState);
		// Each list is a 4-byte count followed by its elements. The fixed fields take 46 bytes and
		// the four counts 16 more, so at most 112 elements fit in the 512-byte matchBuffer.
		for (int i = 0; i < playerStats.length; i++)
		{
            int nelem = 0;
			if (playerStats[i] != null)
				nelem = playerStats[i].length;
			writeInt(nelem);
			for (int j = 0; j < nelem; j++)
				writeInt(playerStats[i][j]);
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
			writeByte(schedule[i]);

		writeByte(gameMode);
		writeByte(seasonGames);
		writeByte(seasonWins);
		writeShort(totalGames);
		writeShort(totalWins);
		writeShort(totalTies);
		writeShort(totalPointsFor);
		writeShort(totalPointsAgainst);
		writeByte(playoffFormat);
		writeByte(quarterLengthChoice);
		writeByte(homeTeam);
		writeByte(awayTeam);
		writeByte(seasonLength);
		writeByte(quarterMinutes);
		writeByte(playoffRound);
        writeByte(discipline);
		writeByte(week);
		writeByte(fatigue);
		writeShort(experience);
		// Bits 2048 and 4096 carry the clock state. loadSeason() ORs them back into flags but sets
		// clockRunning and timeoutsActive to false.
		writeInt(flags | (GameController.clockRunning ? 2048 : 0) | (GameController.timeoutsActive ? 4096 : 0));

		League.saveLeagueState();

        ResourceLoader.clearStore(65536);
        // Only bufferPos bytes are stored, so the record length follows the fields written.
        ResourceLoader.addRecord(65536, activeBuffer, 0, bufferPos);
        ResourceLoader.closeStore();
	}

	public static final void saveRosterEdits() {
		bufferPos = 0;
		activeBuffer = ResourceLoader.smallBuffer;

		// This writes teamCount*48*3 bytes, e.g. 20 teams give 2880 bytes.
		for (int i = 0; i < League.teamCount; i++)
			for (int j = 0; j < 48; j++)
			{
				writeByte(PlayData.assignments[i][j][0]);
				writeByte(PlayData.assignments[i][j][1]);
				writeByte(PlayData.assignments[i][j][2]);
			}

		ResourceLoader.clearStore(65540);
        ResourceLoader.addRecord(65540, activeBuffer, 0, bufferPos);
        ResourceLoader.closeStore();
	}

	public static final void saveSettings() {
		activeBuffer = ResourceLoader.smallBuffer;
        bufferPos = 0;

		// Only the settings bits 0x201c are kept. The record is 5 bytes.
		writeInt(flags & 0x201c);
		writeByte(favoriteTeam);

		ResourceLoader.clearStore(65539);
        ResourceLoader.addRecord(65539, activeBuffer, 0, bufferPos);
        ResourceLoader.closeStore();
	}

	public static final void prepareMatch() {
		activeBuffer = matchBuffer;

		ResourceLoader.readRecord(65537, 1, activeBuffer, 0);
		ResourceLoader.closeStore();

		bufferPos = 0;

		scores[0] = readShort();
		scores[1] = readShort();
		gameClock = readInt();
		// Skips the value writeMatchBuffers() wrote from getMinTimeLeft().
		readInt();
		down = readShort();
		mode = readByte();
		for (int i = 0; i < 2; i++)
		{
			rushingYards[i] = readInt();
			passingYards[i] = readInt();
			possessionTime[i] = readShort();
		}

		quarter = (short)readByte();
		lineOfScrimmage = readShort();
		firstDownLine = readShort();
		ballX = readShort();
		possession = readByte();
		firstPossession = readByte();
		timeouts = (short)readByte();
		seasonState = (short)readByte();

		GameController.setFieldGoalDistance(firstDownLine);
		GameController.setFieldPosition(ballX);
		for (int i = 0; i < playerStats.length;)
		{
			int j = readInt();
			// A zero count leaves the entry as it was. After load() it is still null from the new
			// array.
			if (j != 0)
				playerStats[i] = new int[j];
			for (int k = 0; k < j; k++)
				playerStats[i][k] = readInt();
			i++;
		}
	}


	/** read the season record from the store
      * and the props of the season in it.
      */
	public static final void loadSeason() {
        System.out.println("loadSeasonData");

        activeBuffer = ResourceLoader.smallBuffer;

	    ResourceLoader.readRecord(65536, 1, activeBuffer, 0);
		ResourceLoader.closeStore();

        bufferPos = 0;

		for (int i = 0; i < 7; i++)
			schedule[i] = (short)readByte();

		gameMode = (short)readByte();
		seasonGames = readByte();
		seasonWins = readByte();
		totalGames = readShort();
		totalWins = readShort();
		totalTies = readShort();
		totalPointsFor = readShort();
		totalPointsAgainst = readShort();
		playoffFormat = readByte();
		quarterLengthChoice = readByte();
		homeTeam = readByte();
		awayTeam = readByte();
		seasonLength = readByte();
		quarterMinutes = readByte();
		playoffRound = readByte();
		discipline = readByte();
		week = readByte();
		fatigue = readByte();
		experience = readShort();
		int j = readInt();
		// Settings bits 0x201c are left to loadSettings(). The other stored bits are ORed in, so
		// bits already set stay set.
		flags |= j & ~0x201c;

        // Reapplies the teams. A negative awayTeam read back keeps the current secondary
        // team.
        setTeams(homeTeam, awayTeam);
		League.loadLeagueState();
        GameController.clockRunning = false;
		GameController.timeoutsActive = false;
	}

	/** read playbook from save */
	public static final void loadRosterEdits() {
		// loadRosterEdits() runs nested in loadSeason() through setTeams(), so it reads into its own
		// buffer and gives the caller's buffer and position back.
		byte[] callerBuffer = activeBuffer;
		int callerPos = bufferPos;
		activeBuffer = new byte[ResourceLoader.smallBuffer.length];

        ResourceLoader.readRecord(65540, 1, activeBuffer, 0);
		ResourceLoader.closeStore();

        bufferPos = 0;

		for (byte i = 0; i < League.teamCount; i++)
			for (byte j = 0; j < 48; j++)
			{
				PlayData.assignments[i][j][0] = readByte();
				PlayData.assignments[i][j][1] = readByte();
				PlayData.assignments[i][j][2] = readByte();
			}

		activeBuffer = callerBuffer;
		bufferPos = callerPos;
		// By now dataReady is already true, so this call only reloads lineups.
		setTeams(homeTeam, awayTeam);
	}

	public static final void loadSettings() {
		if (ResourceLoader.reopenStore(65539))
		{
			activeBuffer = ResourceLoader.smallBuffer;
            bufferPos = 0;

            ResourceLoader.readRecord(65539, 1, activeBuffer, 0);
			ResourceLoader.closeStore();

			bufferPos = 0;

			// This replaces all flags, including the defaults load() set, then keeps only the
			// settings bits.
			flags = readInt();
			favoriteTeam = readByte();
			flags &= 0x201c;
		}
	}

}

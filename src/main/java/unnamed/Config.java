package unnamed;

/**
 * Static save and load state. Each record has a writer and a reader whose field order and sizes
 * must match exactly: e() and i() for 65537, f() and j() for 65536, g() and k() for 65540, h() and
 * l() for 65539. They all share activeBuffer and bufferPos, so no two of them may run interleaved.
 */
public final class Config {
    public static Player2 currentSeason        = FootballPlays.players[18],
                          secondarySeason       = FootballPlays.players[22];
    public static short[]           seasonIndices     = new short[7],        ballCounts = new short[2];
    public static                   short gameMode;
    public static int				timeLimit,
                                    difficulty,
                                    activeSlot;
    public static int[]             slotStarts      = new int[2],
                                    slotEnds        = new int[2];
    public static                   short[]				   slotLevels      = new short[2];
    public static short				tierValue;
    public static int				roundTimer,
                                    extraTime,
                                    reserveCount,
                                    penaltyCount,
                                    warningCount;
    public static                   short stageIndex,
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
									primaryIndex,
									secondaryIndex,
									energy,
									stamina,
                                    mood,
                                    discipline,
									injuries,
									fatigue,
									experience,
									volume,
									/** misc flags */
									flags;

	public static int[][]           extraLists;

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
	public static final void a() {
        b();

		stageIndex = 0;
		tierValue = 0;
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
			activeSlot =
			difficulty =
			timeLimit = 0;

		volume = 10;
		// Default settings bits. l() replaces flags entirely when a settings record exists, so
		// these only hold without one.
		flags |= 0x2018;

		// Four lists. i() reads exactly extraLists.length counts, so this length must match the
		// one e() wrote.
		extraLists = new int[4][];

        l();

        if (ResourceLoader.reopenStore(65536))
        {
            j();
            // This is the flag test on bit 0x10000 of the flags just restored by j(), not a record
            // id. Game data is only read when that bit is set.
            if (a(65536))
                i();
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

		if (null != extraLists)
        {
			for (int i = 0; i < extraLists.length; i++)
				extraLists[i] = null;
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

		f();
	}

    /** is flag set? */
	public static final boolean a(int flag) {
		return ((flags & flag) != 0);
    }

    /** set or reset a flag */
	public static final void a(int flag, boolean set) {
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
    public static final void a(int homeTeam, int awayTeam) {
        primaryIndex = homeTeam;
		currentSeason = FootballPlays.players[homeTeam];

		// A negative awayTeam keeps the current secondary team.
		if (awayTeam >= 0)
        {
			secondaryIndex = awayTeam;
			secondarySeason = FootballPlays.players[awayTeam];
        }

        /** initialize playbook if uninitialized */
		if (!PlayData.dataReady)
		{
			// This must be set before k(). k() calls this method again, and the flag sends that
			// nested call to loadLineups instead of rebuilding the playbook.
			PlayData.dataReady = true;

			PlayData.playbook = new byte[FootballPlays.teamCount][48][3];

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
						PlayData.playbook[team][i][0] = i;
						PlayData.playbook[team][i][1] = team;
						PlayData.playbook[team][i][2] = i;
					}
			}
        }
        else
            FootballPlays.loadLineups();
	}


	public static final void a(int p1, int p2, boolean flag) {
        int i = primaryIndex;

		a(p1, p2);
		// primaryIndex reverts to its value from before the call, but currentSeason still follows
		// p1.
		if (flag)
			primaryIndex = i;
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
	public static final void d() {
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
	public static final void e() {
		activeBuffer = saveBuffer;
		bufferPos = 0;

        b(ballCounts[0]);
        b(ballCounts[1]);

		if (!GameController.stateReady)
            GameController.resetPlayClock();
		c(timeLimit);
        // Stored here but skipped on load in i().
        c(GameController.getMinTimeLeft());
		b(difficulty);
		a_2(activeSlot);

        for (int i = 0; i < 2; i++)
        {
			c(slotStarts[i]);
			c(slotEnds[i]);
			b(slotLevels[i]);
        }

		a_2(tierValue);
		b(roundTimer);
		b(extraTime);
		b(reserveCount);
		a_2(penaltyCount);
		a_2(warningCount);
		a_2(stageIndex);
		a_2(cursorIndex);
		// Each list is a 4-byte count followed by its elements. The fixed fields take 46 bytes and
		// the four counts 16 more, so at most 112 elements fit in the 512-byte saveBuffer.
		for (int i = 0; i < extraLists.length; i++)
		{
            int nelem = 0;
			if (extraLists[i] != null)
				nelem = extraLists[i].length;
			c(nelem);
			for (int j = 0; j < nelem; j++)
				c(extraLists[i][j]);
		}


        PlayCallScreen.saveWeights();
	}


    /** resets buffer, then saves the current season played,
      * and various state counters.
      * Then saves RMS data.
      */
	public static final void f() {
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
		a_2(primaryIndex);
		a_2(secondaryIndex);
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

	public static final void g() {
		bufferPos = 0;
		activeBuffer = ResourceLoader.smallBuffer;

		// This writes teamCount*48*3 bytes, e.g. 20 teams give 2880 bytes.
		for (int i = 0; i < FootballPlays.teamCount; i++)
			for (int j = 0; j < 48; j++)
			{
				a_2(PlayData.playbook[i][j][0]);
				a_2(PlayData.playbook[i][j][1]);
				a_2(PlayData.playbook[i][j][2]);
			}

		ResourceLoader.clearStore(65540);
        ResourceLoader.addRecord(65540, activeBuffer, 0, bufferPos);
        ResourceLoader.closeStore();
	}

	public static final void h() {
		activeBuffer = ResourceLoader.smallBuffer;
        bufferPos = 0;

		// Only the settings bits 0x201c are kept. The record is 5 bytes.
		c(flags & 0x201c);
		a_2(volume);

		ResourceLoader.clearStore(65539);
        ResourceLoader.addRecord(65539, activeBuffer, 0, bufferPos);
        ResourceLoader.closeStore();
	}

	public static final void i() {
		activeBuffer = saveBuffer;

		ResourceLoader.readRecord(65537, 1, activeBuffer, 0);
		ResourceLoader.closeStore();

		bufferPos = 0;

		ballCounts[0] = a_4();
		ballCounts[1] = a_4();
		timeLimit = a_5();
		// Skips the value e() wrote from getMinTimeLeft().
		a_5();
		difficulty = a_4();
		activeSlot = a_3();
		for (int i = 0; i < 2; i++)
		{
			slotStarts[i] = a_5();
			slotEnds[i] = a_5();
			slotLevels[i] = a_4();
		}

		tierValue = (short)a_3();
		roundTimer = a_4();
		extraTime = a_4();
		reserveCount = a_4();
		penaltyCount = a_3();
		warningCount = a_3();
		stageIndex = (short)a_3();
		cursorIndex = (short)a_3();

		GameController.setFieldGoalDistance(extraTime);
		GameController.setFieldPosition(reserveCount);
		for (int i = 0; i < extraLists.length;)
		{
			int j = a_5();
			// A zero count leaves the entry as it was. After a() it is still null from the new
			// array.
			if (j != 0)
				extraLists[i] = new int[j];
			for (int k = 0; k < j; k++)
				extraLists[i][k] = a_5();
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
		primaryIndex = a_3();
		secondaryIndex = a_3();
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
        a(primaryIndex, secondaryIndex);
		FootballPlays.loadLeagueState();
        GameController.clockRunning = false;
		GameController.timeoutsActive = false;
	}

	/** read playbook from save */
	public static final void k() {
		activeBuffer = ResourceLoader.smallBuffer;

        ResourceLoader.readRecord(65540, 1, activeBuffer, 0);
		ResourceLoader.closeStore();

        bufferPos = 0;

		for (byte i = 0; i < FootballPlays.teamCount; i++)
			for (byte j = 0; j < 48; j++)
			{
				PlayData.playbook[i][j][0] = a_3();
				PlayData.playbook[i][j][1] = a_3();
				PlayData.playbook[i][j][2] = a_3();
			}

		// By now dataReady is already true, so this call only reloads lineups.
		a(primaryIndex, secondaryIndex);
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
			volume = a_3();
			flags &= 0x201c;
		}
	}

}

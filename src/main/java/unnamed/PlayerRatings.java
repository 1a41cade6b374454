package unnamed;

/**
 * One roster entry of League.lineups[2][48]: the eight 3-bit ratings read by
 * readPlayerAttributes (in stream bit order), the name read by readPlayerNames and the position
 * set by loadLineups.
 */
public final class PlayerRatings {
    public int awareness, passRating, catching, speed, agility, strength, tackling, blocking;
    /** record index within the team block; -1 = empty slot (saveLeagueState writes 0xFF) */
    public int id = -1;
    /** index into League.positionNames (0..19) */
    public int position;
    public char prefix;
    public String name;

    public PlayerRatings() {}

    /** display name: the name, preceded by the prefix initial when there is one */
    public String getName() {
        String n = (name == null) ? "" : name;
        // A prefix at or below the space character, including the default '\0', counts as none;
        // prefix 'J' with name "Smith" gives "J. Smith".
        return (prefix > ' ') ? prefix + ". " + n : n;
    }
}

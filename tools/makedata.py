#!/usr/bin/env python3
"""Writes the game's data files into src/main/resources (the jar root).

Plain placeholder data: flat-colour art, a small home-made 5x7 pixel font,
short English labels, invented team and player names, a few simple plays,
and tiny MIDI tunes.  Standard library only.  Run from anywhere:

    python3 tools/makedata.py

File names are the decimal resource numbers with no extension
(ResourceLoader.openStream / loadBlock build "/" + n).
Two file kinds (ResourceLoader):
  single file = u16 length + content
  block file  = int count, count x (int absoluteOffset, int size), entries in order
All numbers are big-endian.
"""
import math
import os
import struct
import zlib

ROOT = os.path.join(os.path.dirname(os.path.abspath(__file__)), "..")
OUT = os.path.join(ROOT, "src", "main", "resources")


# ---------------------------------------------------------------- helpers
def be(fmt, *v):
    return struct.pack(">" + fmt, *v)


def write(name, data):
    with open(os.path.join(OUT, str(name)), "wb") as f:
        f.write(data)


def single(n, content):
    """Single file: u16 length, then the bytes (ResourceLoader.openStream)."""
    assert len(content) < 8192
    write(n, be("H", len(content)) + content)


def block(n, entries):
    """Block file (ResourceLoader.loadBlock): entry 0 starts right after the header."""
    assert len(entries) <= 32
    pos = 4 + 8 * len(entries)
    head = be("i", len(entries))
    for e in entries:
        assert len(e) <= 34816
        head += be("ii", pos, len(e))
        pos += len(e)
    write(n, head + b"".join(entries))


def chunk(kind, data):
    return be("I", len(data)) + kind + data + be("I", zlib.crc32(kind + data) & 0xFFFFFFFF)


def png(w, h, pixels, plte, trns=None):
    """Colour-type-3 (paletted) 8-bit PNG.  pixels: list of h rows of w indices.
    Every image is paletted: ResourceLoader.loadPalettedImage needs a PLTE chunk."""
    raw = b"".join(b"\0" + bytes(row) for row in pixels)
    out = b"\x89PNG\r\n\x1a\n" + chunk(b"IHDR", be("IIBBBBB", w, h, 8, 3, 0, 0, 0))
    out += chunk(b"PLTE", bytes(plte))
    if trns is not None:
        out += chunk(b"tRNS", bytes(trns))
    return out + chunk(b"IDAT", zlib.compress(raw, 9)) + chunk(b"IEND", b"")


def flat(w, h, rgb):
    """A blank placeholder: one flat colour."""
    return png(w, h, [[0] * w for _ in range(h)], rgb)


def indexed_flat(w, h, index):
    """Flat image for a load with an external palette: the first PLTE bytes are
    indices into the game palette (ResourceLoader.loadPalettedImage)."""
    return png(w, h, [[0] * w for _ in range(h)], [index, 0, 0])


# ---------------------------------------------------------------- colours
def hsv(h, s, v):
    i = int(h * 6) % 6
    f = h * 6 - int(h * 6)
    p, q, t = v * (1 - s), v * (1 - s * f), v * (1 - s * (1 - f))
    r, g, b = [(v, t, p), (q, v, p), (p, v, t), (p, q, v), (t, p, v), (v, p, q)][i]
    return (int(r * 255), int(g * 255), int(b * 255))


# Hue step 13: the Play Now pair (teams 10 and 1) and neighbours get clearly different colours.
TEAM_RGB = [hsv((t * 13 % 32) / 32.0, 0.8 if t % 2 else 0.6, 0.9 if t < 16 else 0.65) for t in range(32)]


# ---------------------------------------------------------------- font (5x7, own design)
# One string per glyph, 7 rows of 5 columns.  Lower case is copied from upper
# case by FontRenderer, so only upper case is drawn.
GLYPHS = {
    "A": ".###. #...# #...# ##### #...# #...# #...#", "B": "####. #...# #...# ####. #...# #...# ####.",
    "C": ".###. #...# #.... #.... #.... #...# .###.", "D": "####. #...# #...# #...# #...# #...# ####.",
    "E": "##### #.... #.... ####. #.... #.... #####", "F": "##### #.... #.... ####. #.... #.... #....",
    "G": ".###. #...# #.... #.### #...# #...# .####", "H": "#...# #...# #...# ##### #...# #...# #...#",
    "I": ".###. ..#.. ..#.. ..#.. ..#.. ..#.. .###.", "J": "..### ...#. ...#. ...#. ...#. #..#. .##..",
    "K": "#...# #..#. #.#.. ##... #.#.. #..#. #...#", "L": "#.... #.... #.... #.... #.... #.... #####",
    "M": "#...# ##.## #.#.# #.#.# #...# #...# #...#", "N": "#...# ##..# #.#.# #..## #...# #...# #...#",
    "O": ".###. #...# #...# #...# #...# #...# .###.", "P": "####. #...# #...# ####. #.... #.... #....",
    "Q": ".###. #...# #...# #...# #.#.# #..#. .##.#", "R": "####. #...# #...# ####. #.#.. #..#. #...#",
    "S": ".#### #.... #.... .###. ....# ....# ####.", "T": "##### ..#.. ..#.. ..#.. ..#.. ..#.. ..#..",
    "U": "#...# #...# #...# #...# #...# #...# .###.", "V": "#...# #...# #...# #...# #...# .#.#. ..#..",
    "W": "#...# #...# #...# #.#.# #.#.# #.#.# .#.#.", "X": "#...# #...# .#.#. ..#.. .#.#. #...# #...#",
    "Y": "#...# #...# .#.#. ..#.. ..#.. ..#.. ..#..", "Z": "##### ....# ...#. ..#.. .#... #.... #####",
    "0": ".###. #...# #..## #.#.# ##..# #...# .###.", "1": "..#.. .##.. ..#.. ..#.. ..#.. ..#.. .###.",
    "2": ".###. #...# ....# ...#. ..#.. .#... #####", "3": "####. ....# ....# .###. ....# ....# ####.",
    "4": "...#. ..##. .#.#. #..#. ##### ...#. ...#.", "5": "##### #.... ####. ....# ....# #...# .###.",
    "6": ".###. #.... #.... ####. #...# #...# .###.", "7": "##### ....# ...#. ..#.. .#... .#... .#...",
    "8": ".###. #...# #...# .###. #...# #...# .###.", "9": ".###. #...# #...# .#### ....# ....# .###.",
    ".": "... ... ... ... ... ##. ##.", ",": "... ... ... ... .## ..# .#.", ":": "... ##. ##. ... ##. ##. ...",
    ";": "... .## .## ... .## ..# .#.", "!": "# # # # # . #", "'": "# # . . . . .", '"': "#.# #.# ... ... ... ... ...",
    "?": ".###. #...# ....# ...#. ..#.. ..... ..#..", "-": "..... ..... ..... ##### ..... ..... .....",
    "+": "..... ..#.. ..#.. ##### ..#.. ..#.. .....", "=": "..... ..... ##### ..... ##### ..... .....",
    "/": "....# ....# ...#. ..#.. .#... #.... #....", "(": ".# #. #. #. #. #. .#", ")": "#. .# .# .# .# .# #.",
    "%": "##..# ##..# ...#. ..#.. .#... #..## #..##", "&": ".##.. #..#. #.#.. .#... #.#.# #..#. .##.#",
    "*": "..... #.#.# .###. ##### .###. #.#.# .....", "<": "...# ..#. .#.. #... .#.. ..#. ...#",
    ">": "#... .#.. ..#. ...# ..#. .#.. #...", "_": "..... ..... ..... ..... ..... ..... #####",
    "#": ".#.#. ##### .#.#. .#.#. .#.#. ##### .#.#.", "[": "## #. #. #. #. #. ##", "]": "## .# .# .# .# .# ##",
    "@": ".###. #...# #.### #.#.# #.### #.... .###.", "$": "..#.. .#### #.#.. .###. ..#.# ####. ..#..",
}


def font_strip(bold):
    """Single-row glyph strip and its descriptor table (FontRenderer:
    glyph = width << 11 | x offset).  Index 1 = ink, 0 = transparent."""
    rows = [[] for _ in range(7)]
    table = [(ord(" "), 3 << 11)]            # space: width only, never drawn
    for ch in sorted(GLYPHS):
        cols = GLYPHS[ch].split(" ")
        w = len(cols[0])
        x = len(rows[0])
        for r in range(7):
            bits = [1 if c == "#" else 0 for c in cols[r]]
            if bold:
                bits = [a | b for a, b in zip(bits + [0], [0] + bits)]
            rows[r] += bits
        table.append((ord(ch), (len(rows[0]) - x) << 11 | x))
    # red byte = grey level for tinted loads (ResourceLoader.loadTintedImage)
    image = png(len(rows[0]), 7, rows, [0, 0, 0, 255, 255, 255], [0])
    return image, table


def font_descriptor(image_id, table):
    """ResourceLoader.loadImageWithTable: int imageId, u8 n, n x (u8 char, s16 glyph)."""
    out = be("iB", image_id, len(table))
    for ch, g in table:
        out += be("Bh", ch, g)
    return out


# ---------------------------------------------------------------- text page (block 46 entry 0)
TEXT = {
    0: "Loading...", 1: "Main Menu", 3: "Choose Teams", 4: "Passing", 5: "Rushing", 6: "Defense",
    7: "Kicking", 11: "Quit the game?", 14: "Continue", 17: "Find more games on our web site.",
    18: "Visit our web site for more games? The game will close.", 19: "Unsubscribe", 20: "Change",
    21: "Select", 22: "Trade", 23: "Return", 24: "Resume", 25: "Continue Season", 26: "Resume Season",
    27: "Season", 28: "Info", 29: "Exhibition", 30: "Play Now", 31: "Exit", 32: "Options",
    33: "Sound: On", 34: "Sound: Off", 37: "How to Play", 38: "Reset Records", 39: "About",
    42: "More Games", 43: "Vibration: On", 44: "Vibration: Off", 45: "Back", 46: "View Roster",
    47: "Records", 48: "Controls", 49: "Depth Chart", 52: "Records", 53: "Games Played", 54: "Wins",
    55: "Losses", 56: "Win %", 57: "Avg Points For", 58: "Avg Points Against",
    59: "Erase all records?", 60: "Yes", 61: "No", 62: "Play", 63: "Season Setup",
    64: "Single Game", 65: "Short Season", 66: "Full Season", 67: "Quarter: 3 min",
    68: "Quarter: 5 min", 69: "Quarter: 7 min", 70: "7 games, 2 playoff rounds",
    71: "16 games, 4 playoff rounds", 72: "One game, no playoffs", 74: "--", 78: "Home", 79: "Away",
    81: "Week ", 82: "Out of the playoffs. Your season is over.",
    83: "Your season is over. You missed the playoffs.", 85: "Champions! You won the final.",
    86: "Division champions! On to the playoffs.", 87: "On to the playoffs.",
    88: "Wild card! On to the playoffs.", 90: "vs",
    91: "Start a new season? The current season will be lost.",
    95: "Start a new game? The game in progress will be lost.",
    96: "Conference A", 97: "Conference B", 98: "North", 99: "South", 100: "East", 101: "West",
    103: "View", 104: "Awareness", 105: "Elusiveness", 106: "Arm Strength", 107: "Accuracy",
    108: "Power", 109: "Receiving", 110: "Blocking", 111: "Agility", 112: "Strength",
    113: "Pass Rush", 114: "Tackling", 115: "Coverage", 116: "Kick Power", 117: "Kick Accuracy",
    118: "Mobility", 120: "Penalties: On", 121: "Penalties: Off", 122: "Call the toss",
    123: "Heads", 124: "Tails", 125: "You won the toss!", 126: "Kick", 127: "Receive",
    128: " won the toss", 129: " will receive", 130: "Menu", 131: "Routes", 132: "Flip",
    133: "Rosters", 134: "Trade Players", 135: "Undo Trades",
    136: "Undo all trades? Every player goes back to his team.", 137: "Reset Depth Charts",
    138: "Put every depth chart back in its first order?", 139: "Keep your changes?",
    140: "No trades while a game is in progress.", 141: "Favorite Team", 142: "Run",
    143: "Short Pass", 144: "Long Pass", 145: "Special Teams", 146: "Run Defense",
    147: "Pass Defense", 148: "Blitz", 149: "Kickoff", 150: "Timeouts",
    151: "The extra point is good.", 152: "The two-point try is good!", 153: "The try fails.",
    155: "#id# catches it for #g# yards.", 156: "#id# catches it for no gain.",
    157: "#id# catches it for a loss of #g#.", 158: "#c# runs for #g# yards.",
    159: "#c# is stopped for no gain.", 160: "#c# loses #g# yards.", 161: "Incomplete pass.",
    162: "#fu# fumbles at the #rs#.", 163: "Broken up by #b#.", 164: "Turnover on downs.",
    165: "First down!", 166: "The ball goes out of bounds.", 167: "Tackled by #t#.",
    168: "Intercepted by #id#!", 169: "Recovered by #re# at the #fs#.", 170: "Sacked by #t#!",
    171: "Timeout.", 172: "#c# returns the kick to the #s#.", 173: "Two-minute warning.",
    174: "Score", 175: "Yards", 176: "Rushing", 177: "Passing", 178: "Time",
    179: "End of 1st Quarter", 180: "Halftime", 181: "End of 3rd Quarter",
    182: "End of Regulation", 183: "Final", 186: "The #fg# yard field goal is good!",
    187: "The #fg# yard field goal is no good.", 188: "The extra point is no good.",
    189: "Touchback.", 190: "Kickoff out of bounds. Ball on the", 191: "The kick is downed.",
    192: "Out of bounds.", 193: "Intercepted!", 194: "Fumble!", 195: "#fu# scores!",
    196: "Safety! Two points.", 197: "#c# recovers for the kicking team!",
    198: "Penalty: 5 yards.", 199: "Penalty: 5 yards and a first down.",
    204: "Penalty accepted.", 205: "Penalty accepted. Replay the down.", 206: "Penalty declined.",
    207: "Penalty declined. The play stands.", 212: "Penalty: half the distance to the goal.",
    213: "Penalty: half the distance, first down.", 214: "Press * for a rematch or 5 to go on.",
    215: "#d#.", 216: "Paused", 217: "1 Quit to menu", 218: "2 Info", 219: "3 Options",
    220: "4 Resume", 226: "Poor", 227: "Fair", 228: "Average", 229: "Good", 230: "Very Good",
    231: "Great", 232: "Elite",
}


def text_page():
    """ResourceLoader.loadPage: s16 count, count+1 s16 offsets (offsets[0] = 0), ISO-8859-1 chars."""
    strings = [TEXT.get(i, "Unused") for i in range(233)]
    offsets, chars = [0], b""
    for s in strings:
        assert s and not s.endswith("#") and max(map(ord, s)) < 224
        chars += s.encode("latin-1")
        offsets.append(len(chars))
    return be("h", len(strings)) + b"".join(be("h", o) for o in offsets) + chars


# ---------------------------------------------------------------- tables and scripts (block 46 entry 1)
# SpriteAnimator.runScript: a frame entry is (frameCode, frameNo, ticks); 0x4000 flags (1 busy,
# 2 down when the actor holds the ball, 8 ignored by collisions, 16/32 lunge, 0x300 evade,
# 1024 holder ready), 0x4001 stop, 0x4018 dir speed (dir -1 = the steered direction), 0x4005 loop,
# 0x4006 jump, 0x4007/0x4010 conditions, 0x400B push, 0x400C wait for the ball, 0x400D hand off,
# 0x4015 punt, 0x4019 wait forever.  Directions: 0 up (-z, the offense's way), clockwise.
FRAME = (0x0100, 0)                          # sprite group 0, row 0, frame 0
(S_STAND, S_RUN, S_FALL, S_GRAPPLED, S_STUMBLE, S_PUSH, S_DIVE, S_JUKE, S_HANDOFF, S_SHUFFLE,
 S_PUNTER, S_HOLDER, S_SWAT, S_CELEBRATE, S_GETUP, S_HIT) = range(16)


def scripts():
    """147 scripts; the fixed ids the code names (16-22, 117, 125-130, 135-137, 146) are filled too."""
    F = list(FRAME)
    s = [[0x4000, 0, 0x4001] + F + [4, 0x4019] for _ in range(147)]     # stand
    s[S_RUN] = [0x4000, 0, 0x4018, -1, 112] + F + [4, 0x4005]
    s[S_FALL] = [0x4000, 1 | 2 | 8, 0x4001] + F + [16, 0x4000, 0, 0x4006, S_STAND]
    # Wrapped up: after 5 ticks a free man runs on, the ball carrier goes down, a blocker holds.
    s[S_GRAPPLED] = ([0x4000, 0, 0x4001] + F + [5, 0x4010, 0, 0x4006, S_RUN, 0x4011, 0x4007, 1, 20, -1]
                     + F + [4, 0x4019, 0x4012, S_FALL])
    assert s[S_GRAPPLED][20] == S_FALL
    s[S_STUMBLE] = [0x4000, 1, 0x4001] + F + [6, 0x4000, 0, 0x4006, S_STAND]
    s[S_HIT] = [0x4007, 1, 6, -1, 0x4006, S_STUMBLE, S_FALL]            # the ball carrier goes down
    s[S_PUSH] = [0x4000, 0, 0x400B] + F + [4, 0x4005]
    s[S_DIVE] = ([0x4000, 1 | 16 | 32, 0x4018, -1, 192] + F + [6, 0x4001, 0x4000, 1 | 8] + F
                 + [10, 0x4000, 0, 0x4006, S_STAND])
    s[S_JUKE] = [0x4000, 0x300, 0x4018, -1, 140] + F + [3, 0x4000, 0] + F + [3, 0x4006, S_RUN]
    s[S_HANDOFF] = [0x4000, 1, 0x4001] + F + [3, 0x400D, 0x4000, 0] + F + [4, 0x4006, S_STAND]
    s[S_SHUFFLE] = [0x4000, 0, 0x4018, -1, 48] + F + [4, 0x4005]
    s[S_PUNTER] = [0x4000, 0, 0x4001] + F + [1, 0x400C] + F + [6, 0x4015] + F + [4, 0x4006, S_STAND]
    s[S_HOLDER] = [0x4000, 0, 0x4001] + F + [1, 0x400C] + F + [3, 0x4000, 1024 | 1] + F + [4, 0x4019]
    s[S_SWAT] = [0x4000, 1, 0x4003, 150] + F + [8, 0x4008, 0x4000, 0, 0x4006, S_STAND]
    s[S_GETUP] = [0x4000, 0, 0x4001] + F + [2, 0x4006, S_STAND]
    for n in (117, 125, 137):                 # a failed collision
        s[n] = s[S_STUMBLE]
    for n in (126, 127):                      # stiff arm
        s[n] = s[S_JUKE]
    s[128] = s[S_PUNTER]                      # stance of a slot with flag 4096
    s[129] = s[S_HOLDER]                      # stance of a slot with flag 8192
    for n in (135, 136):                      # swat at the sideline
        s[n] = s[S_SWAT]
    return s


def game_tables():
    """GameMain.loadGameData: 34 tables (0-14 u8, 15-16 s8, 17-27 s16, 28-33 s32),
    147 scripts, then 8 arrow-offset lists (<= 4 bytes)."""
    dir_x = [int(round(256 * math.sin(d * math.pi / 4))) for d in range(8)]
    dir_y = [int(round(-256 * math.cos(d * math.pi / 4))) for d in range(8)]
    t = {
        0: [min(255, int(16 * math.sqrt(i))) for i in range(256)],      # sqrt table
        1: [2, 1, 0, 2, 3, 4, 6, 5, 4, 6, 7, 0],                         # GameMain.lookupDirection: quadrant*3+slope -> direction
        2: [S_RUN] * 8, 3: [S_STAND] * 8, 4: [S_GETUP] * 8, 5: [S_PUSH] * 8,
        6: [S_FALL] * 16 + [S_HIT] * 8 + [S_DIVE] * 16,                  # tackling, knocked back, dives (24+, 32+)
        7: [S_GRAPPLED] * 8 + [S_HIT] * 8,       # wrapped up; knocked back (the ball carrier is down)
        8: [S_STUMBLE] * 8, 9: [], 10: [S_STUMBLE] * 8,
        11: [S_SWAT] * 8, 12: [S_JUKE] * 16, 13: [S_HANDOFF] * 2, 14: [S_SHUFFLE] * 2,
        15: [0] * 16, 16: [0] * 8,
        17: dir_x, 18: dir_y,
        19: [224 + 4 * r for r in range(8)],                             # stance speed /256
        20: [192 + 8 * r for r in range(8)], 21: [192 + 8 * r for r in range(8)],
        22: [192 + 8 * r for r in range(8)], 23: [224 + 8 * r for r in range(8)],
        24: [], 25: [], 26: [],
        27: [8640 + 1152 * r for r in range(8)],                         # pass range: 30 yards + 4 a rating
        28: [0] * 8, 29: [0] * 8,
        30: [x * 5 // 8 for x in dir_x], 31: [y * 5 // 8 for y in dir_y],
        32: [x // 8 for x in dir_x], 33: [y // 8 for y in dir_y],
    }
    out = b""
    for j in range(34):
        vals = t[j]
        fmt = "B" if j <= 14 else "b" if j <= 16 else "h" if j <= 27 else "i"
        out += be("h", len(vals)) + b"".join(be(fmt, v) for v in vals)
    for sc in scripts():
        out += be("h", len(sc)) + b"".join(be("h", w if w < 0x8000 else w - 0x10000) for w in sc)
    for _ in range(8):
        out += be("h", 4) + bytes(4)
    return out


# ---------------------------------------------------------------- plays and routes (block 47)
# Lineup roles (League.positionIndex order): QB 0-2, HB 3-5, FB 6-7, WR 8-12, TE 13-14,
# CE 15-16, OG 17-19, OT 20-22, DT 23-25, DE 26-29, MLB 30-31, SB 32-33, WB 34-35, CB 36-39,
# SS 40-41, FS 42-43, PK 44, PT 45, PR 46, KR 47.
# Route tables (UnitAi.runPathScript): 0-4 are the shared formation scripts, read from the offense
# file (UnitAi.planMove: 0 fallback, 1 defence after a change, 2 offence helpers, 3 the new ball
# carrier, 4 unused); a slot's third byte picks a table of its side's file (offense file for the
# side with the ball, Config.possession).  4096 waits for the snap, 4101 n sets AI state n
# (2 chase the ball, 3 escort/block, 4 cover the slot's receiver, 8 run downfield, 12 kickoff),
# 4097 dy dx moves by (dx, -dy) x 96, 4099 waits there, 4133 heads upfield, 4122 n hands the ball
# to offense player n, 4131 makes the man a pass target, 4108 t waits t/63 ticks, 4109 ends.  The play
# cards (Playbook.drawRoutes) draw the 4097 legs that follow a "4101 3".
FORMATION_ROUTES = {0: [4109], 1: [4101, 2, 4109], 2: [4101, 3, 4109], 3: [4101, 8, 4109], 4: [4109]}
R_QB_RUN, R_RUNNER, R_RECEIVER, R_BLOCK, R_QB_PASS, R_STAND, R_KICKOFF, R_HOOK, R_SWEEP, R_SNAP_RUN, \
    R_SNAP_THROW, R_POST = range(5, 17)
OFF_ROUTES = dict(FORMATION_ROUTES)
OFF_ROUTES.update({
    R_QB_RUN: [4096, 4122, 1, 4109],                      # hand off to player 1
    R_RUNNER: [4096, 4101, 3, 4097, 6, 0, 4099, 4101, 8, 4109],        # take the hand-off, then run
    R_RECEIVER: [4096, 4101, 3, 4097, 30, 0, 4099, 4133, 4109],        # 10 yards, then upfield
    R_BLOCK: [4096, 4109],                                # hold the line; contacts block
    R_QB_PASS: [4096, 4101, 3, 4097, -6, 0, 4099, 4108, 1260, 4122, 8, 4109],   # drop back, look, throw to player 8
    R_STAND: [4096, 4109],
    R_KICKOFF: [4096, 4101, 12, 4109],
    R_HOOK: [4096, 4101, 3, 4097, 15, 0, 4099, 4097, -3, 2, 4099, 4109],  # 5 yards, turn back
    R_SWEEP: [4096, 4101, 3, 4097, 4, 14, 4099, 4101, 8, 4109],        # take the pitch wide, then run
    R_SNAP_RUN: [4096, 4132, 4101, 8, 4109],              # deep man: once he has the ball, run
    R_SNAP_THROW: [4096, 4132, 4108, 630, 4122, 8, 4109], # deep man: once he has the ball, throw to 8
    R_POST: [4096, 4101, 3, 4097, 24, 0, 4099, 4097, 24, 10, 4099, 4133, 4109],  # 8 yards, cut in, go
})
D_CHASE, D_COVER, D_KICKOFF, D_STAND = range(5, 9)
DEF_ROUTES = dict(FORMATION_ROUTES)
DEF_ROUTES.update({
    D_CHASE: [4096, 4101, 2, 4109],
    D_COVER: [4096, 4101, 4, 4109],
    D_KICKOFF: [4096, 4101, 12, 4109],
    D_STAND: [4096, 4109],
})


def routes(tables):
    """GameController.loadPlays route part: u16 headerSize, u16 tableCount, then
    tableCount u16 starts (in words from the entry start), then s16 words."""
    count = max(tables) + 1
    body = [tables.get(k, [4096, 4109]) for k in range(count)]
    pos = (4 + 2 * count) // 2
    starts = []
    for b in body:
        starts.append(pos)
        pos += len(b)
    return (be("HH", 4, count) + b"".join(be("H", s) for s in starts)
            + b"".join(be("h", w) for b in body for w in b))


def slot(x, depth, route, role, flags=0):
    """x, depth (rows of 96 behind the ball; negative = upfield), route table, lineup role, flags.
    Flags 0-15 use the one-byte form 0xC0|flags; others the four-byte big-endian word (its first
    byte is below 0xC0, so the loader's skip and read paths agree)."""
    head = be("bbbB", x, depth, route, role)
    if 0 <= flags <= 15:
        return head + be("B", 0xC0 | flags)
    assert 0 <= flags < 0xC0000000 and (flags >> 24) & 0xC0 != 0xC0
    return head + be("I", flags)


def play(name, kind, flags, slots, formation, yardage, purpose):
    """GameController.loadPlays record: s8 nameLen, name bytes, u8 kind<<4|flags, 11 slots,
    s8 formation, u8 yardage (offense: expected yards; defense: playbook row), u8 purpose.
    Flags: 1 kickoff formation, 2 punt, 4 field goal.  Names are upper case and never empty:
    GameController.isPassPlay / isOnsideKick read name[0], name[1] and name[5]."""
    assert len(slots) == 11 and 1 <= len(name) <= 20
    assert not name.startswith("PU") or len(name) >= 6
    return (be("b", len(name)) + name.encode("latin-1") + be("B", kind << 4 | flags)
            + b"".join(slots) + be("bBB", formation, yardage, purpose))


QB, WR1, WR2, TE, HB = 128, 8 | 0x8000, 16 | 0x10000, 32 | 0x20000, 64 | 0x40000   # slot flags
PUNTER, HOLDER, KICKER = 4096, 8192, 16384
AIM_LEFT, AIM_RIGHT = 0x100000, 0x80000


def line(route=R_BLOCK):
    """Centre (role 15), guards, tackles, 7 x 96 apart: closer than two collision boxes (2 x 383),
    so no rusher slips between them."""
    return [slot(0, 2, route, 15), slot(-7, 2, route, 17), slot(7, 2, route, 18),
            slot(-14, 2, route, 20), slot(14, 2, route, 21)]


def offense_plays():
    """Scrimmage plays by playbook row (purpose: 1 run, 2 short, 4 long, 8 special teams; the
    special row is FG / two-point (the try's two choices), punt, fakes, in that order, since
    Playbook.clampSelection picks columns 0 and 2 on 4th down), then the two kick returns the
    code appends (offenseSpecialPlays): at a kickoff the receiving side is the offense (it gets
    the ball) and lines up upfield.  The last play of purpose exactly 8 is the CPU's default (the
    extra point)."""
    run = [slot(0, 4, R_QB_RUN, 0, QB), slot(0, 16, R_RUNNER, 3)] + line() + [
        slot(24, 1, R_BLOCK, 13), slot(-60, 1, R_RECEIVER, 8), slot(60, 1, R_RECEIVER, 9), slot(0, 10, R_BLOCK, 6)]
    sweep = [slot(0, 4, R_QB_RUN, 0, QB), slot(-6, 14, R_SWEEP, 3)] + line() + [
        slot(24, 1, R_BLOCK, 13), slot(-60, 1, R_RECEIVER, 8), slot(60, 1, R_RECEIVER, 9), slot(6, 10, R_BLOCK, 6)]
    short = [slot(0, 4, R_QB_PASS, 0, QB), slot(-6, 14, R_HOOK, 3, HB)] + line() + [
        slot(24, 1, R_HOOK, 13, TE), slot(-60, 1, R_RECEIVER, 8, WR1), slot(60, 1, R_RECEIVER, 9, WR2),
        slot(6, 10, R_BLOCK, 6)]
    hooks = [slot(0, 4, R_QB_PASS, 0, QB), slot(-6, 14, R_BLOCK, 3)] + line() + [
        slot(24, 1, R_HOOK, 13, TE), slot(-60, 1, R_HOOK, 8, WR1), slot(60, 1, R_HOOK, 9, WR2),
        slot(40, 1, R_HOOK, 10, HB)]
    deep = [slot(0, 4, R_QB_PASS, 0, QB), slot(0, 14, R_BLOCK, 3)] + line() + [
        slot(24, 1, R_RECEIVER, 13, TE), slot(-60, 1, R_RECEIVER, 8, WR1), slot(60, 1, R_RECEIVER, 9, WR2),
        slot(40, 1, R_RECEIVER, 10, HB)]
    posts = [slot(0, 4, R_QB_PASS, 0, QB), slot(0, 14, R_BLOCK, 3)] + line() + [
        slot(24, 1, R_BLOCK, 13), slot(-60, 1, R_POST, 8, WR1), slot(60, 1, R_POST, 9, WR2),
        slot(40, 1, R_RECEIVER, 10, HB)]

    def punt(first):
        return [first] + line() + [
            slot(24, 1, R_BLOCK, 13), slot(-24, 1, R_BLOCK, 14), slot(-60, 1, R_RECEIVER, 8),
            slot(60, 1, R_RECEIVER, 9), slot(0, 12, R_BLOCK, 6)]

    def goal(first, second):
        return [first, second] + line() + [
            slot(24, 1, R_BLOCK, 13), slot(-24, 1, R_BLOCK, 14), slot(-32, 2, R_BLOCK, 6), slot(32, 2, R_BLOCK, 7)]

    def ret(depth):
        return [slot(0, -100, R_KICKOFF, 47)] + [slot(x, d, R_KICKOFF, r) for x, d, r in
                                                 zip((-50, -30, -10, 10, 30, 50, -40, -15, 15, 40),
                                                     (depth, depth, depth, depth, depth, depth,
                                                      depth - 25, depth - 25, depth - 25, depth - 25),
                                                     (36, 37, 38, 39, 40, 41, 42, 43, 32, 33))]
    kicker = slot(-3, 23, R_STAND, 44, KICKER)
    plays = [
        play("DIVE", 0, 0, run, 0, 3, 1),             # row 0 (purpose == 1)
        play("SWEEP", 0, 0, sweep, 0, 4, 1),
        play("SLANT", 0, 0, short, 0, 5, 2),          # row 1 (purpose & 2)
        play("HOOKS", 0, 0, hooks, 0, 5, 2),
        play("BOMB", 0, 0, deep, 0, 15, 4),           # row 2 (purpose & 4)
        play("POSTS", 0, 0, posts, 0, 12, 4),
        play("FIELD GOAL", 0, 4, goal(slot(0, 22, R_STAND, 0, HOLDER), kicker), 2, 30, 8),   # flags 4: kick
        play("TWO POINT", 0, 0, short, 0, 3, 8 | 64),
        # Punts (flags 2): a name "PU..." with name[5] != "B" makes KickController.punt aim at the returner.
        play("PUNT KICK", 0, 2, punt(slot(0, 40, R_STAND, 45, PUNTER)), 1, 0, 8 | 16),
        play("FAKE PUNT", 0, 0, punt(slot(0, 40, R_SNAP_RUN, 45, QB)), 1, 5, 8 | 32),
        play("FAKE FIELD GOAL", 0, 0, goal(slot(0, 22, R_SNAP_THROW, 0, QB), kicker), 2, 5, 8 | 32),
        play("PUNT COFFIN", 0, 2, punt(slot(0, 40, R_STAND, 45, PUNTER | AIM_LEFT)), 1, 0, 8 | 16),
        # Kick returns (flags 1: kickoff formation); "O": isOnsideKick reads the receivers' play.
        # Their purpose is not 8, so neither becomes the CPU's default play.
        play("KICK RETURN", 2, 1, ret(-35), 3, 0, 0),
        play("ONSIDE RETURN", 2, 1, ret(-15), 3, 0, 0),
    ]
    return be("bxx", len(plays)) + b"".join(plays)


def defense_plays():
    """Scrimmage defences (yardage byte = playbook row; row 3 column 0 answers a punt, 5 a field
    goal, 4 an extra point), then the four kickoffs the code appends (defenseSpecialPlays): the
    kicking side, lined up behind the ball (negative depth)."""
    def front(route=D_CHASE, depth=3):
        return [slot(-6, depth, route, 23), slot(6, depth, route, 24), slot(-17, depth, route, 26),
                slot(17, depth, route, 27)]
    base = [slot(0, 12, D_CHASE, 30)] + front() + [
        slot(-24, 12, D_CHASE, 32), slot(24, 12, D_CHASE, 33), slot(-60, 20, D_COVER, 36, WR1 & 0x78),
        slot(60, 20, D_COVER, 37, WR2 & 0x78), slot(-20, 40, D_CHASE, 40), slot(20, 40, D_CHASE, 42)]
    goal_line = [slot(0, 6, D_CHASE, 30)] + front() + [
        slot(-24, 6, D_CHASE, 32), slot(24, 6, D_CHASE, 33), slot(-40, 8, D_CHASE, 36),
        slot(40, 8, D_CHASE, 37), slot(-20, 16, D_CHASE, 40), slot(20, 16, D_CHASE, 42)]
    cover = [slot(0, 12, D_CHASE, 30)] + front() + [
        slot(-24, 12, D_COVER, 32, TE & 0x78), slot(24, 12, D_COVER, 33, HB & 0x78),
        slot(-60, 20, D_COVER, 36, WR1 & 0x78), slot(60, 20, D_COVER, 37, WR2 & 0x78),
        slot(-20, 40, D_CHASE, 40), slot(20, 40, D_CHASE, 42)]
    zone = [slot(0, 16, D_CHASE, 30)] + front() + [
        slot(-30, 25, D_CHASE, 32), slot(30, 25, D_CHASE, 33), slot(-60, 30, D_COVER, 36, WR1 & 0x78),
        slot(60, 30, D_COVER, 37, WR2 & 0x78), slot(-20, 50, D_CHASE, 40), slot(20, 50, D_CHASE, 42)]
    blitz = [slot(0, 6, D_CHASE, 30)] + front() + [
        slot(-24, 6, D_CHASE, 32), slot(24, 6, D_CHASE, 33), slot(-60, 20, D_COVER, 36, WR1 & 0x78),
        slot(60, 20, D_COVER, 37, WR2 & 0x78), slot(-20, 40, D_CHASE, 40), slot(20, 40, D_CHASE, 42)]
    safety_blitz = [slot(0, 12, D_CHASE, 30)] + front() + [
        slot(-24, 12, D_COVER, 32, TE & 0x78), slot(24, 12, D_CHASE, 33), slot(-60, 20, D_COVER, 36, WR1 & 0x78),
        slot(60, 20, D_COVER, 37, WR2 & 0x78), slot(-10, 8, D_CHASE, 40), slot(10, 8, D_CHASE, 42)]

    def deep_returner(rest):
        return rest[:10] + [slot(0, 100, D_STAND, 46)]
    rush = [slot(0, 6, D_CHASE, 30)] + front() + [
        slot(-24, 4, D_CHASE, 32), slot(24, 4, D_CHASE, 33), slot(-36, 4, D_CHASE, 36),
        slot(36, 4, D_CHASE, 37), slot(-12, 6, D_CHASE, 40), slot(12, 6, D_CHASE, 42)]

    def kick(aim):
        return [slot(0, -10, D_KICKOFF, 44, aim)] + [slot(x, -2, D_KICKOFF, r) for x, r in
                                                     zip((-60, -45, -30, -15, 15, 30, 45, 60, -5, 5),
                                                         (32, 33, 34, 35, 36, 37, 38, 39, 40, 41))]
    plays = [
        play("RUN D", 1, 0, base, 0, 0, 1),           # playbook row (yardage byte) 0
        play("GOAL LINE", 1, 0, goal_line, 0, 0, 1),
        play("PASS D", 1, 0, cover, 0, 1, 6),         # row 1
        play("ZONE", 1, 0, zone, 0, 1, 4),
        play("BLITZ", 1, 0, blitz, 0, 2, 2),          # row 2
        play("SAFETY BLITZ", 1, 0, safety_blitz, 0, 2, 3),
        play("PUNT RETURN", 2, 0, deep_returner(base), 1, 3, 8),  # row 3; "PU" with name[5] != "B":
        play("PUNT BLOCK", 2, 0, rush, 1, 3, 8),                   # the last man waits deep
        play("PUNT SAFE", 2, 0, deep_returner(cover), 1, 3, 8),
        play("SPREAD", 2, 0, zone, 0, 3, 8),
        play("KICK BLOCK", 2, 0, rush, 2, 3, 8),
        play("FIELD GOAL BLOCK", 2, 0, rush, 2, 3, 8),
        play("KICKOFF LEFT", 2, 1, kick(AIM_LEFT), 3, 3, 8),
        play("KICKOFF MIDDLE", 2, 1, kick(0), 3, 3, 8),
        play("KICKOFF RIGHT", 2, 1, kick(AIM_RIGHT), 3, 3, 8),
        play("ONSIDE KICK", 2, 1, kick(0), 3, 3, 8),
    ]
    return be("bxx", len(plays)) + b"".join(plays)


# ---------------------------------------------------------------- play-call card art (Playbook.loadImages)
def shape(w, h, inside, plte):
    """Paletted image from a predicate inside(x, y) -> palette index (0 transparent)."""
    return png(w, h, [[inside(x, y) for x in range(w)] for y in range(h)], plte, [0])


def play_card_art():
    """66 the 240x132 card, 67 the arrow strip (up at x 6-16 / y 0-5, down at y 5-10, left at
    x 0-5, right at x 18-23), 75 four 15x15 receiver markers, 69 the timeout icon, 70 one
    timeout, 72 the corner mark."""
    card = shape(240, 132, lambda x, y: 2 if x in (0, 239) or y in (0, 131) else
                 (3 if y == 66 or (y < 12) else 1), [0, 0, 0, 25, 60, 30, 255, 255, 255, 20, 45, 22])

    def arrow(x, y):
        if 6 <= x <= 16 and y <= 5 and abs(x - 11) <= y:
            return 1                              # up
        if 6 <= x <= 16 and 5 <= y <= 10 and abs(x - 11) <= 10 - y:
            return 1                              # down
        if x <= 5 and abs(y - 5) <= x:
            return 1                              # left
        if 18 <= x <= 23 and abs(y - 5) <= 23 - x:
            return 1                              # right
        return 0
    arrows = shape(24, 11, arrow, [0, 0, 0, 255, 220, 0])
    colours = [(255, 220, 0), (80, 200, 255), (255, 120, 60), (200, 120, 255)]
    markers = shape(60, 15, lambda x, y: (1 + x // 15) if (x % 15 - 7) ** 2 + (y - 7) ** 2 <= 42 else 0,
                    [0, 0, 0] + [c for rgb in colours for c in rgb])
    ring = shape(12, 12, lambda x, y: 1 if (x - 5.5) ** 2 + (y - 5.5) ** 2 <= 30 else 0, [0, 0, 0, 255, 220, 0])
    dot = shape(12, 12, lambda x, y: 1 if (x - 5.5) ** 2 + (y - 5.5) ** 2 <= 20 else 0, [0, 0, 0, 255, 255, 255])
    corner = shape(8, 8, lambda x, y: 1 if x < 2 or y < 2 else 0, [0, 0, 0, 255, 255, 255])
    return {66: card, 67: arrows, 75: markers, 69: ring, 70: dot, 72: corner}


# ---------------------------------------------------------------- per-team play lists (block 48)
def team_lists(per_team):
    """32 x s32 offset from the entry start, then each team's list."""
    head = 4 * 32
    offs, body = [], b""
    for _ in range(32):
        offs.append(head + len(body))
        body += per_team
    return b"".join(be("i", o) for o in offs) + body


DEF_LIST = be("B", 12) + bytes(range(12))                           # u8 n, n x u8 play
OFF_LIST = be("B", 12) + b"".join(be("BB", p, 10) for p in range(12))  # n x (play, weight > 0)


# ---------------------------------------------------------------- AI play calling (block 49)
# The CPU offense (Playbook.pickPlay): a situation record picks a row of playTable (playIdMap,
# 1-based); a row slot (flags, minCost, weight) then picks among the plays whose purpose has every
# flag bit and whose yardage byte reaches minCost.  Down 4 (Config.down) is the extra point:
# index 280.  Every row has 4 slots that all find a play, so the pick never runs dry.
AI_ROWS = [
    [(1, 0, 6), (2, 0, 4), (4, 0, 2), (1, 0, 2)],     # 1: downs 1-3: run, short, long
    [(24, 0, 1)] * 4,                                  # 2: 4th down: punt
    [(8, 30, 1)] * 4,                                  # 3: 4th down in range: field goal
    [(8, 30, 1)] * 4,                                  # 4: the try: kick
]
# record: [op, margin, -, down, op, yards to goal (key 5), op, yards to go]; ops 6 <=, 0 any
AI_RECORDS = [([0, 0, 0, 3, 6, 32, 0, 0], 3), ([0, 0, 0, 3, 0, 0, 0, 0], 2),
              ([0, 0, 0, 0, 0, 0, 0, 0], 1), ([0, 0, 0, 1, 0, 0, 0, 0], 1), ([0, 0, 0, 2, 0, 0, 0, 0], 1)]


def ai_tables():
    e0 = b"".join(be("h", 8 * len(AI_RECORDS)) + b"".join(bytes(r) for r, _ in AI_RECORDS) for _ in range(6))
    rows = [row for _, row in AI_RECORDS] * 6
    play_id_map = rows + [1] * (280 - len(rows)) + [4]
    e1 = bytes(281) + bytes(play_id_map)                  # min costs 0, then playIdMap
    e2 = be("B", len(AI_ROWS)) + b"".join(be("B", len(r)) + b"".join(bytes(x) for x in r) for r in AI_ROWS)
    return [e0, e1, e2]


# ---------------------------------------------------------------- league (56, 57) and players (block 50)
PLACES = ["Northvale", "Ironford", "Cedar Bay", "Redmarsh", "Stonebridge", "Westmoor", "Lakeshire",
          "Brightwater", "Highcliff", "Ashgrove", "Silverton", "Coldspring", "Eastwick", "Granite Falls",
          "Marrow Point", "Oakhaven", "Pinecrest", "Quarry Hill", "Riverbend", "Saltmarsh", "Thornfield",
          "Upton Vale", "Windmere", "Yarrow Glen", "Amber Coast", "Blue Ridge", "Copperton", "Dunmore",
          "Elmstead", "Foxhollow", "Greywater", "Hollow Creek"]
MASCOTS = ["Comets", "Badgers", "Herons", "Rockets", "Otters", "Hammers", "Pilots", "Lynx", "Kites",
           "Moose", "Sparks", "Glaciers", "Wolves", "Boulders", "Gulls", "Stags", "Owls", "Miners",
           "Rapids", "Crabs", "Thorns", "Voyagers", "Gales", "Hares", "Suns", "Peaks", "Smiths", "Ravens",
           "Elks", "Foxes", "Storms", "Beavers"]
ABBR = ["NVC", "IFB", "CBH", "RMR", "SBO", "WMH", "LSP", "BWL", "HCK", "AGM", "SLS", "CSG", "EWW",
        "GFB", "MPG", "OHS", "PCO", "QHM", "RBR", "SMC", "TFT", "UVV", "WMG", "YGH", "ACS", "BRP",
        "CTS", "DMR", "EDE", "FHF", "GWS", "HCB"]
SURNAMES = ["Arden", "Belko", "Carrow", "Dunley", "Esker", "Fenwood", "Garrin", "Holt", "Ivers",
            "Jessop", "Kendle", "Lorne", "Marsh", "Norlan", "Orrin", "Pell", "Quill", "Rusk", "Selby",
            "Tamsin", "Ulric", "Varga", "Wendt", "Yardley", "Zell", "Ambry", "Brack", "Corwin",
            "Dray", "Elston", "Farrow", "Gale", "Hask", "Ingle", "Joss", "Kirby", "Lask", "Morrow",
            "Nye", "Oakes", "Prentis", "Rook", "Stave", "Thorne", "Umber", "Vance", "Wick", "Yates"]


def league():
    """File 56: s16 teamCount, s16 charCount, 32 x 21-byte Team records, then the chars."""
    chars, recs = "", b""
    for t in range(32):
        abbr_at = len(chars); chars += ABBR[t]
        name_at = len(chars); chars += MASCOTS[t]
        city_at = len(chars); chars += PLACES[t]
        kit = t + 1                                  # kit record t+1 in block 44 (0 = white away kit)
        recs += be("hhbhb", abbr_at, name_at, len(MASCOTS[t]), city_at, len(PLACES[t]))
        recs += be("13b", t, t // 16, (t // 4) % 4, 3 + t % 4, 3 + (t + 2) % 4,   # id, conf, div, off, def
                   kit, 0, kit, 0,                                                  # kits, alternate kits
                   t % 5, (t + 1) % 5, (t + 2) % 5, (t + 3) % 5)    # ratings 0-4 (bars up to 40 px)
    assert len(recs) == 32 * 21
    return be("hh", 32, len(chars)) + recs + chars.encode("latin-1")


def schedule():
    """File 57: s16 pairCount, 2 skipped bytes, 17 weeks x 16 (home, away).
    Circle method: every team plays every week."""
    teams = list(range(32))
    pairs = b""
    for week in range(17):
        for i in range(16):
            a, b = teams[i], teams[31 - i]
            pairs += be("bb", *((a, b) if (week + i) % 2 else (b, a)))
        teams = [teams[0]] + [teams[-1]] + teams[1:-1]
    return be("hxx", 17 * 16) + pairs


def player_ratings():
    """Block 50 entry 0: 32 teams x 48 records x 3 bytes, eight 3-bit ratings each (all 4)."""
    v = 0
    for _ in range(8):
        v = v << 3 | 4
    return be("I", v)[1:] * (32 * 48)


def player_names():
    """Block 50 entry 1: 32 x u16 offset, then per team 48 x (s8 prefix, s8 len, bytes)."""
    offs, body = [], b""
    for t in range(32):
        offs.append(64 + len(body))
        for r in range(48):
            name = SURNAMES[(t * 11 + r) % len(SURNAMES)]
            body += be("bb", ord("A") + (t + 3 * r) % 26, len(name)) + name.encode("latin-1")
    return b"".join(be("H", o) for o in offs) + body


# ---------------------------------------------------------------- sprites (44, 45, 17)
SHARED = [(0, 0, 0), (230, 190, 150), (255, 255, 255), (120, 70, 30)] + [(60, 60, 60)] * 12


def kit_palettes():
    """Block 44 entry 0: 48 bytes (colours 0-15), 48 bytes (colours 32-47),
    then 48-byte kit records (16 colours each): kit 0 white, kit t+1 = team t."""
    out = b"".join(bytes(c) for c in SHARED) * 2
    kits = [(240, 240, 240)] + TEAM_RGB
    for c in kits:
        dark = tuple(x * 2 // 3 for x in c)
        out += bytes(c) + bytes(dark) + bytes(c) * 14
    return out


def sprite_sheet():
    """8x14 player block: helmet (kit colour 17), jersey (kit colour 16), legs (shared 3).
    PLTE holds game-palette indices (ResourceLoader.loadPalettedImage)."""
    rows = [[1] * 8] * 4 + [[2] * 8] * 7 + [[0, 3, 3, 0, 0, 3, 3, 0]] * 3
    return png(8, 14, rows, [0, 17, 16, 3, 0, 0, 0, 0, 0, 0, 0, 0], [0])


def frame_geometry():
    """File 17: per sprite group u16 n, u8 framesPerRow, n bytes (x, y, w, h, originX, originY)."""
    return b"".join(be("HB", 6, 1) + bytes([0, 0, 8, 14, 4, 13]) for _ in range(18))


# ---------------------------------------------------------------- MIDI (block 78)
def midi(notes):
    ev = b"\x00\xc0\x00"                             # program change: piano
    for n in notes:
        ev += b"\x00\x90" + bytes([n, 80]) + b"\x60\x80" + bytes([n, 0])
    ev += b"\x00\xff\x2f\x00"
    return b"MThd" + be("IHHH", 6, 0, 1, 96) + b"MTrk" + be("I", len(ev)) + ev


TUNES = [[60, 64, 67, 72], [60], [72, 67], [64, 67], [55, 60], [67, 72, 76], [60], [57, 53, 48],
         [72, 76, 79], [72, 79, 84], [60, 62, 64], [48, 55]]


# ---------------------------------------------------------------- texts (52, 53, 55)
# Line ends are "\r\n": the text layout takes "\n" after "\r" as one break, so "\r\n\r\n" leaves a
# blank line.
HOW_TO_PLAY = "\r\n".join([
    "HOW TO PLAY", "",
    "THE GOAL", "Score more points than the other team before the clock runs out. A game has four "
    "quarters.", "",
    "CALLING A PLAY", "Before each down, pick a play from the play cards and press 5 or fire to call "
    "it.", "",
    "ON OFFENSE", "Press 5 or fire to snap the ball. On a run, steer the ball carrier with the arrow "
    "keys. On a pass, press fire to throw to the open receiver. Gain ten yards in four downs to earn "
    "a new first down.", "",
    "ON DEFENSE", "You control one defender. Press * to switch to another player. Chase the ball "
    "carrier and run into him to make the tackle.", "",
    "KICKING", "On fourth down you may punt or try a field goal with the kicking plays.", "",
    "SCORING", "Touchdown: 6 points", "Extra point: 1 point", "Field goal: 3 points",
    "Safety: 2 points", "",
    "TIMEOUTS", "Press # before the snap to call a timeout and stop the clock."])
CONTROLS = "\r\n".join([
    "CONTROLS", "",
    "MENUS", "Up, down or 2, 8: move", "Left, right or 4, 6: change", "5 or fire: select",
    "Left soft key: select", "Right soft key: back", "Up, down: scroll a text page", "",
    "CALLING A PLAY", "Arrow keys: choose a play", "5 or fire: call the play", "#: timeout", "",
    "BEFORE THE SNAP", "5 or fire: snap the ball", "0, then 1, 2 or 3: audible",
    "*: switch defender", "Left soft key: show the play", "",
    "DURING THE PLAY", "Arrow keys or 2, 4, 6, 8: run", "5 or fire: pass or tackle",
    "*: switch player", "",
    "PAUSE", "Right soft key: pause the game", "1: quit to the main menu", "2: info", "3: options",
    "4: back to the game"])
ABOUT = "\r\n".join([
    "POCKET FOOTBALL", "Version 1.0.0", "",
    "A pocket-sized game of American football.", "",
    "GAME MODES", "Play Now: straight into a game.", "Exhibition: any two teams.",
    "Season: a schedule, then the playoffs.", "",
    "ROSTERS", "View players and their ratings, trade players between teams and set the depth "
    "chart.", "",
    "RECORDS", "Games played, wins, losses and points are kept under Info, Records.", "",
    "OPTIONS", "Sound, vibration, penalties and your favorite team are saved on the phone.", "",
    "SAVING", "A game left from the pause menu is kept: pick Resume in the main menu to go on "
    "with it. A season is saved after every game.", "",
    "All team and player names are invented."])


# ---------------------------------------------------------------- coin toss (58, 59)
# GameMain.drawCoinToss clips one frame of strip 59 per tick; the coin lands on frame 7 (heads,
# callHeads, the first row) or frame 2 (tails).  Frames 0-4 show tails, 5-9 heads, turning edge-on.
COIN_WIDTHS = [6, 12, 16, 12, 6] * 2


def coin_frames():
    out, x = b"", 0
    for w in COIN_WIDTHS:
        out += bytes([x, 0, x + w, 0, w // 2, 0])
        x += w
    return out


def coin_strip():
    rows = [[] for _ in range(16)]
    for f, w in enumerate(COIN_WIDTHS):
        for y in range(16):
            for x in range(w):
                dx, dy = (x + 0.5 - w / 2) / (w / 2), (y + 0.5 - 8) / 8
                inside = dx * dx + dy * dy <= 1
                mark = abs(dy) < 0.25 if f < 5 else dx * dx + dy * dy < 0.2   # tails a bar, heads a dot
                rows[y].append(0 if not inside else 2 if mark and w > 6 else 1)
    return png(len(rows[0]), 16, rows, [0, 0, 0, 230, 190, 50, 150, 110, 20], [0])


# ---------------------------------------------------------------- main
def main():
    os.makedirs(OUT, exist_ok=True)

    # palettes: 5 (3 x 16 colours), 7 (3 x 4), 11 (3 x 5)
    single(5, bytes([0, 0, 0, 150, 90, 40] + [200] * 42) * 3)
    single(7, bytes([0, 0, 0, 255, 255, 255, 255, 220, 0, 200, 40, 40]) * 3)
    single(11, bytes([0, 0, 0, 255, 255, 255, 255, 220, 0, 60, 160, 60, 200, 40, 40]) * 3)
    # paletted images (index 1 of the set, 0 transparent)
    for n, (w, h) in {6: (6, 4), 8: (12, 12), 10: (10, 10), 12: (12, 12), 13: (12, 12), 14: (12, 12)}.items():
        single(n, png(w, h, [[1] * w for _ in range(h)], [0, 1, 0, 0, 0, 0], [0]))
    # digit strip 0-5 (file 9): 5 px per digit, cut by a 5x5 clip (GameMain.loadReusableImages)
    digits = ["### #.# #.# #.# ###", ".#. ##. .#. .#. ###", "### ..# ### #.. ###",
              "### ..# .## ..# ###", "#.# #.# ### ..# ..#", "### #.. ### ..# ###"]
    rows = [[0] * 30 for _ in range(5)]
    for d, g in enumerate(digits):
        for r, bits in enumerate(g.split(" ")):
            for c, b in enumerate(bits):
                rows[r][d * 5 + 1 + c] = 1 if b == "#" else 0
    single(9, png(30, 5, rows, [0, 0, 0, 255, 255, 255], [0]))
    single(17, frame_geometry())
    # plain placeholders: id -> (w, h, colour); 25 grass, 26 end zone, 27 surround, 23 goal posts,
    # 24 midfield logo (MatchView.drawField)
    art = {15: (34, 36, (255, 220, 0)), 16: (25, 26, (255, 255, 255)), 22: (16, 16, (40, 40, 40)),
           23: (20, 4, (255, 220, 0)), 24: (24, 24, (60, 150, 60)), 25: (16, 16, (50, 130, 50)),
           26: (16, 16, (30, 80, 150)), 27: (16, 16, (30, 90, 40)), 28: (60, 16, (30, 30, 30)),
           29: (7, 7, (255, 220, 0)), 30: (240, 320, (20, 70, 30)), 31: (120, 16, (40, 40, 90)),
           32: (120, 16, (90, 90, 160)), 33: (120, 8, (255, 220, 0)), 37: (210, 20, (40, 40, 40)),
           38: (5, 112, (40, 40, 40)), 39: (5, 112, (40, 40, 40)), 40: (210, 5, (40, 40, 40)),
           42: (8, 8, (255, 220, 0)), 43: (14, 7, (200, 200, 200)),
           60: (100, 40, (40, 40, 90)), 61: (100, 40, (40, 40, 90)),
           62: (100, 40, (40, 40, 90)), 63: (240, 320, (0, 0, 0)), 64: (160, 40, (40, 40, 90)),
           65: (240, 320, (20, 40, 80)),
           73: (105, 63, (60, 60, 60)), 74: (320, 15, (30, 30, 30)),
           76: (45, 16, (200, 40, 40)), 77: (120, 40, (20, 40, 80))}
    for n, (w, h, c) in art.items():
        single(n, flat(w, h, c))
    for n, data in play_card_art().items():
        single(n, data)
    # team-tinted art: pure green = team colour, pure red = accent (GameMain.tintImage)
    # team select (GameMain.drawTeamSelect): 34 the column head, 36 / 35 the user's / CPU's foot band
    single(34, png(70, 25, [[0] * 70] * 23 + [[1] * 70] * 2, [0, 255, 0, 255, 0, 0]))
    single(35, png(70, 16, [[0] * 70] * 16, [0, 255, 0]))
    single(36, png(70, 16, [[1] * 70] * 2 + [[0] * 70] * 14, [0, 255, 0, 255, 0, 0]))
    # 41: one rating row, its label on the dark top, the two teams' bars on the light rest
    single(41, png(60, 28, [[0] * 60] * 10 + [[1] * 60] * 18, [40, 40, 90, 170, 170, 170]))
    # help, controls, about (GameMain.showTextResource)
    single(52, HOW_TO_PLAY.encode("latin-1"))
    single(53, ABOUT.encode("latin-1"))               # about page (state 33)
    single(55, CONTROLS.encode("latin-1"))            # first help page (state 9)
    single(56, league())
    single(57, schedule())
    single(58, coin_frames())                         # coin toss frames: left x, right x, anchor
    single(59, coin_strip())

    # blocks
    block(44, [kit_palettes()])
    block(45, [sprite_sheet()] * 18)
    normal_img, normal_tab = font_strip(False)
    bold_img, bold_tab = font_strip(True)
    # block 46: 0 text page, 1 tables, then (font image, font descriptor) x 3
    block(46, [text_page(), game_tables(),
               bold_img, font_descriptor(0x2E0002, bold_tab),       # entry 3: option font (tinted)
               normal_img, font_descriptor(0x2E0004, normal_tab),   # entry 5: main font (tinted)
               normal_img, font_descriptor(0x2E0006, normal_tab)])  # entry 7: plain font
    block(47, [routes(OFF_ROUTES), routes(DEF_ROUTES), offense_plays(), defense_plays()])
    block(48, [team_lists(DEF_LIST), team_lists(OFF_LIST)])
    block(49, ai_tables())
    block(50, [player_ratings(), player_names()])
    logo_of_team = [27, 5, 6, 3, 9, 7, 29, 0, 25, 15, 13, 8, 16, 23, 1, 20, 14, 21, 10, 11, 4, 18, 22,
                    28, 2, 31, 19, 26, 24, 12, 30, 17]     # GameMain.teamLogoIds
    logos = [None] * 32
    for t, e in enumerate(logo_of_team):
        logos[e] = flat(32, 32, TEAM_RGB[t])
    block(51, logos)
    block(78, [midi(n) for n in TUNES])


if __name__ == "__main__":
    main()

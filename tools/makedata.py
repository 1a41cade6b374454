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


TEAM_RGB = [hsv((t * 7 % 32) / 32.0, 0.8 if t % 2 else 0.6, 0.9 if t < 16 else 0.65) for t in range(32)]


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
    0: "Loading...", 1: "Main Menu", 2: "Unused", 3: "Team Ratings", 4: "Passing", 5: "Rushing",
    6: "Defense", 7: "Kicking", 11: "Quit the game?", 14: "Go", 17: "Find more games on our site.",
    18: "Back to the main menu?", 19: "Reset Records", 20: "Change", 21: "OK", 22: "Next", 23: "Done",
    24: "Resume", 25: "Continue", 26: "New Game", 27: "Exhibition", 28: "Help", 29: "Season",
    30: "Season Menu", 31: "Menu", 32: "Options", 33: "Sound: On", 34: "Sound: Off",
    37: "How to Play", 38: "Reset Records", 39: "Statistics", 42: "Exit", 43: "Vibration: On",
    44: "Vibration: Off", 45: "Back", 46: "Play Next Game", 47: "About", 48: "Controls",
    49: "Standings", 52: "Statistics", 53: "Team", 54: "Passing", 55: "Rushing", 56: "Receiving",
    57: "Defense", 58: "Kicking", 59: "Erase all saved records?", 60: "Yes", 61: "No", 62: "View",
    63: "Game Setup", 64: "Quarter: 2 min", 65: "Quarter: 4 min", 66: "Quarter: 8 min",
    67: "Level: Easy", 68: "Level: Normal", 69: "Level: Hard", 70: "Short game", 71: "Long game",
    72: "Normal game", 73: "Pick Team", 74: "-", 78: "Home", 79: "Away", 81: "Week ",
    82: "Play", 83: "Pick Team", 85: "Pick Rival", 86: "Team Menu", 87: "Roster", 88: "Schedule",
    90: "vs", 91: "Start a new season? Saved season will be lost.", 95: "Start a new season?",
    96: "Conference A", 97: "Conference B", 98: "North", 99: "South", 100: "East", 101: "West",
    103: "Skip", 104: "Name", 105: "Att", 106: "Comp", 107: "Yds", 108: "TD", 109: "Int",
    110: "Rec", 111: "Avg", 112: "Long", 113: "Tkl", 114: "Sack", 115: "FG", 116: "Punts",
    117: "Ret", 118: "Pct", 120: "Hints: On", 121: "Hints: Off", 122: "Coin toss",
    123: "Call it:", 124: "1 = Heads, 3 = Tails", 125: "You won the toss", 126: "Heads",
    127: "You lost the toss", 128: " will receive", 129: " will kick", 130: "Plays",
    131: "Call Play", 132: "Toss", 133: "Season", 134: "Schedule", 135: "Restart Season",
    136: "Restart the season?", 137: "End Season", 138: "End the season now?",
    139: "Leave this game?", 140: "The season is over.", 141: "Restore Defaults", 142: "Run",
    143: "Short Pass", 144: "Long Pass", 145: "Special", 146: "Run D", 147: "Pass D", 148: "Blitz",
    149: "Kick", 150: "Flip", 151: "#c# stopped at the #s#.", 152: "Field goal is good.",
    153: "Field goal from #fs# yards.", 155: "Hike!", 156: "Kick is no good.",
    157: "Ready", 158: "Extra point is good.", 159: "Extra point is no good.",
    160: "Extra point try.", 161: "#b# drops the pass.", 162: "#d# at the #s#.",
    163: "Pass to #b#.", 164: "Turnover!", 165: "Gain of #g# yards.", 166: "Kickoff return.",
    167: "#c# loses #g# yards.", 168: "Field goal blocked.", 169: "Field goal attempt.",
    170: "#c# runs for #gn# yards.", 171: "Out of bounds.", 172: "Missed kick.",
    173: "Penalty on #p#.", 174: "Score", 175: "Passing", 176: "Rushing", 177: "Receiving",
    178: "Defense", 179: "Game Stats", 180: "Offense", 181: "Defense", 182: "Kicking",
    183: "Drives", 186: "Touchback.", 187: "Safety!", 188: "Fumble! Recovered by #c#.",
    189: "Intercepted by #c#.", 190: "Kick returned by #re#.", 191: "Punt returned by #c#.",
    192: "Fair catch.", 193: "Ball is loose!", 194: "Sacked!", 195: "Touchdown, #c#!",
    196: "First down at the #s#.", 197: "Goal to go at the #I#.", 198: "Two minute warning",
    199: "#d#, ball on the #s#.", 204: "End of 1st quarter.", 205: "Halftime.",
    206: "End of 3rd quarter.", 207: "End of game.", 212: "Turnover on downs.",
    213: "4th down at the #s#.", 214: "Timeout", 215: "#d# and #gn# at the #s#.",
    216: "Kickoff", 217: "Punt", 218: "Field Goal", 219: "Extra Point", 220: "Onside Kick",
    226: "Poor", 227: "Fair", 228: "Average", 229: "Good", 230: "Very Good", 231: "Great",
    232: "Elite",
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
S_IDLE, S_HANDOFF, S_LOB, S_ENGAGE = 0, 1, 2, 3


def script(*words):
    return list(words)


FRAME = (0x0100, 0)                          # sprite group 0, row 0, frame 0


def scripts():
    """SpriteAnimator.runScript: every script ends in 0x4019 (wait forever)."""
    s = [script(*FRAME, 4, 0x4019) for _ in range(147)]
    s[S_HANDOFF] = script(*FRAME, 6, 0x400D, *FRAME, 2, 0x4019)     # finishMove: hand-off / throw
    s[S_LOB] = script(*FRAME, 6, 0x4015, *FRAME, 2, 0x4019)         # KickController.lobBall
    s[S_ENGAGE] = script(*FRAME, 12, 0x400F, *FRAME, 2, 0x4019)     # ResetAi ends a block / tackle
    return s


def game_tables():
    """GameMain.loadGameData: 34 tables (0-14 u8, 15-16 s8, 17-27 s16, 28-33 s32),
    147 scripts, then 8 arrow-offset lists (<= 4 bytes)."""
    dir_x = [int(round(256 * math.cos(d * math.pi / 4))) for d in range(8)]
    dir_y = [int(round(256 * math.sin(d * math.pi / 4))) for d in range(8)]
    t = {
        0: [min(255, int(16 * math.sqrt(i))) for i in range(256)],      # sqrt table
        1: [0, 7, 6, 0, 1, 2, 4, 3, 2, 4, 5, 6],                         # quadrant*3+slope -> direction
        2: [S_IDLE] * 8, 3: [S_IDLE] * 8, 4: [S_IDLE] * 8, 5: [S_ENGAGE] * 8,
        6: [S_ENGAGE] * 24 + [S_IDLE] * 16,                              # code reads up to 32+7
        7: [S_ENGAGE] * 16, 8: [S_ENGAGE] * 8, 9: [], 10: [S_ENGAGE] * 8, 11: [S_IDLE] * 8,
        12: [S_IDLE] * 16, 13: [S_HANDOFF] * 2, 14: [S_LOB] * 2,
        15: [0] * 16, 16: [0] * 8,
        17: dir_x, 18: dir_y,
        19: [224 + 4 * r for r in range(8)],                             # stance speed /256
        20: [192 + 8 * r for r in range(8)], 21: [192 + 8 * r for r in range(8)],
        22: [192 + 8 * r for r in range(8)], 23: [224 + 8 * r for r in range(8)],
        24: [], 25: [], 26: [], 27: [8] * 8,
        28: [0] * 8, 29: [0] * 8,
        30: [x * 3 // 8 for x in dir_x], 31: [y * 3 // 8 for y in dir_y],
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
# Lineup roles (FootballPlays.positionIndex order): QB 0-2, HB 3-5, FB 6-7, WR 8-12, TE 13-14,
# CE 15-16, OG 17-19, OT 20-22, DT 23-25, DE 26-29, MLB 30-31, SB 32-33, WB 34-35, CB 36-39,
# SS 40-41, FS 42-43, PK 44, PT 45, PR 46, KR 47.
# Offense route tables (>= 5; 0-4 are formation data): UnitAi.runPathScript opcodes.
OFF_ROUTES = {
    5: [4096, 4122, 1, 4109],                        # QB: hand off to player 1
    6: [4096, 4133, 4109],                           # runner: head upfield
    7: [4096, 4097, 30, 0, 4099, 4133, 4109],        # receiver: 10 yards, then upfield
    8: [4096, 4131, 4109],                           # blocker
    9: [4096, 4097, 6, 0, 4099, 4122, 8, 4109],      # QB: drop back, throw to player 8
    10: [4096, 4109],                                # stand (kicker, holder)
}
DEF_ROUTES = {5: [4096, 4109], 6: [4096, 4133, 4109]}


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
    """x, depth, route table (shapeIndex), lineup role, short-form flag byte 0xC0-0xCF."""
    assert 0 <= flags <= 15
    return be("bbbBB", x, depth, route, role, 0xC0 | flags)


def play(name, high, low, slots, formation, yardage, purpose):
    """GameController.loadPlays record: s8 nameLen, name bytes, u8 header, 11 slots,
    s8 formation, u8 yardage, u8 purpose.  Names are upper case and never empty:
    GameController.isPassPlay / isCoachReady read name[0], name[1] and name[5]."""
    assert len(slots) == 11 and 1 <= len(name) <= 20
    assert not name.startswith("PU") or len(name) >= 6
    return (be("b", len(name)) + name.encode("latin-1") + be("B", high << 4 | low)
            + b"".join(slots) + be("bBB", formation, yardage, purpose))


def line(route=8):
    """Centre (role 15), guards, tackles."""
    return [slot(0, 1, route, 15), slot(-8, 1, route, 17), slot(8, 1, route, 18),
            slot(-16, 1, route, 20), slot(16, 1, route, 21)]


def offense_plays():
    run = [slot(0, 4, 5, 0), slot(0, 16, 6, 3)] + line() + [
        slot(24, 1, 8, 13), slot(-60, 1, 7, 8), slot(60, 1, 7, 9), slot(0, 10, 8, 6)]
    short = [slot(0, 4, 9, 0), slot(0, 14, 8, 3)] + line() + [
        slot(24, 1, 7, 13), slot(-60, 1, 7, 8, 8), slot(60, 1, 7, 9), slot(-30, 1, 7, 10)]
    deep = [slot(0, 4, 9, 0), slot(0, 14, 8, 3)] + line() + [
        slot(24, 1, 8, 13), slot(-60, 1, 7, 8, 8), slot(60, 1, 7, 9), slot(40, 1, 7, 10)]
    punt = [slot(0, 40, 10, 45)] + line() + [
        slot(24, 1, 8, 13), slot(-24, 1, 8, 14), slot(-60, 1, 7, 8), slot(60, 1, 7, 9), slot(0, 12, 8, 6)]
    goal = [slot(0, 20, 10, 44), slot(-2, 18, 10, 0)] + line() + [
        slot(24, 1, 8, 13), slot(-24, 1, 8, 14), slot(-32, 2, 8, 6), slot(32, 2, 8, 7)]
    kick = [slot(0, 10, 10, 44)] + [slot(x, 2, 6, r) for x, r in
                                    zip((-60, -45, -30, -15, 15, 30, 45, 60, -5, 5),
                                        (32, 33, 34, 35, 36, 37, 38, 39, 40, 41))]
    plays = [
        play("DIVE", 0, 0, run, 0, 3, 1),            # group 0 (purpose == 1)
        play("SLANT", 0, 0, short, 0, 5, 2),         # group 1 (purpose & 2)
        play("BOMB", 0, 0, deep, 0, 15, 4),          # group 2 (purpose & 4)
        play("PUNT KICK", 0, 2, punt, 1, 0, 8),           # group 3, flags 2 = punt
        play("FIELD GOAL", 0, 4, goal, 2, 0, 8),     # group 3, flags 4 = kick
        play("KICKOFF", 0, 1, kick, 3, 0, 8),        # special: kickoff (flags 1)
        play("ONSIDE", 0, 1, kick, 3, 0, 8),         # special: onside kick (first letter 'O')
    ]
    return be("bxx", len(plays)) + b"".join(plays)


def defense_plays():
    def front(route=5):
        return [slot(-6, 2, route, 23), slot(6, 2, route, 24), slot(-18, 2, route, 26), slot(18, 2, route, 27)]
    base = [slot(0, 12, 5, 30)] + front() + [
        slot(-24, 12, 5, 32), slot(24, 12, 5, 33), slot(-60, 20, 5, 36, 8), slot(60, 20, 5, 37),
        slot(-20, 40, 5, 40), slot(20, 40, 5, 42)]
    blitz = [slot(0, 6, 6, 30)] + front(6) + [
        slot(-24, 6, 6, 32), slot(24, 6, 6, 33), slot(-60, 20, 5, 36, 8), slot(60, 20, 5, 37),
        slot(-20, 40, 5, 40), slot(20, 40, 5, 42)]
    ret = [slot(0, 100, 5, 47)] + [slot(x, d, 5, r) for x, d, r in
                                   zip((-50, -30, -10, 10, 30, 50, -40, -15, 15, 40),
                                       (30, 30, 30, 30, 30, 30, 60, 60, 60, 60),
                                       (36, 37, 38, 39, 40, 41, 42, 43, 32, 33))]
    preturn = [slot(0, 100, 5, 46)] + front() + [
        slot(-24, 12, 5, 32), slot(24, 12, 5, 33), slot(-60, 20, 5, 36), slot(60, 20, 5, 37),
        slot(-20, 40, 5, 40), slot(20, 40, 5, 42)]
    plays = [
        play("RUN D", 1, 0, base, 0, 0, 1),          # category (yardage byte) 0
        play("PASS D", 1, 0, base, 0, 1, 2),         # category 1
        play("BLITZ", 1, 0, blitz, 0, 2, 2),         # category 2
        play("PUNT RETURN", 2, 0, preturn, 1, 3, 8), # category 3; "PU" + 6th char not 'B' = punt return
        play("RETURN LEFT", 2, 0, ret, 3, 3, 8),     # specials: kick returns
        play("RETURN MIDDLE", 2, 0, ret, 3, 3, 8),
        play("RETURN RIGHT", 2, 0, ret, 3, 3, 8),
        play("HANDS TEAM", 2, 0, ret, 3, 3, 8),
    ]
    return be("bxx", len(plays)) + b"".join(plays)


# ---------------------------------------------------------------- per-team play lists (block 48)
def team_lists(per_team):
    """32 x s32 offset from the entry start, then each team's list."""
    head = 4 * 32
    offs, body = [], b""
    for _ in range(32):
        offs.append(head + len(body))
        body += per_team
    return b"".join(be("i", o) for o in offs) + body


DEF_LIST = be("B", 4) + bytes([0, 1, 2, 3])                      # u8 n, n x u8 play
OFF_LIST = be("B", 5) + b"".join(be("BB", p, 10) for p in range(5))  # n x (play, weight > 0)


# ---------------------------------------------------------------- AI play calling (block 49)
def ai_tables():
    e0 = b"".join(be("h", 8) + bytes(8) for _ in range(6))        # 6 groups, 1 always-pass record each
    e1 = bytes(281) + bytes([1] * 281)                           # min costs 0, playIdMap -> row 1
    e2 = be("BB", 1, 4) + bytes([0, 0, 1] * 4)                   # 1 row, 4 slots (flags, minCost, weight)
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
    """File 56: s16 teamCount, s16 charCount, 32 x 21-byte Player2 records, then the chars."""
    chars, recs = "", b""
    for t in range(32):
        abbr_at = len(chars); chars += ABBR[t]
        name_at = len(chars); chars += MASCOTS[t]
        city_at = len(chars); chars += PLACES[t]
        kit = t + 1                                  # kit record t+1 in block 44 (0 = white away kit)
        recs += be("hhbhb", abbr_at, name_at, len(MASCOTS[t]), city_at, len(PLACES[t]))
        recs += be("13b", t, t // 16, (t // 4) % 4, 3 + t % 4, 3 + (t + 2) % 4,   # id, conf, div, off, def
                   kit, 0, kit, 0,                                                  # kits, alternate kits
                   2 + t % 5, 2 + (t + 1) % 5, 2 + (t + 2) % 5, 2 + (t + 3) % 5)    # ratings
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
HOW_TO_PLAY = ("HOW TO PLAY\n\nPick a play, then press fire to snap the ball. On offense you control "
               "the ball carrier: run with the arrow keys and press fire to pass. On defense you "
               "control one player: chase the ball carrier and tackle him. Gain ten yards in four "
               "downs to keep the ball. Score a touchdown for six points, a field goal for three.")
CONTROLS = ("CONTROLS\n\n2 4 6 8 or arrows: move\n5 or fire: snap, pass, tackle\n"
            "Left soft key: back\nRight soft key: menu")
ABOUT = "ABOUT\n\nA small football game.\nPlaceholder data set, version 1."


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
    # plain placeholders: id -> (w, h, colour)
    art = {15: (34, 36, (255, 220, 0)), 16: (25, 26, (255, 255, 255)), 22: (16, 16, (40, 40, 40)),
           23: (16, 16, (40, 40, 40)), 24: (16, 16, (40, 40, 40)), 25: (16, 16, (40, 40, 40)),
           26: (16, 16, (40, 40, 40)), 27: (16, 16, (40, 40, 40)), 28: (60, 16, (30, 30, 30)),
           29: (7, 7, (255, 220, 0)), 30: (240, 320, (20, 70, 30)), 31: (200, 16, (40, 40, 90)),
           32: (200, 16, (90, 90, 160)), 33: (120, 8, (255, 220, 0)), 37: (50, 50, (60, 60, 60)),
           38: (50, 50, (60, 60, 60)), 39: (50, 50, (60, 60, 60)), 40: (50, 50, (60, 60, 60)),
           41: (50, 50, (60, 60, 60)), 42: (50, 50, (60, 60, 60)), 43: (14, 7, (200, 200, 200)),
           59: (16, 16, (210, 170, 40)), 60: (100, 40, (40, 40, 90)), 61: (100, 40, (40, 40, 90)),
           62: (100, 40, (40, 40, 90)), 63: (240, 320, (0, 0, 0)), 64: (160, 40, (40, 40, 90)),
           65: (240, 320, (20, 40, 80)), 66: (60, 40, (40, 40, 90)), 67: (60, 40, (40, 40, 90)),
           69: (20, 20, (255, 220, 0)), 70: (20, 20, (255, 255, 255)), 72: (8, 8, (255, 255, 255)),
           73: (105, 63, (60, 60, 60)), 74: (320, 15, (30, 30, 30)), 75: (60, 15, (60, 60, 60)),
           76: (45, 16, (200, 40, 40)), 77: (120, 40, (20, 40, 80))}
    for n, (w, h, c) in art.items():
        single(n, flat(w, h, c))
    # team-tinted art: pure green = team colour, pure red = accent (GameMain.tintImage)
    for n in (34, 35, 36):
        single(n, png(40, 20, [[0] * 40] * 16 + [[1] * 40] * 4, [0, 255, 0, 255, 0, 0]))
    # help, controls, about (GameMain.showTextResource)
    single(52, HOW_TO_PLAY.encode("latin-1"))
    single(53, CONTROLS.encode("latin-1"))
    single(55, ABOUT.encode("latin-1"))
    single(56, league())
    single(57, schedule())
    single(58, bytes([0, 0, 16, 0, 8, 0]) * 10)       # coin toss frames: left x, right x, anchor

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

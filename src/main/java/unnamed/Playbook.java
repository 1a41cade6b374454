/*
 * Runs a play-selection screen and the computer's play picking. The screen is a small state
 * machine: resetState arms it, update builds the starting selection in state 0 and then drives
 * slide animations (state 2 sideways, state 3 vertical), handleKey starts slides or confirms, and
 * drawPlaybook paints the cards, labels, arrows and play diagrams from the shared static fields.
 * The computer side draws plays at random, weighted by situation records and play tables read from
 * resource streams and by weight tables that recordResult adjusts after each play. saveWeights and
 * loadSavedWeights move those weights through Config's weights buffer in one fixed byte order.
 * loadImages must run first, since it sets the layout, fonts and tables that every later call
 * reads.
 */
package unnamed;

import com.ea.madden08.NFLMidlet;

import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * All state and behaviour are static, so there is one playbook screen shared by the whole program
 * and every method works on the same fields.
 */
public final class Playbook {

    /**
     * Row titles used when the offence has possession. labelIds.length sets how many rows the
     * screen has, which bounds up and down movement, label visibility and the down arrow.
     */
    public static final int[] playLabelIds = {
        192938126, 192938127, 192938128, 192938129 };
    /**
     * Row titles for the grouped defence list. Its last entry is the same id as the last entry of
     * playLabelIds.
     */
    public static final int[] altPlayLabelIds = {
        192938130, 192938131, 192938132, 192938129 };

    /**
     * One-row title list for the mode 1 defence list. clampSelection and pickPlayByType test
     * labelIds against this array by identity, not by contents.
     */
    public static final int[] singleLabelIds = {
        192938133 };

    /**
     * Arrowhead offsets, indexed by a route operand masked with 7. Each row holds dx and dy for
     * the first stroke and then dx and dy for the second stroke, both measured from the pen
     * position.
     */
    public static byte[][] arrowOffsets = new byte[8][4];
    /**
     * Pairs of x and y for the four arrow widgets 8 to 11, in that order. loadImages reads it, so
     * it must be assigned before then. loadImages uses the pairs as raw positions, and
     * layoutWidgets uses them as offsets from the centre card.
     */
    public static int[] buttonOffsets;

    /**
     * These positions are computed once, when the class is initialised, from
     * MainCanvas.screenRect. That rectangle must already be set when Playbook is first used, and
     * later changes to it do not move them.
     */
    private static final int leftIconX = MainCanvas.screenRect.left;
    private static final int topRowY = MainCanvas.screenRect.top + 20 + 0;
    private static final int midIconX = MainCanvas.screenRect.left + 30;
    private static final int midRowY = topRowY;
    private static final int hintRowY = topRowY + 13;
    private static final int rightIconX = MainCanvas.screenRect.left + 80 + 0;
    private static final int rightRowY = topRowY + 2;
    private static final int listX = rightIconX + 15;
    private static final int listY = rightRowY;

    /**
     * Font height, set in loadImages. It spaces the collapsed label rows and sets the vertical
     * slide distance.
     */
    private static int rowHeight;

    /**
     * Top-left corner of the card stack. loadImages centres a 240 px wide panel horizontally, and
     * baseY comes from its argument.
     */
    private static int baseX = 0;
    private static int baseY = 0;

    private static TextFont font = null;
    private static TextFont highlightFont = null;

    /**
     * Current play array and the grid of indices into it, one int array per row. update chooses
     * between the offence and defence sources, and selectPlay, drawPlaybook and getNextPlay read
     * both through the selection.
     */
    private static Play[] plays;
    private static int[] labelIds;
    private static int[][] playGrid;
    private static int selectedRow;
    private static int selectedCol;
    private static int firstCol;
    private static int lastCol;
    /**
     * Widget roles as used here: 0 a thin bar, 1 to 4 the labels of rows 0 to 3, 5 the centre
     * card, 6 the card to its left, 7 the card to its right, and 8 to 11 the up, down, left and
     * right arrows. widgetVisible runs parallel to it by index.
     */
    private static Rect[] widgets = new Rect[12];
    private static boolean[] widgetVisible = new boolean[12];
    /**
     * 0 means the selection still has to be built, 1 idle and waiting for keys, 2 a sideways slide
     * and 3 a vertical slide. stateTicks counts consecutive update calls spent in the current
     * state.
     */
    private static int state = 0;
    private static int stateTicks = 0;
    /**
     * Set by the confirm key in handleKey. update keeps returning true until resetState clears it.
     */
    private static boolean finished = false;
    /**
     * Direction of the slide in progress. handleKey sets one flag and finishTransition applies and
     * clears it.
     */
    private static boolean moveUp = false;
    private static boolean moveDown = false;
    private static boolean moveLeft = false;
    private static boolean moveRight = false;
    /**
     * Holds the Graphics only while drawPlaybook runs. drawDot, drawRoutes, drawRoutesCompact and
     * setColorForCode use it, so they work only inside that call.
     */
    private static Graphics graphics = null;
    /**
     * Slide speed in fixed point with 8 fractional bits, in pixels times 256 per tick. scrollAccum
     * carries the sub-pixel remainder between ticks.
     */
    private static int scrollSpeed;
    private static int scrollAccum;
    /**
     * Possession seen by the previous resetState call, used to notice a change of possession.
     */
    private static int lastGameState = 0;
    private static Image cellImage = null;
    private static Image arrowImage = null;
    /**
     * Four 15x15 slices of one strip image, used for the four specially flagged player slots in
     * drawRoutes.
     */
    private static Image[] markerImages = new Image[4];
    private static Image leftIcon = null;
    private static Image dotImage = null;
    private static Image topIcon = null;
    private static Image midIcon = null;

    /**
     * Clamped screen positions of the 11 players. drawRoutesCompact fills them in its first pass
     * and reuses them in its later passes.
     */
    public static int[] cellDrawX = new int[11];
    public static int[] cellDrawY = new int[11];
    /**
     * Situation key built by findSituationIndex and compared by matchesSituation. Entries 0, 2 and
     * 6 are written but never compared.
     */
    public static byte[] matchKeys = new byte[8];

    /**
     * Records of the one situation group currently loaded, 8 bytes each. recordCounts holds one
     * minimum count per record, indexed by the situation index minus recordBase.
     */
    public static byte[][] recordTable; // 2D (sizeof 8*X)
    public static byte[] recordCounts; // sizeof X
    /**
     * Byte offset into the record stream and record count for each of the six situation groups,
     * both read by findSituationIndex.
     */
    public static int[] groupOffsets = new int[6];
    public static int[] groupSizes = new int[6];
    /**
     * Four bits per group, as 15 shifted by group times 4. It is replaced, not OR-ed, so it names
     * only the group held in recordTable.
     */
    public static int loadedMask;
    /**
     * Global situation index of the first loaded record, equal to the sum of the sizes of all
     * earlier groups.
     */
    public static int recordBase;
    /**
     * Situation index used by the last pickPlay call for each side. It is -1 when the fourth-down
     * margin path returned defaultPlay, and recordResult then skips the update.
     */
    public static int chosenIndexA;
    public static int chosenIndexB;

    /**
     * Defence play ids that give the columns of weightGrid.
     */
    public static int[] defenseIds;
    /**
     * Per-cell pick weight of the offence groups for pickCounterPlay. It starts at 1 and rises by
     * 2 each time the play is run, up to 255.
     */
    public static int[][] playCounts;

    /**
     * Scratch space for pickCounterPlay, allocated in loadTables with room for every offence play.
     * candidateWeights holds pairs of id and weight.
     */
    public static int[] candidateIndices;
    public static int[] candidateWeights;
    /**
     * One row per offence play in group order and one column per defenseIds entry. pickCounterPlay
     * draws a column from it and recordResult adjusts the drawn entry.
     */
    public static int[][] weightGrid;
    /**
     * Column of weightGrid chosen by the last pickCounterPlay call, and the entry recordResult
     * adjusts.
     */
    public static int lastChosenIndex;
    /**
     * Maps a situation index to a one-based playTable row. It has 281 entries so that the fixed
     * fourth-down index 280 is valid.
     */
    public static short[] playIdMap = new short[281];
    /**
     * Pairs of play id and weight. loadTables points this at GameController.offenseTagIds, so the
     * weights written here change that array itself.
     */
    public static int[] weightsA;
    /**
     * One row per situation, holding 4 slots of 3 bytes each: flags, minimum count and weight.
     */
    public static byte[][] playTable;
    public static int tableRowA;
    public static int tableColA;
    /**
     * Even index into weightsA of the id returned by the last first-side pickWeightedId.
     * recordResult adjusts the weight stored just after it.
     */
    public static int chosenSlot;
    /**
     * Weights read by loadSavedWeights. The first weightsA.length / 2 values belong to weightsA
     * and the rest to weightsB.
     */
    public static int[] sampledWeights;
    public static int[] weightsB;
    public static int tableRowB;
    public static int tableColB;

    /**
     * While true, the next loadTables takes its weights from saved data. loadSavedWeights clears
     * it after one load.
     */
    public static boolean newMatch = false;
    /**
     * Last offence play whose purpose is exactly 8. pickPlay returns it for the fourth-down
     * margins that skip the tables.
     */
    public static Play defaultPlay;

    public Playbook() {
    }

    /**
     * Drops every image reference so the images can be reclaimed. loadImages must run again before
     * anything is drawn.
     */
    public static final void clearImages() {
        cellImage = null;
        arrowImage = null;
        for(int i = 0; i < markerImages.length; i++) {
            markerImages[i] = null;
        }
        leftIcon = null;
        dotImage = null;
        topIcon = null;
        midIcon = null;
    }

	/**
	 * Loads the screen images, then gives every widget an initial rectangle and marks it visible.
	 * The label rows, bar and cards are only placed roughly here, and layoutWidgets sets their
	 * real positions once a row is selected. moveTo with true is used with absolute positions and
	 * with false with deltas, as in moveWidgets. The method ends by rebuilding the pick tables.
	 */
	public static final void loadImages(int y) {
		cellImage = ResourceLoader.loadImage(66);
		arrowImage = ResourceLoader.loadImage(67);
		Image markers = ResourceLoader.loadImage(75);
		for(int i = 0; i < markerImages.length; i++) {
			// Slice i starts at x = i * 15, so the strip must be at least 60 px wide.
			markerImages[i] = Image.createImage(markers, i * 15, 0, 15, 15, 0);
		}
		leftIcon = ResourceLoader.loadImage(69);
		dotImage = ResourceLoader.loadImage(70);
		topIcon = ResourceLoader.loadImage(72);
		midIcon = ResourceLoader.loadImage(GameMain.teamLogoIds[Config.homeTeam]);
		Rect r = new Rect();
		baseY = y;
		// Centres the 240 px panel horizontally. For example, a right edge of 320 gives baseX =
		// 40, and 240 gives 0.
		baseX = (MainCanvas.screenRect.right - 240) / 2;
		// Label widgets only need a rectangle to move. Only their top edge is read later, when
		// drawPlaybook places the row titles.
		r.setBounds(0, 0, 8, 2);
		widgets[4] = new Rect();
		widgets[4].copyFrom(r);
		widgetVisible[4] = true;
		widgets[3] = new Rect();
		widgets[3].copyFrom(r);
		widgetVisible[3] = true;
		widgets[2] = new Rect();
		widgets[2].copyFrom(r);
		widgetVisible[2] = true;
		widgets[1] = new Rect();
		widgets[1].copyFrom(r);
		widgetVisible[1] = true;
		r.setBounds(baseX, baseY, 2, 89);
		widgets[0] = new Rect();
		widgets[0].copyFrom(r);
		widgetVisible[0] = true;
		// The three cards share one size. All start at the origin and are placed by layoutWidgets.
		r.setBounds(0, 0, 240, 132);
		widgets[7] = new Rect();
		widgets[7].copyFrom(r);
		widgetVisible[7] = true;
		widgets[6] = new Rect();
		widgets[6].copyFrom(r);
		widgetVisible[6] = true;
		widgets[5] = new Rect();
		widgets[5].copyFrom(r);
		widgetVisible[5] = true;
		widgets[11] = new Rect();
		// The arrow widgets start at the raw offsets. layoutWidgets later moves them relative to
		// the centre card.
		widgets[11].moveTo(buttonOffsets[6], buttonOffsets[7], true);
		widgetVisible[11] = true;
		widgets[10] = new Rect();
		widgets[10].moveTo(buttonOffsets[4], buttonOffsets[5], true);
		widgetVisible[10] = true;
		widgets[9] = new Rect();
		widgets[9].moveTo(buttonOffsets[2], buttonOffsets[3], true);
		widgetVisible[9] = true;
		widgets[8] = new Rect();
		widgets[8].moveTo(buttonOffsets[0], buttonOffsets[1], true);
		widgetVisible[8] = true;
		// Both fonts are the same object, so the highlighted text differs only by the colour
		// passed to drawText.
		font = MainCanvas.fonts[0];
		highlightFont = MainCanvas.fonts[0];
		rowHeight = font.getHeight();
		// Runs on every loadImages call, so the weight tables are rebuilt from play purposes
		// unless newMatch allows saved data to be loaded.
		loadTables();
	}
	
	/**
	 * Puts the selection on the cell that holds this exact Play object, compared by reference. Row
	 * sizes are taken from GameController.offenseGroups while the cells are read through plays and
	 * playGrid, so update must already have chosen them. When several cells match the last one
	 * wins, and with no match the selection stays as it was.
	 */
	public static final void selectPlay(Play play) {
		for(int i = 0; i < 4; i++) {
			int[] group = GameController.offenseGroups[i];
			for(int k = 0; k < group.length; k++) {
				if(plays[playGrid[i][k]] == play) {
					selectedRow = i;
					selectedCol = k;
				}
			}
		}
	}

    /**
     * Paints nothing while a match message is shown or before update has built a selection. The
     * order is background, header icons, timeout dots, cards with the centre card on top, the
     * overlay, arrows, row titles, the selected play's name, and then the play diagrams clipped to
     * their cards.
     */
    public static final void drawPlaybook(Graphics g, boolean noMarkers) {
        if(MatchOverlay.messageShown) {
            return;
        }
        if(state == 0) {
            return;
        }
        graphics = g;
        
        // The clip from screenRect is replaced at once by a full 240x320 clip, so the background
        // fill covers the whole panel.
        MainCanvas.screenRect.applyClip(graphics);
        int background = 0x828282;
        graphics.setClip(0, 0, 240, 320);
        graphics.setColor(background);
        graphics.fillRect(0, 0, 240, 320);
		graphics.drawImage(topIcon, leftIconX, topRowY, 0x14);
		graphics.drawImage(midIcon, midIconX, midRowY, 0x14);

		graphics.drawImage(leftIcon, rightIconX, rightRowY - 2, 0x14);
		
		GameMain.scratchRect.setBounds(listX, listY, 50, 12);
		MainCanvas.drawText(graphics, font, 0xFFFFFF, 
					192938134,
					GameMain.scratchRect, 0x14);
		// One dot per remaining timeout, spaced 20 px apart.
		for(int i = 0; i < Config.timeouts; i++) {
			graphics.drawImage(dotImage, rightIconX + 71 + 20 * i, rightRowY + 1, 0x14);
		}
		// Draws cards 7, 6 and then 5, so the centre card lands on top of its neighbours while
		// they slide.
		for(int i = 2; i >= 0; i--) {
			if(widgetVisible[i + 5]) {
				graphics.drawImage(cellImage, widgets[i + 5].left, widgets[i + 5].top, 0x14);
			}
		}
        MatchView.drawOverlay(graphics);
        // noMarkers hides the arrows and also the titles of the rows that are not selected.
        if(!noMarkers) {
			// Each arrow shows a different part of arrowImage through a small clip window, and the
			// offset of the image picks that part. Up and down use an 11x6 window centred near x =
			// left + 110, and left and right use a 6x11 window at the card's edges.
			if(widgetVisible[8]) {
				int x = widgets[5].left + 120 - 10;
				int y = widgets[5].top - 7;
				graphics.setClip(x, y, 11, 6);
				graphics.drawImage(arrowImage, x - 6, y, 0x14);
			}
			if(widgetVisible[9]) {
				int x = widgets[5].left + 120 - 10;
				int y = widgets[5].top + 132;
				graphics.setClip(x, y, 11, 6);
				graphics.drawImage(arrowImage, x - 6, y - 5, 0x14);
			}

			if(widgetVisible[10]) {
				int x = widgets[5].left;
				int y = widgets[5].top + 66 - 10;
				graphics.setClip(x, y, 6, 11);
				graphics.drawImage(arrowImage, x, y, 0x14);
			}

			if(widgetVisible[11]) {
				int x = widgets[5].left + 240 - 5;
				int y = widgets[5].top + 66 - 10;
				graphics.setClip(x, y, 6, 11);
				graphics.drawImage(arrowImage, x - 18, y, 0x14);
			}
		}
        final int textX = widgets[5].left + 6;
        int[] textY = new int[labelIds.length];
        int label = 0;
        Rect rc = GameMain.scratchRect;
		// Row titles sit on their label widgets. The selected row's title is moved instead onto
		// the top edge of the centre card.
		for(int i = textY.length - 1; i >= 0; i--) {
			textY[i] = widgets[1 + i].top;
		}
		textY[selectedRow] = widgets[5].top + 1;
        // Outside the idle state only the selected title is drawn, because resetTransition has
        // hidden the label widgets during a slide.
        for(int i = labelIds.length - 1; i >= 0; i--) {
            if(i == selectedRow) {
                rc.setBounds(textX, textY[i] + 1, 228, 10);
                MainCanvas.drawText(g, highlightFont, 0xffff00, 
                            labelIds[i], rc, 0x14);
            } else if(state == 1 &&	!noMarkers) {
                rc.setBounds(widgets[5].left + 7, textY[i], 228, 10);
                MainCanvas.drawText(g, font, 0xffffff,
                        labelIds[i], rc, 0x14);
            }
        }
        Play sp = null;
        // Copies the play name into the shared ResourceLoader.textBuffer, which must be at least
        // as long as the label, and draws it at a fixed spot in the hint row.
        if(playGrid[selectedRow] != null) {
            sp = plays[playGrid[selectedRow][selectedCol]];
            sp.label.getChars(0, sp.label.length(), ResourceLoader.textBuffer, 0);
            rc.setBounds(83, hintRowY, 228, 10);
            MainCanvas.drawText(g, highlightFont, 0xffff00,
                           ResourceLoader.textBuffer, 0, sp.label.length(), rc, 0x14);
        }

        int buttonShift = 0;
        // During a sideways slide the selected title is drawn again on the incoming card: the left
        // card when moving left, otherwise the right card.
        if(state == 2) {
			int bx;
            if(moveLeft) {
            	bx = widgets[6].left + 6;
                if(selectedCol == firstCol) {
                }
            } else {
                bx = widgets[7].left + 6;
            }
            rc.setBounds(bx, textY[selectedRow] + 2, 228, 10);
            MainCanvas.drawText(g, font, 0xffff00,
                    labelIds[selectedRow], rc, 0x14);
        }

        // Diagram origin is the card centre. For a 240x132 card at left 0 and top 20 this gives cx
        // = 120 and cy = 86.
        int cx = widgets[5].left + (widgets[5].width / 2);
        int cy = widgets[5].top + (widgets[5].height / 2);
        graphics.setClip(widgets[5].left + 4, widgets[5].top + 12, 232, 128);
        Play show = plays[playGrid[selectedRow][selectedCol]];
        int fx, fy;
        // Kind 0 uses the full route diagram and kinds 1 and 2 the compact zone diagram. Any other
        // kind draws no diagram.
        if(show.kind == 0) {
            drawRoutes(show, cx, cy);
        } else if(show.kind == 1 || show.kind == 2) {
            drawRoutesCompact(show, cx, cy);
        }
        // The incoming card shows the neighbour in the slide direction, wrapping around. Moving
        // left from firstCol shows lastCol, and moving right from lastCol shows firstCol.
        if(state == 2) {
			Play backPlay;
            if(moveLeft) {
                if(selectedCol == firstCol) {
                    backPlay = plays[playGrid[selectedRow][lastCol]];
                } else {
                    backPlay = plays[playGrid[selectedRow][selectedCol - 1]];
                }
				fx = widgets[6].left + widgets[6].width / 2;
				fy = widgets[6].top + widgets[6].height / 2;
				graphics.setClip(widgets[6].left + 4, widgets[6].top + 12, 231, 127);
            } else {
                if(selectedCol == lastCol) {
                    backPlay = plays[playGrid[selectedRow][firstCol]];
                } else {
                    backPlay = plays[playGrid[selectedRow][selectedCol + 1]];
                }
				fx = widgets[7].left + widgets[7].width / 2;
				fy = widgets[7].top + widgets[7].height / 2;
				graphics.setClip(widgets[7].left + 4, widgets[7].top + 12, 232, 128);
            }
            if(backPlay.kind == 0) {
				drawRoutes(backPlay, fx, fy);
            } else if(backPlay.kind == 1 || backPlay.kind == 2) {
				drawRoutesCompact(backPlay, fx, fy);
            }
        }
        // Released so the helper methods cannot draw after this call returns.
        graphics = null;
    }

    /**
     * The first key press while a match message is shown only dismisses it. Otherwise keys act
     * only in the idle state before confirmation. Any key with a bit in 0x10100 confirms, and two
     * codes each map to up, down, left and right.
     */
    public static final void handleKey(int key) {
		if(MatchOverlay.messageShown) {
			MatchOverlay.clearMessage();
			return;
		}
        if(!finished && state == 1) {
            if((key & 0x10100) != 0) {
                finished = true;
            } else {
                switch(key) {
                case 1:
                case 0x1000:
                    // Up stops at the first row and down at the last row. Left and right are never
                    // blocked here because columns wrap.
                    if(selectedRow == 0) {
                        return;
                    }
                    moveUp = true;
                    break;

                case 16:
                case 0x4000:
                    if(selectedRow == labelIds.length - 1) {
                        return;
                    }
                    moveDown = true;
                    break;

                case 64:
                case 0x8000:
                    moveLeft = true;
                    break;

                case 4:
                case 0x2000:
                    moveRight = true;
                    break;
                }
                // Only the switch above sets the move flags, so an unlisted key leaves the screen
                // idle.
                if(moveUp || moveDown) {
                    // Three ticks of slideVertical cover about one row. For example, rowHeight 12
                    // gives 1024, which is 4 px per tick and 12 px in total.
                    scrollSpeed = rowHeight * 256 / 3;
                    if(moveUp) {
                        scrollSpeed = -scrollSpeed;
                    }
                    state = 3;
                    resetTransition();
                } else if(moveLeft || moveRight) {
                    // 12697 / 256 is about 49.6 px per tick. Over the 5 ticks of slideHorizontal that is
                    // 12697 * 5 / 256 = 247 px, roughly the 248 px spacing of the side cards.
                    // Moving right uses a negative speed so the cards slide left.
                    scrollSpeed = 12697;
                    if(moveRight) {
                        scrollSpeed = -scrollSpeed;
                    }
                    // With a single column there is nothing to slide to, so the flags are dropped
                    // and the screen stays idle.
                    if(firstCol == lastCol) {
                        moveLeft = moveRight = false;
                        return;
                    }
                    state = 2;
                    resetTransition();
                }
            }
        }
    }

    /**
     * Advances the screen by one tick and returns true once the player has confirmed. It returns
     * false while a message is shown and does nothing else then. State 0 chooses the source lists
     * and the starting cell, states 2 and 3 step the slides, and state 1 waits for handleKey.
     */
    public static final boolean update() {
		if(MatchOverlay.messageShown) {
			return false;
		}
        if(finished) {
            return true;
        }
        int pstate = state;
        switch(state) {
        case 0:
            boolean useSingle = false;
            // -1 marks that no cell has been chosen yet, which the fallback below checks.
            selectedRow = selectedCol = -1;
            // When possession is 0, the offence list is shown with the cell of a
            // computer-suggested play preselected. The match is by play id, and the last matching
            // cell wins.
            if(Config.possession == 0) {
                plays = GameController.offensePlays;
                playGrid = GameController.offenseGroups;
                labelIds = playLabelIds;

                Play randomPlay = pickPlay(false);
                for(int i = 0; i < 4; i++) {
                    int[] group = GameController.offenseGroups[i];
                    for(int k = 0; k < group.length; k++) {
                        if(plays[playGrid[i][k]].id == randomPlay.id) {
                            selectedRow = i;
                            selectedCol = k;
                        }
                    }
                }
            } else if(Config.mode == 1) {
                plays = GameController.defensePlays;
                playGrid = GameController.defenseSpecialPlays;
                labelIds = singleLabelIds;
                selectedRow = 0;
                useSingle = true;
            } else {
				// Grouped defence: first predicts the opponent's play, stores it in
				// PlayScreen.otherPlay, then draws a cell with weights based on how well each
				// defence matches that play's purpose.
				plays = GameController.defensePlays;
                playGrid = GameController.defenseGroups;
                labelIds = altPlayLabelIds;
                PlayScreen.otherPlay = pickPlayByType(0);
                
                // running total of the pick weights
                int f = 0;

                // Set when lineOfScrimmage minus firstDownLine is at most 576, which is two steps
                // of the 288 unit used elsewhere in this class.
                int shortYardage = Config.lineOfScrimmage - Config.firstDownLine <= 576 ? 1 : 0;

                // With a purpose of -1 the weight table is not rebuilt, and f stays 0 for the draw
                // below.
                if (PlayScreen.otherPlay.purpose != -1)
                {
                    for (int i2 = 0; i2 < 4; i2++)
                    {
                        int[] group = GameController.defenseGroups[i2];
                        for (int k2 = 0; k2 < group.length; k2++)
                        {
                            Play play = plays[playGrid[i2][k2]];
                            GameController.defensePickWeights[i2][k2] = 0;
                            // Cell (0,0) gets a base of 10 on short yardage and -6 otherwise,
                            // which makes it unlikely unless it also matches the opponent's purpose.
                            if(i2 == 0 && k2 == 0) {
                                if(shortYardage != 0) {
                                    GameController.defensePickWeights[i2][k2] = 10;
                                } else {
                                    GameController.defensePickWeights[i2][k2] = -6;
                                }
                            }
                            if (play.purpose != -1 && (play.purpose & PlayScreen.otherPlay.purpose) != 0) {
                                GameController.defensePickWeights[i2][k2]++;

                                // A matching cell gets +1. It gets +5 more when the opponent's
                                // purpose has neither bit 2 nor bit 4 set. Otherwise the extra +5
                                // goes to bit-4 cells when yardage >= 6 and to bit-2 cells when yardage
                                // < 6.
                                if ((PlayScreen.otherPlay.purpose & 6)==0){
                                    GameController.defensePickWeights[i2][k2] +=5;
                            
                                }
       
                                else{
                                    if ((PlayScreen.otherPlay.yardage>=6)&&((play.purpose & 4)!=0)){    
                                        GameController.defensePickWeights[i2][k2] +=5;
                                    }
                                    else if ((PlayScreen.otherPlay.yardage<6)&&((play.purpose & 2)!=0)){
                                        GameController.defensePickWeights[i2][k2] +=5;
                                    }
                                }
                            }
                            // Stores running totals, so each cell holds the sum of all weights up
                            // to and including itself. For example, weights 10, 0 and 6 become 10,
                            // 10 and 16. A zero-weight cell repeats the previous total and so is
                            // never the first cell reached by the draw.
                            f += GameController.defensePickWeights[i2][k2];
                            GameController.defensePickWeights[i2][k2] = f;
                        }
                    }
                }
                // Draws r from 1 to f and takes the first cell whose running total is at least r.
                // With totals 10, 10 and 16, r = 12 picks the third cell and r = 10 the first.
                // Setting i and k past their bounds leaves both loops.
                for (int i = 0, r = GameController.randomRange(1, f); i < 4; i++) {
                    int[] group = GameController.defenseGroups[i];
                    for (int k = 0; k < group.length; k++) {
                        if ( r <= GameController.defensePickWeights[i][k]) {
                            selectedRow = i;
                            selectedCol = k;
                            i = 4;
                            k = group.length;
                        }
                    }
                }
            }
            // Fallback when no cell was drawn: a random row from 0 to 2 below down 3, otherwise
            // row 3. clampSelection then pulls the column into range.
            if(!useSingle &&
               (selectedRow == -1 || selectedCol == -1)) {
                // Fallback when no cell was chosen: a random row 0 to 2 below down 3,
                // otherwise row 3.
                if(Config.down < 3) {
                    selectedRow = GameController.randomRange(0, 2);
                } else {
                    selectedRow = 3;
                }
            }
            // clampSelection needs a valid row and sets firstCol and lastCol. layoutWidgets needs
            // those and the final row, so this order is required.
            clampSelection();
            layoutWidgets();
            state = 1;
            if(!useSingle && (selectedRow == -1 || selectedCol == -1)) {
                selectedCol = GameController.randomRange(firstCol, lastCol);
            }
            break;

        case 2:
            slideHorizontal();
            break;

        case 3:
            slideVertical();
            break;
        }
        // Any state change made during this tick, including finishing a slide, restarts the tick
        // count at 0.
        if(state == pstate) {
            stateTicks++;
        } else {
            stateTicks = 0;
        }
        return finished;
    }

    /**
     * Moves the cards for three ticks (stateTicks 0, 1 and 2) and completes the row change on the
     * fourth. Integer division truncates toward zero, so a negative speed also keeps a negative
     * remainder in scrollAccum.
     */
    private static final void slideVertical() {
        if(stateTicks >= 3) {
            finishTransition();
        } else {
            scrollAccum += scrollSpeed;
            int pixels = scrollAccum / 256;
            scrollAccum -= 256 * pixels;
            if(pixels != 0) {
                moveWidgets(0, pixels);
            }
        }
    }

    /**
     * Moves the cards for five ticks and finishes on the sixth. With a speed of 12697, the
     * accumulator gives 49 px with 161 left over, then 50 px with 58 left over, and so on, for 247
     * px in total.
     */
    private static final void slideHorizontal() {
        if(stateTicks >= 5) {
            finishTransition();
        } else {
            scrollAccum += scrollSpeed;
            int pixels = scrollAccum / 256;
            scrollAccum -= (pixels * 256);
            if(pixels != 0) {
                moveWidgets(pixels, 0);
            }
        }
    }

    /**
     * Places the centre card on the selected row, at baseY + selectedRow * rowHeight, with its
     * neighbours 248 px to each side. Titles of rows above it stack down from baseY, and titles of
     * rows below it stack down from the card's bottom edge (top + 132). The selected row's own
     * widget is parked at baseY - 7 and hidden. For example, row 1 with baseY 40 and rowHeight 12
     * puts the card top at 52, row 0 at 40, row 2 at 184 and row 3 at 196.
     */
    private static final void layoutWidgets() {
		int mainTop = baseY + selectedRow * rowHeight;

		widgets[6].moveTo(baseX - 248, mainTop, true);
		widgets[5].moveTo(baseX, mainTop, true);
        widgets[7].moveTo(baseX + 248, mainTop, true);

        int bottom = widgets[5].top + 132;
		switch(selectedRow) {
		case 3:
			widgets[1].moveTo(baseX, baseY, true);
			widgets[2].moveTo(baseX, baseY + rowHeight, true);
			widgets[3].moveTo(baseX, baseY + rowHeight * 2, true);
			widgets[4].moveTo(baseX, baseY - 7, true);
			break;
		case 2:
			widgets[1].moveTo(baseX, baseY, true);
			widgets[2].moveTo(baseX, baseY + rowHeight, true);
			widgets[3].moveTo(baseX, baseY - 7, true);
			widgets[4].moveTo(baseX, bottom, true);
			break;
        case 1:
			widgets[1].moveTo(baseX, baseY, true);
			widgets[2].moveTo(baseX, baseY - 7, true);
			widgets[3].moveTo(baseX, bottom, true);
			widgets[4].moveTo(baseX, bottom + rowHeight, true);
            break;
		case 0:
			widgets[1].moveTo(baseX, baseY - 7, true);
			widgets[2].moveTo(baseX, bottom, true);
			widgets[3].moveTo(baseX, bottom + rowHeight, true);
			widgets[4].moveTo(baseX, bottom + rowHeight * 2, true);
			break;
        }
		// Shows every label widget except the selected row and rows past labelIds.length. With the
		// one-row list all four are hidden.
		for(int i = 3; i >= 0; i--) {
			if(i != selectedRow && i <= labelIds.length - 1) {
				widgetVisible[i + 1] = true;
			} else {
				widgetVisible[i + 1] = false;
			}
		}

		// widgetVisible.length - 9 is 3, so i runs from 3 down to 0 over arrows 8 to 11. Up hides
		// on the first row, down on the last row, and left and right when the row has one column.
		for(int i = widgetVisible.length - 9; i >= 0; i--) {
			if(i == 0 && selectedRow == 0) {
				widgetVisible[i + 8] = false;
			} else if(i == 1 && selectedRow == labelIds.length - 1) {
				widgetVisible[i + 8] = false;
			} else if(i > 1 && firstCol == lastCol) {
				widgetVisible[i + 8] = false;
			} else {
                // Arrows are placed relative to the centre card, so they follow it from row to
                // row.
                widgets[i + 8].moveTo(widgets[5].left + buttonOffsets[i * 2], widgets[5].top + buttonOffsets[i * 2 + 1], true);
				widgetVisible[i + 8] = true;
			}
		}

        // The bar is shown only when there is more than one row.
        if(labelIds.length == 1) {
            widgetVisible[0] = false;
        } else {
            widgetVisible[0] = true;
        }
    }

    /**
     * Hides the bar, label rows and arrows for the slide. finishTransition brings them back
     * through layoutWidgets.
     */
    private static final void resetTransition() {
        stateTicks = 0;
        scrollAccum = 0;
        widgetVisible[0] = false;
		for(int i = 3; i >= 0; i--) {
			widgetVisible[i + 8] = false;
			widgetVisible[i + 1] = false;
		}
    }

    /**
     * Applies the finished slide to the selection. A new row needs clampSelection, because each
     * row has its own column range. Columns wrap at both ends. layoutWidgets must run before
     * returning to the idle state so the cards snap back from where the slide left them.
     */
    private static final void finishTransition() {
        if(moveUp || moveDown) {
            int byteCount = 1;
            if(moveUp) {
                byteCount = -1;
            }
            selectedRow += byteCount;
            clampSelection();
        }
        if(moveLeft) {
            if(selectedCol == firstCol) {
                selectedCol = lastCol;
            } else {
                selectedCol--;
            }
        } else if(moveRight) {
            if(selectedCol == lastCol) {
                selectedCol = firstCol;
            } else {
                selectedCol++;
            }
        }
        layoutWidgets();
        moveLeft = false;
        moveRight = false;
        moveDown = false;
        moveUp = false;
        state = 1;
    }

    /**
     * Shifts only the three cards, by a delta. The labels and arrows stay hidden and unmoved until
     * layoutWidgets.
     */
    private static final void moveWidgets(int x, int y) {
		for(int i = 2; i >= 0; i--) {
			widgets[i + 5].moveTo(x, y, false);
		}
    }

    /**
     * Valid only once update has built the selection, since it indexes with the selected row and
     * column.
     */
    public static final Play getNextPlay() {
        return plays[playGrid[selectedRow][selectedCol]];
    }

    /**
     * Must run before update so state 0 rebuilds the selection. The selection returns to (0, 0)
     * only when possession changed since the previous call.
     */
    public static final void resetState() {
        finished = false;
        state = 0;
        Config.writeMatchBuffers();
        if(lastGameState != Config.possession) {
            lastGameState = Config.possession;
            selectedRow = selectedCol = 0;
        }
        if(Config.mode == 2 || Config.down == 3) {
            selectedRow = 3;
        }
    }

    /**
     * Draws a 5x5 coloured dot on a 7x7 black backing, both centred on x and y. It restores the
     * previous colour so that route colours set by setColorForCode carry on.
     */
    private static final void drawDot(int x, int y, int color) {
        int v = graphics.getColor();
        graphics.setColor(0);
	    graphics.fillRoundRect(x - 3, y - 3, 7, 7, 3, 3);
        graphics.setColor(color);
        graphics.fillRoundRect(x - 2, y - 2, 5, 5, 3, 3);
        graphics.setColor(v);
    }

    /**
     * Draws the full route diagram: 11 players placed at 3/2 of their slot offsets from the card
     * centre, then routes parsed from GameController.offenseRoutes. For example, cx 120 and col 80
     * give x = 240, which is pulled back to clipRight 233. Slots with one of four flag bits get a
     * marker image instead of a dot. The markers are drawn last so they sit over the routes, and
     * if several slots share a flag only the last one is kept.
     */
    private static final void drawRoutes(Play play, int cx, int cy) {
        final int clipLeft = cx - 115 + 3;
        final int clipRight = cx + 115 - 2;
        final int clipTop = cy - 63 + 3;
        final int clipBottom = cy + 63 - 2;

        int ax = -1, ay = -1;
        int bx = -1, by = -1;
        int cx2 = -1, cy2 = -1;
        int dx = -1, dy = -1;

        for(int z = 0; z < 11; z++) {
            int bx2 = play.slots[z].col * 3 / 2;
            int by2 = play.slots[z].row * 3 / 2;
            int b3x = 0, b3y = 0;
            int x = bx2 + cx, y = by2 + cy;

            if(x < clipLeft) {
                b3x = clipLeft - x;
            }
            if(x > clipRight) {
                b3x = clipRight - x;
            }
            if(y < clipTop) {
                b3y = clipTop - y;
            }
            if(y > clipBottom) {
                b3y = clipBottom - y;
            }
            // Slots with this flag are kept at least 4 px above the bottom of the drawing area.
            if((play.slots[z].flags & 0x2000) != 0 && y + b3y > clipBottom - 4) {
                b3y += clipBottom - 4 - (y + b3y);
            }
            // Colours set by route codes are not reset between players, so one player's route
            // colour carries over to the next until another 4141 code changes it.
            int color = graphics.getColor();
            if((play.slots[z].flags & 0x8000) != 0) {
                ax = x + b3x;
                ay = y + b3y;
            } else if((play.slots[z].flags & 0x10000) != 0) {
                bx = x + b3x;
                by = y + b3y;
            } else if((play.slots[z].flags & 0x20000) != 0) {
                cx2 = x + b3x;
                cy2 = y + b3y;
            } else if((play.slots[z].flags & 0x40000) != 0) {
                dx = x + b3x;
                dy = y + b3y;
            } else {
				drawDot(x + b3x, y + b3y, 0xffffff);
            }
            graphics.setColor(color);
            int[] route = GameController.offenseRoutes[play.slots[z].routeIndex];

            // Skips to the first code from a small set of terminators. Only when that code is 4101
            // is a route drawn, using the value after it to choose the drawing style.
            int i;
            for(i = 0; route[i] != 4109 &&
                route[i] != 4100 &&
                route[i] != 4118 &&
                route[i] != 4101 &&
                route[i] != 4111; i++) {
            }
            if(route[i] == 4101) {
                i++;
                switch(route[i]) {
                // Style 3 starts 1 px above the player. 4112 moves the pen without drawing. 4097
                // draws to an offset that builds up from the player's own position and is ignored
                // once 4113 has been read. 4110 draws relative to the pen. 4109, 4104, 4103 and
                // 4105 draw a short end mark and finish.
                case 3: {
                    int done = 0;
                    // set once the cut marker has been read; later forward steps are skipped
                    int afterCut = 0;
                    int lx = x + b3x;
                    int ly = y + b3y - 1;
                    while(done == 0) {
                        if(route[i] == 4109 || route[i] == 4104) {
                            graphics.drawLine(lx, ly, lx, ly - 1);
                            graphics.drawLine(lx - 1, ly - 2, lx + 1, ly - 2);
                            done = 1;
                        } else if(route[i] == 4103) {
                            graphics.drawLine(lx, ly, lx - 2, ly - 2);
                            graphics.drawLine(lx - 3, ly - 1, lx - 1, ly - 3);
                            done = 1;
                        } else if(route[i] == 4105) {
                            graphics.drawLine(lx, ly, lx + 2, ly - 2);
                            graphics.drawLine(lx + 1, ly - 3, lx + 3, ly - 1);
                            done = 1;
                        } else if(route[i] == 4112) {
                            // Operand 1 is the vertical step and operand 2 the horizontal one,
                            // each scaled by 3/2 with truncation, so 5 becomes 7.
                            ly += route[i + 1] * 3 / 2;
                            lx += route[i + 2] * 3 / 2;
                            i += 3;
                        } else if(route[i] == 4097 && afterCut == 0) {
                            by2 -= route[i + 1] * 3 / 2;
                            bx2 += route[i + 2] * 3 / 2;
                            i += 3;
                            int nx = bx2 + cx, ny = by2 + cy;
                            graphics.drawLine(lx, ly, nx, ny);
                            lx = nx;
                            ly = ny;
                        } else if(route[i] == 4110) {
                            // For 4110 a positive first operand moves the pen up the screen, since
                            // it is subtracted from y.
                            int ny = ly - route[i + 1] * 3 / 2;
                            int nx = lx + route[i + 2] * 3 / 2;
                            i += 3;
                            graphics.drawLine(lx, ly, nx, ny);
                            lx = nx;
                            ly = ny;
                        } else if(route[i] == 4113) {
                            i++;
                            afterCut = 1;
                        } else if(route[i] == 4141) {
                            i++;
                            setColorForCode(route[i]);
                            i++;
                        } else {
                            i++;
                        }
                    }
                    break;
                }
                // Styles 5 and 8 start 2 px right of and 3 px above the player, end at any of four
                // terminator codes, and can add arrowheads with 4117, using the following operand
                // masked to 0 to 7 as the arrowOffsets row.
                case 5:
                case 8: {
                    int done = 0;
                    int lx = x + (b3x + 2);
                    int ly = y + (b3y - 3);
                    while(done == 0) {
                        if(route[i] == 4100 ||
                           route[i] == 4118 ||
                           route[i] == 4109 ||
                           route[i] == 4111) {
                            done = 1;
                        } else if(route[i] == 4097) {
                            by2 -= route[i + 1] * 3 / 2;
                            bx2 += route[i + 2] * 3 / 2;
                            i += 3;
                            int nx = bx2 + cx, ny = by2 + cy;
                            graphics.drawLine(lx, ly, nx, ny);
                            lx = nx;
                            ly = ny;
                        } else if(route[i] == 4110) {
                            int ny = ly - route[i + 1] * 3 / 2;
                            int nx = lx + route[i + 2] * 3 / 2;
                            i += 3;
                            graphics.drawLine(lx, ly, nx, ny);
                            lx = nx;
                            ly = ny;
                        } else if(route[i] == 4112) {
                            ly += route[i + 1] * 3 / 2;
                            lx += route[i + 2] * 3 / 2;
                            i += 3;
                        } else if(route[i] == 4117) {
                            // arrow head
                            int code = route[i + 1] & 7;
                            graphics.drawLine(lx, ly, lx + arrowOffsets[code][0], ly + arrowOffsets[code][1]);
                            graphics.drawLine(lx, ly, lx + arrowOffsets[code][2], ly + arrowOffsets[code][3]);
                            i += 2;
                        } else if(route[i] == 4141) {
                            i++;
                            setColorForCode(route[i]);
                            i++;
                        } else {
                            i++;
                        }
                    }
                    break;
                }
                }
            }
        }
        // -1 means no player carried that flag. Anchor 3 is HCENTER | VCENTER, so each marker is
        // centred on the player.
        if(ax != -1 && ay != -1) {
            graphics.drawImage(markerImages[0], ax, ay, 3);
        }
        if(bx != -1 && by != -1) {
            graphics.drawImage(markerImages[1], bx, by, 3);
        }
        if(cx2 != -1 && cy2 != -1) {
            graphics.drawImage(markerImages[2], cx2, cy2, 3);
        }
        if(dx != -1 && dy != -1) {
            graphics.drawImage(markerImages[3], dx, dy, 3);
        }
    }

    /**
     * Draws the compact diagram in four passes over the 11 players: clamp their positions, outline
     * at most one zone per player, draw route lines, then draw the dots last so they cover line
     * ends. Rows are negated here, so a positive row places the player above the centre. In kind
     * 2, players below the bottom edge are pulled up to the centre row rather than to the edge.
     */
    private static final void drawRoutesCompact(Play play, int cx, int cy) {
        final int clipLeft = cx - 115 + 3;
        final int clipRight = cx + 115 - 2;
        final int clipTop = cy - 63 + 3;
        final int clipBottom = cy + 63 - 2;

        for(int z = 0; z < 11; z++) {
            int bx2 = play.slots[z].col * 3 / 2;
            int by2 = -(play.slots[z].row * 3 / 2);
            int b3x = 0, b3y = 0;
            int x = bx2 + cx, y = by2 + cy;

            if(x < clipLeft) {
                b3x = clipLeft - x;
            }
            if(x > clipRight) {
                b3x = clipRight - x;
            }
            if(y < clipTop) {
                b3y = clipTop - y;
            }
            if(y > clipBottom) {
                if(play.kind != 2) {
                    b3y = clipBottom - y;
                } else {
                    b3y = cy - y;
                }
            }
            cellDrawX[z] = x + b3x;
            cellDrawY[z] = y + b3y;
        }
        // zone outlines
        for(int z = 0; z < 11; z++) {
            int i = 0;
            int[] route = GameController.defenseRoutes[play.slots[z].routeIndex];
            int done = 0;
            while(done == 0) {
                switch(route[i]) {
                case 4100:
                case 4109:
                case 4118:
                    done = 1;
                    break;
                case 4114: {
                    int bx = cx + route[i + 2] * 3 / 2;
                    int by = cy - 63 + 84 - route[i + 1] * 3 / 2;
                    // This grey carries into the route pass until a 4141 code sets another colour.
                    graphics.setColor(0xaaaaaa);
                    graphics.drawRoundRect(bx - 9, by - 7, 18, 14, 4, 4);
                    done = 1;
                    break;
                }
                case 4115: {
                    int bx = cx + route[i + 2] * 3 / 2;
                    int by = cy - 63 + 84 - route[i + 1] * 3 / 2;
                    graphics.setColor(0xaaaaaa);
                    graphics.drawRoundRect(bx - 12, by - 10, 24, 20, 5, 5);
                    done = 1;
                    break;
                }
                default:
                    i++;
                    break;
                }
            }
        }
        // route lines
        for(int z = 0; z < 11; z++) {
            int x = cellDrawX[z];
            // Lines start 4 px below the player's dot.
            int y = cellDrawY[z] + 4;
            int i = 0;
            int[] route = GameController.defenseRoutes[play.slots[z].routeIndex];
            int done = 0;
            while(done == 0) {
                switch(route[i]) {
                case 4100:
                case 4109:
                case 4118:
                    done = 1;
                    break;
                case 4110: {
                    // In kind 2 each 4110 segment takes its start height from 4 px above the dot.
                    if(play.kind == 2) {
                        y = cellDrawY[z] - 4;
                    }
                    int bx = x + route[i + 2] * 3 / 2;
                    int by = y - route[i + 1] * 3 / 2;
                    i += 3;
                    graphics.drawLine(x, y, bx, by);
                    x = bx;
                    y = by;
                    break;
                }
                // Draws to an absolute zone point worked out like the outlines. When the pen is
                // below that point, the line instead starts 4 px above the dot and ends 4 px
                // higher.
                case 4114:
                case 4115:
                case 4116: {
                    int bx = cx + route[i + 2] * 3 / 2;
                    int by = cy - 63 + 84 - route[i + 1] * 3 / 2;
                    i += 3;
                    if(y > by) {
                        y = cellDrawY[z] - 4;
                        by -= 4;
                    }
                    graphics.drawLine(x, y, bx, by);
                    x = bx;
                    y = by;
                    break;
                }
                case 4117: {
                    int code = route[i + 1] & 0x07;
                    graphics.drawLine(x, y, x + arrowOffsets[code][0], y + arrowOffsets[code][1]);
                    graphics.drawLine(x, y, x + arrowOffsets[code][2], y + arrowOffsets[code][3]);
                    i += 2;
                    break;
                }
                case 4141:
                    i++;
                    setColorForCode(route[i]);
                    i++;
                    break;
                default:
                    i++;
                    break;
                }
            }
        }
        for(int z = 0; z < 11; z++) {
            drawDot(cellDrawX[z], cellDrawY[z], 0xffffff);
        }
    }

    /**
     * Maps a route colour code to an RGB value. Any code not listed, 0xfc included, gives yellow.
     */
    private static final void setColorForCode(int code) {
        int color = 0x000000;
        switch(code) {
        case 0xf9:
            color = 0x8c8405;
            break;
        case 0xfa:
            color = 0x910d;
            break;
        case 0xfb:
            color = 0xcacaca;
            break;
        case 0xfd:
            color = 0x00ff00;
            break;
        case 0xfe:
            color = 0x273c77;
            break;
        case 0xff:
            color = 0xff8040;
            break;
        default:
            color = 0xffff00;
            break;
        }
        graphics.setColor(color);
    }

    /**
     * Sets the inclusive column range for the selected row and pulls selectedCol inside it. Row 3
     * has fixed ranges that depend on the slot, the side in possession and down 3.
     */
    private static final void clampSelection() {
        firstCol = 0;
        lastCol = playGrid[selectedRow].length - 1;
        if(selectedRow == 3) {
            // In mode 2, possession 0 allows columns 0 to 1 and any other possession allows 4 to
            // 5. Otherwise row 3 allows 0 to 5, and on down 3 the starting column depends on
            // possession and on whether lineOfScrimmage is negative.
            if(Config.mode == 2) {
                if(Config.possession == 0) {
                    lastCol = 1;
                    selectedCol = 0;
                } else {
                    firstCol = 4;
                    lastCol = 5;
                    selectedCol = 4;
                }
            } else {
                lastCol = 5;
                if(Config.down == 3) {
                    if (Config.possession == 0) {
                            if(Config.lineOfScrimmage < 0) {
                                selectedCol = 0;
                            } else {
                                selectedCol = 2;
                            }
                    } else {
                        if(Config.lineOfScrimmage < 0) {
                                selectedCol = 5;
                            } else {
                                selectedCol = 0;
                            }   
                    }
                }
            }
        }
        // The one-row list at this exact lineOfScrimmage is limited to its first three columns,
        // the same three that pickPlayByType draws from with randomPositive() % 3.
        if(labelIds == singleLabelIds && Config.lineOfScrimmage == 8640) {
            lastCol = 2;
        }
        // Also catches the -1 left by update when no column was chosen, which becomes firstCol.
        // For example, mode 2 with possession 1 gives a range of 4 to 5.
        if(selectedCol > lastCol || selectedCol < firstCol) {
            selectedCol = firstCol;
        }
    }

    /**
     * Loads the situation-to-row map and playTable, then builds the weight tables from saved data
     * when there is any, or from play purposes otherwise.
     */
    public static final void loadTables() {
        // These alias GameController's arrays, so the weights written below are stored in them
        // directly.
        weightsA = GameController.offenseTagIds;
        weightsB = GameController.offenseTagMap;
        try {
            DataInputStream stream = ResourceLoader.openStream(3211265);
            // The first 281 bytes of this stream are the per-record minimum counts, which
            // findSituationIndex reads starting at recordBase. The next 281 bytes are the row map.
            stream.skipBytes(281);
            for(int i = 0; i < 281; i++) {
                playIdMap[i] = (short) stream.readUnsignedByte();
            }
            stream.close();
            DataInputStream stream1 = ResourceLoader.openStream(3211266);
            int rowCount = stream1.readUnsignedByte();
            // Each row has room for 4 slots of 3 bytes. Slots beyond the stored count get flags
            // -1, minimum 0 and weight 0, and the zero weight stops pickPlay's slot scan.
            playTable = new byte[rowCount][12];
            for(int i = 0; i != rowCount; i++) {
                int entries = stream1.readUnsignedByte();
                stream1.read(playTable[i], 0, entries * 3);
                if(entries < 4) {
                    for(int k = entries * 3; k < 12; k += 3) {
                        playTable[i][k + 0] = -1;
                        playTable[i][k + 1] = 0;
                        playTable[i][k + 2] = 0;
                    }
                }
            }
            stream1.close();
        } catch(Exception e) {
        }
        defenseIds = GameController.defenseTagIds;
        // One row per offense play, in group order, and one column per defence id in
        // defenseTagIds. A defence that shares a purpose bit with the play gets 20, and bits 2 and
        // 4 are further split by the play's yardage (6 or more, or below 6).
        weightGrid = new int[GameController.offenseCount][GameController.defenseTagCount];
        if(!loadSavedWeights()) {
            int number = 0;
            playCounts = new int[4][];
            for(int i = 0; i != 4; i++) {
                int[] group = GameController.offenseGroups[i];
                playCounts[i] = new int[group.length];
                for(int k = 0; k != group.length; k++) {
                    // number counts plays in group order. It is the weightGrid row index, and
                    // pickCounterPlay and recordResult count the same way to find a play's row.
                    int[] weights = weightGrid[number];
                    Play play = GameController.offensePlays[group[k]];
                    if(play.purpose != -1) {
                        for(int m = 0; m != defenseIds.length; m++) {
                            Play defense = GameController.defensePlays[GameController.findDefensePlay(defenseIds[m])];
                            if(defense.purpose != -1 && (defense.purpose & play.purpose) != 0) {
                                // When the play's purpose has bit 2 or 4, a shared bit is not
                                // enough. For example, a play with purpose 6 and yardage 8 gives
                                // 20 to a defence with purpose 4 and nothing to one with purpose
                                // 2.
                                if((play.purpose & 6) != 0) {
                                    if(play.yardage >= 6 && (defense.purpose & 4) != 0) {
                                        weights[m] = 20;
                                    } else if(play.yardage < 6 && (defense.purpose & 2) != 0) {
                                        weights[m] = 20;
                                    }
                                } else {
                                    weights[m] = 20;
                                }
                            }
                        }
                    }
                    // The last play whose purpose is exactly 8 becomes defaultPlay.
                    if(play.purpose == 8) {
                        defaultPlay = play;
                    }
                    number++;
                    playCounts[i][k] = 1;
                }
            }
            // Weight pairs are matched to offensePlays by position (pair p to play p), not by the
            // id at the even index. Purpose bits are tested in the order 1, 4, 2. For example,
            // purpose 5 gives 100, purpose 4 gives 10, and purpose 0 gives 50.
            int i = 0;
            int p = 0;
            while(i < weightsA.length) {
                if((GameController.offensePlays[p].purpose & 1) != 0) {
                    weightsA[i + 1] = 100;
                } else if((GameController.offensePlays[p].purpose & 4) != 0) {
                    weightsA[i + 1] = 10;
                } else if((GameController.offensePlays[p].purpose & 2) != 0) {
                    weightsA[i + 1] = 100;
                } else {
                    weightsA[i + 1] = 50;
                }
                i += 2;
                p++;
            }
            // weightsB is also filled starting from offensePlays[0], by position.
            int k = 0;
            int q = 0;
            while(k < weightsB.length) {
                if((GameController.offensePlays[q].purpose & 1) != 0) {
                    weightsB[k + 1] = 100;
                } else if((GameController.offensePlays[q].purpose & 4) != 0) {
                    weightsB[k + 1] = 10;
                } else if((GameController.offensePlays[q].purpose & 2) != 0) {
                    weightsB[k + 1] = 100;
                } else {
                    weightsB[k + 1] = 50;
                }
                k += 2;
                q++;
            }
        } else {
            // Saved weights go back into the same pair layout, the first half of sampledWeights
            // into weightsA and the rest into weightsB. weightGrid and playCounts were already
            // filled by loadSavedWeights.
            int i = 0;
            int p = 0;
            while(i < weightsA.length) {
                weightsA[i + 1] = sampledWeights[p];
                i += 2;
                p++;
            }
            int k = 0;
            int q = weightsA.length / 2;
            while(k < weightsB.length) {
                weightsB[k + 1] = sampledWeights[q];
                k += 2;
                q++;
            }
            for(int m = 0; m < GameController.offensePlays.length; m++) {
                if(GameController.offensePlays[m].purpose == 8) {
                    defaultPlay = GameController.offensePlays[m];
                }
            }
        }
        // Scratch arrays for pickCounterPlay, sized so that every offence play can be a candidate.
        candidateWeights = new int[GameController.offenseCount * 2];
        candidateIndices = new int[GameController.offenseCount];
    }

    /**
     * Uses column 1 of the first special row when isLeadingLate is true, otherwise column 0.
     */
    public static final Play pickKickoffPlay() {
        return GameController.offensePlays[GameController.offenseSpecialPlays[0][isLeadingLate() ? 1 : 0]];
    }

    /**
     * True only when quarter is above 2, gameClock is below 120000 and scores[0] is ahead of
     * scores[1].
     */
    private static final boolean isLeadingLate() {
        if(Config.quarter > 2 && Config.gameClock < 120000) {
            if(Config.scores[0] > Config.scores[1]) {
                return true;
            }
            return false;
        }
        return false;
    }

    /**
     * Slot 1 draws from kicks or quarterbackMap. Otherwise possession 1 uses the situation
     * tables and anything else uses the counter pick.
     */
    public static final Play pickPlayByType(int type) {
        // Mode 1: possession 1 gets a kick from the first special offence row, and otherwise a
        // special defence is drawn from columns 0 to 2, or column 3 when isLeadingLate is true.
        if(Config.mode == 1) {
            if(Config.possession == 1) {
                return GameController.offensePlays[GameController.offenseSpecialPlays[0][GameController.useAlternateKick() ? 1 : 0]];
            }
            if(labelIds == singleLabelIds && Config.lineOfScrimmage == 8640) {
                return GameController.defensePlays[GameController.defenseSpecialPlays[0][GameController.randomPositive() % 3]];
            }
            return GameController.defensePlays[GameController.defenseSpecialPlays[0][isLeadingLate() ? 3 : GameController.randomPositive() % 3]];
        }
        if(Config.possession == 1) {
            return pickPlay(true);
        }
        // type is used only here, as the formation that pickCounterPlay filters on.
        return pickCounterPlay(type);
    }

    /**
     * weightsA and weightsB are (play id, weight) pairs: the id is at the even index and its
     * weight at the next odd one. Only plays whose purpose has every bit of the slot's flags set and
     * whose yardage is at least the slot's minimum count. Returns -1 when no weight qualifies, which
     * tells pickPlay to drop that slot.
     */
    private static final int pickWeightedId(boolean first) {
        int[] weights;
        byte flags;
        byte minCost;
        // Flags and minimum count come from the playTable slot that pickPlay just chose for this
        // side.
        if(first) {
            weights = weightsA;
            byte[] row = playTable[tableRowA];
            flags = row[tableColA + 0];
            minCost = row[tableColA + 1];
        } else {
            weights = weightsB;
            byte[] row = playTable[tableRowB];
            flags = row[tableColB + 0];
            minCost = row[tableColB + 1];
        }
        int total = 0;
        // The first pair is a candidate only late in the clock (lineOfScrimmage - firstDownLine <= 576) and
        // only at down 2 or 3. Otherwise the cumulative walk starts at index 2.
        boolean includeFirst = (GameController.offensePlays[0].purpose & flags) == flags
                && Config.lineOfScrimmage - Config.firstDownLine <= 576;
        if(includeFirst && Config.down != 2 && Config.down != 3) {
            includeFirst = false;
        }
        if(includeFirst) {
            total = weights[1];
        }
        // First pass: sums the weights of every qualifying pair.
        for(int i = 0; i != weights.length; i += 2) {
            Play play = GameController.offensePlays[GameController.findOffensePlay(weights[i])];
            if((play.purpose & flags) == flags && play.yardage >= minCost) {
                total += weights[i + 1];
            }
        }
        if(total == 0) {
            return -1;
        }
        // Second pass: takes the first qualifying pair whose running sum reaches the draw. For
        // example, qualifying weights 100 and 50 give a total of 150, and a draw of 120 passes 100
        // and stops at 150 on the second id.
        int pick = GameController.randomRange(0, total);
        int sum = 0;
        for(int i = includeFirst ? 0 : 2; i != weights.length; i += 2) {
            Play play = GameController.offensePlays[GameController.findOffensePlay(weights[i])];
            if((play.purpose & flags) == flags && play.yardage >= minCost) {
                sum += weights[i + 1];
                if(pick <= sum) {
                    if(first) {
                        // Records the even index so recordResult can adjust the weight right after
                        // it.
                        chosenSlot = i;
                    }
                    return weights[i];
                }
            }
        }
        // When the walk never reaches the draw, the first pair's id is returned.
        if(first) {
            chosenSlot = 0;
        }
        return weights[0];
    }

    /**
     * Two-stage pick. First a slot from the situation's playTable row, then a play id from
     * weightsA or weightsB that meets that slot's flags and minimum cost. Each row holds 4 slots
     * of 3 bytes: flags, minimum cost, weight. Slots whose weight is drawn but yield no play get
     * their bit set in excluded, and the draw repeats. The loop ends when a play id is found or
     * all four slot bits are set.
     */
    private static final Play pickPlay(boolean first) {
        // At down 4 the score margin is taken from this side's view: scores[0] - scores[1] for the
        // first side, and the reverse otherwise.
        if(Config.down == 4) {
            int diff;
            if(first) {
                diff = Config.scores[0] - Config.scores[1];
            } else {
                diff = Config.scores[1] - Config.scores[0];
            }
            // At down 4 only these score margins go through the situation tables. Every
            // other margin returns defaultPlay and stores -1 in the chosen index, so recordResult
            // skips its weight update.
            if(diff != 2 && diff != 5 && diff != 10 && diff != 16 && diff != 17 && diff != 18 && diff != -1 && diff != -4
                    && diff != -5 && diff != -11 && diff != -12 && diff != -19) {
                if(first) {
                    chosenIndexA = -1;
                } else {
                    chosenIndexB = -1;
                }
                return playById(defaultPlay.id, true);
            }
        }
        byte[] row;
        if(first) {
            // playIdMap is one-based, hence the - 1 when choosing the playTable row.
            chosenIndexA = findSituationIndex(first);
            tableRowA = playIdMap[chosenIndexA] - 1;
            row = playTable[tableRowA];
        } else {
            chosenIndexB = findSituationIndex(first);
            tableRowB = playIdMap[chosenIndexB] - 1;
            row = playTable[tableRowB];
        }
        byte minCost;
        if(first) {
            // Index 280 is the fixed answer findSituationIndex gives at down 4. It has no
            // entry in the loaded recordCounts slice, so the minimum cost is fixed at 1.
            if(chosenIndexA == 280) {
                minCost = 1;
            } else {
                minCost = recordCounts[chosenIndexA - recordBase];
            }
        } else if(chosenIndexB == 280) {
            minCost = 1;
        } else {
            minCost = recordCounts[chosenIndexB - recordBase];
        }
        if(first) {
            tableColA = -1;
        } else {
            tableColB = -1;
        }
        // bit per slot that has already been ruled out
        int excluded = 0;
        int result = -1;
        while((excluded & 15) != 15 && result == -1) {
            int sum = 0;
            int total = 0;
            int slot = 0;
            int offset = 0;
            // A slot is excluded when its stored minimum is below the situation's count. For
            // example, with a count of 3 and slot minimums 2, 5, 4 and 0, slots 0 and 3 are
            // excluded and only the weights of slots 1 and 2 are summed.
            while(slot != 4) {
                if(row[offset + 1] >= minCost && (excluded & 1 << slot) == 0) {
                    total += row[offset + 2];
                } else {
                    excluded |= 1 << slot;
                }
                slot++;
                offset += 3;
            }
            int pick = GameController.randomRange(0, total);
            int picked = 0;
            int pickedOffset = 0;
            while(picked != 4) {
                if((excluded & 1 << picked) == 0) {
                    // A zero-weight slot ends the scan, like the padding slots that loadTables
                    // fills in.
                    if(row[pickedOffset + 2] == 0) {
                        break;
                    }
                    if(row[pickedOffset + 1] >= minCost) {
                        sum += row[pickedOffset + 2];
                        if(pick <= sum) {
                            if(first) {
                                tableColA = pickedOffset;
                                break;
                            }
                            tableColB = pickedOffset;
                            break;
                        }
                    }
                }
                picked++;
                pickedOffset += 3;
            }
            // When the draw lands on no slot, slot 0 (offset 0) is used.
            if(first) {
                if(tableColA == -1) {
                    tableColA = 0;
                }
            } else if(tableColB == -1) {
                tableColB = 0;
            }
            // The bit set is the slot where the scan stopped. For example, if slot 1 was drawn and
            // no play met its flags, bit 1 is excluded and the next round draws from the other
            // slots.
            if((result = pickWeightedId(first)) == -1) {
                excluded |= 1 << picked;
            }
        }
        // When every slot is ruled out, the play with id 0 is returned.
        if(result == -1) {
            result = 0;
        }
        return playById(result, true);
    }

    /**
     * First draws an offence play of this formation, weighted by playCounts. For example, counts
     * 1, 3 and 1 give a total of 5, and a draw of 3 passes 1 and stops at the running sum 4 on the
     * second play. It then draws a defence column from that play's weightGrid row and returns the
     * defence with that id, recording the column for recordResult.
     */
    private static final Play pickCounterPlay(int formation) {
        int total = 0;
        int count = 0;
        int found = 0;
        int number = 0;
        for(int i = 0; i != 4; i++) {
            int[] group = GameController.offenseGroups[i];
            for(int k = 0; k != group.length; k++) {
                if(GameController.offensePlays[group[k]].formation == formation) {
                    int weight = playCounts[i][k];
                    total += weight;
                    candidateIndices[found] = number;
                    candidateWeights[count] = GameController.offensePlays[group[k]].id;
                    candidateWeights[count + 1] = weight;
                    count += 2;
                    found++;
                }
                // number keeps counting over plays of every formation, so chosen is the play's
                // weightGrid row and not its place among the candidates.
                number++;
            }
        }
        int pick = GameController.randomRange(0, total);
        int sum = 0;
        int chosen = -1;
        int i = 0;
        int c = 0;
        while(i != count) {
            sum += candidateWeights[i + 1];
            if(pick <= sum) {
                chosen = candidateIndices[c];
                break;
            }
            i += 2;
            c++;
        }
        // When the draw passes every candidate, row 0 is used.
        if(chosen == -1) {
            chosen = 0;
        }
        int[] weights = weightGrid[chosen];
        int weightTotal = 0;
        int late;
        // Column 0 of the weight row can only be drawn late in the clock, when lineOfScrimmage -
        // firstDownLine <= 576.
        if((late = Config.lineOfScrimmage - Config.firstDownLine <= 576 ? 1 : 0) != 0) {
            weightTotal = weights[0];
        }
        for(int m = 0; m != defenseIds.length; m++) {
            weightTotal += weights[m];
        }
        int weightPick = GameController.randomRange(0, weightTotal);
        int weightSum = 0;
        for(int m = 0; m != defenseIds.length; m++) {
            // Zero entries are skipped, and column 0 is skipped too unless the late condition
            // holds.
            if(weights[m] != 0 && (late != 0 || m != 0)) {
                weightSum += weights[m];
                if(weightPick <= weightSum) {
                    lastChosenIndex = m;
                    return playById(defenseIds[m], false);
                }
            }
        }
        // When no column is reached, column 0 is recorded and the defence with id 0 is returned.
        lastChosenIndex = 0;
        return playById(0, false);
    }

    /**
     * Looks up a play by id in the offence list or in the defence list.
     */
    private static final Play playById(int id, boolean offense) {
        if(offense) {
            return GameController.offensePlays[GameController.findOffensePlay(id)];
        }
        return GameController.defensePlays[GameController.findDefensePlay(id)];
    }

    /**
     * Builds the 8-byte key the situation records are tested against. The clock is turned into
     * buckets of 288 and cast to byte, so values above 127 wrap. Example: lineOfScrimmage 2880 and
     * firstDownLine 576 give key[5] = 50 + 10 = 60 and key[7] = 10 - 2 = 8. The quarter and clockTime
     * select one of six record groups.
     */
    private static final int findSituationIndex(boolean first) {
        // Key 1 is the score margin from this side's view, key 3 the down, key 4 a value taken
        // from entry 44 of the lineup of the side in possession, and keys 5 and 7 the two
        // distances in units of 288.
        matchKeys[0] = 4;
        if(first) {
            matchKeys[1] = (byte) (Config.scores[0] - Config.scores[1]);
        } else {
            matchKeys[1] = (byte) (Config.scores[1] - Config.scores[0]);
        }
        matchKeys[2] = 4;
        matchKeys[3] = (byte) Config.down;
        matchKeys[4] = (byte) (40 + League.lineups[Config.possession][44].catching);
        matchKeys[5] = (byte) -(-50 - Config.lineOfScrimmage / 288);
        matchKeys[6] = 4;
        matchKeys[7] = (byte) -(Config.firstDownLine / 288 - Config.lineOfScrimmage / 288);
        int group;
        // Group 0 is quarter 0, or quarter 1 with gameClock above 120000. The rest of quarter 1 is
        // group 1 and quarter 2 is group 2. Later quarters split by clock: above 120000 is group
        // 3, above 20000 is group 4, and otherwise group 5.
        if(Config.quarter != 0 && (Config.quarter != 1 || Config.gameClock <= 120000)) {
            if(Config.quarter == 1) {
                group = 1;
            } else if(Config.quarter == 2) {
                group = 2;
            } else if(Config.gameClock > 120000) {
                group = 3;
            } else if(Config.gameClock > 20000) {
                group = 4;
            } else {
                group = 5;
            }
        } else {
            group = 0;
        }
        // For example, group 2 gives the mask 0xF00. Records are reloaded only when the group
        // changes.
        int mask = 15 << group * 4;
        if((loadedMask & mask) == 0) {
            loadedMask = mask;
            recordTable = (byte[][]) null;
            recordCounts = null;
            NFLMidlet.resetState();
            try {
                DataInputStream stream = ResourceLoader.openStream(3211264);
                stream.skipBytes(groupOffsets[group]);
                recordBase = 0;
                // recordBase is the sum of the sizes of all earlier groups. For example, sizes 40
                // and 50 put group 2 at 90. The counts for the group are then read from that same
                // offset in the second stream.
                for(int i = 0; i < group; i++) {
                    recordBase += groupSizes[i];
                }
                int size = groupSizes[group];
                recordTable = new byte[size][8];
                for(int i = 0; i < size; i++) {
                    stream.read(recordTable[i], 0, 8);
                }
                stream.close();
                DataInputStream stream1 = ResourceLoader.openStream(3211265);
                stream1.skipBytes(recordBase);
                recordCounts = new byte[size];
                stream1.read(recordCounts, 0, size);
                stream1.close();
            } catch(Exception e) {
            }
        }
        // Down 4 (a conversion try) always maps to the fixed index 280 and skips the record scan.
        if(matchKeys[3] == 4) {
            return 280;
        }
        // The first matching record wins. When none matches, the group's first record is used.
        for(int i = 0; i < recordTable.length; i++) {
            if(matchesSituation(i)) {
                return i + recordBase;
            }
        }
        return 0 + recordBase;
    }

    /**
     * Record layout: [op, value] for the score margin, byte 3 for the down (must match
     * exactly), [op, value] for key 5, and [op, value] for key 7. A value of -1 in byte 5 means
     * compare against key 4 instead. Ops: 1 needs actual > expected, 2 needs <, 4 needs ==, 5
     * needs >=, 6 needs <=. Any other op always passes.
     */
    public static final boolean matchesSituation(int index) {
        byte[] record = recordTable[index];
        byte actual = 0;
        byte expected = 0;
        byte op = 0;
        // k = 1 checks only the down, which must match exactly, and then skips the operator
        // switch.
        for(int k = 0; k < 4; k++) {
            if(k == 0) {
                actual = matchKeys[1];
                expected = record[1];
                op = record[0];
            } else {
                if(k == 1) {
                    if(matchKeys[3] != record[3]) {
                        return false;
                    }
                    continue;
                }
                if(k == 2) {
                    actual = matchKeys[5];
                    expected = record[5] == -1 ? matchKeys[4] : record[5];
                    op = record[4];
                } else if(k == 3) {
                    actual = matchKeys[7];
                    expected = record[7];
                    op = record[6];
                }
            }
            // Comparisons are on signed bytes. For example, op 5 with expected 3 passes a margin
            // of 7 and fails a margin of -2.
            switch(op) {
            case 1:
                if(actual <= expected) {
                    return false;
                }
                break;
            case 2:
                if(actual >= expected) {
                    return false;
                }
                break;
            case 4:
                if(actual != expected) {
                    return false;
                }
                break;
            case 5:
                if(actual < expected) {
                    return false;
                }
                break;
            case 6:
                if(actual > expected) {
                    return false;
                }
                break;
            default:
                break;
            }
        }
        return true;
    }

    /**
     * Feeds results back into the pick weights. v / 288 gives the gained distance in the units
     * compared against play yardage, e.g. v = 2880 gives 10. Weights go up by 8, capped at 255, or
     * down by 10, floored at 1, so each still fits the single unsigned byte saveWeights writes.
     * For example 250 becomes 255, and 15 becomes 5 while 8 becomes 1.
     */
    public static final void recordResult(int v) {
        int yards = v / 288;
        // Side 1 scores the computer's last first-side pick, stored in chosenIndexA and
        // chosenSlot.
        if(GameController.offenseSide == 1) {
            if(chosenIndexA == -1) {
                return;
            }
            int vf = 0;
            if (chosenIndexA != 280)
            {
                // It counts as a success when the gain reaches the predicted play's yardage, when
                // playEndType is 4, or when ballSpot is at or before firstDownLine.
                vf = yards >= PlayScreen.otherPlay.yardage ? 1 : 0;
                if (GameController.playEndType == 4
                    || GameController.ballSpot <= Config.firstDownLine)
                    vf = 1;
                // A failed play whose gain still reached the situation's count leaves the weight
                // unchanged.
                if (vf == 0 && yards >= recordCounts[chosenIndexA - recordBase])
                    return;
            }
            else if (GameController.playEndType == 4)
                vf = 1;

            if(vf != 0) {
                // For example, a weight of 100 after a success becomes 108.
                weightsA[chosenSlot + 1] = Math.min(weightsA[chosenSlot + 1] + 8, 255);
            } else {
                 if (weightsA[chosenSlot + 1] - 10 <= 0)
                    weightsA[chosenSlot + 1] = 1;
                else
                    weightsA[chosenSlot + 1] -= 10;
            }
        }

        if(GameController.offenseSide == 0) {
            Play play = PlayScreen.currentPlay;

			// Finds the group cell of the play that was run. number ends as its weightGrid row,
			// counted the same way as in loadTables.
			int offset = GameController.findOffensePlay(play.id);
			int number = 0;
			int z;
			int k = 0;
			boolean found = false;
			for(z = 0; z < 4; z++) {
				int[] group = GameController.offenseGroups[z];
				for(k = 0; k < group.length; k++) {
					if(offset == group[k]) {
						found = true;
						break;
					}
					number++;
				}
				if(found) {
					break;
				}
			}
			int bw = number;
            // Each run adds 2 to the play's counter-pick weight, up to 255.
            playCounts[z][k] += 2;
            if(playCounts[z][k] > 255) {
                playCounts[z][k] = 255;
            }
            int vf = 0;
            if(play.yardage <= yards) {
                vf = 1;
            }
            if(vf == 0) {
                if (GameController.playEndType == 4
                || GameController.ballSpot <= Config.firstDownLine) {
                    vf = 1;
                }
            }
            // The defence weight moves the opposite way: an offence failure raises the chosen
            // entry by 8, and an offence success lowers it by 10, down to at least 1. For example,
            // 12 becomes 2 and 9 becomes 1. Zero entries stay zero.
            int[] bb = weightGrid[bw];
            if(bb[lastChosenIndex] != 0) {
                if(vf == 0) {
                    bb[lastChosenIndex] = Math.min(bb[lastChosenIndex] + 8, 255);
                    return;
                }
                if(bb[lastChosenIndex] <= 10) {
                    bb[lastChosenIndex] = 1;
                    return;
                }
                bb[lastChosenIndex] -= 10;
            }
            return;
        }
    }

    /**
     * Writes one byte per value into Config.weightsBuffer: the weightsA weights, the weightsB
     * weights, weightGrid row by row, and then playCounts. loadSavedWeights reads them back in the
     * same order. It does nothing if either pair table is missing.
     */
    public static final void saveWeights() {
        if(weightsA == null) {
            return;
        }
        if(weightsB == null) {
            return;
        }
        Config.activeBuffer = Config.weightsBuffer;
        Config.bufferPos = 0;
		for(int i = 0; i < weightsA.length; i += 2) {
			Config.writeByte(weightsA[i + 1]);
		}

		for(int i = 0; i < weightsB.length; i += 2) {
			Config.writeByte(weightsB[i + 1]);
		}

		for(int i = 0; i < weightGrid.length; i++) {
			int[] weights = weightGrid[i];
			for(int k = 0; k < weights.length; k++) {
				Config.writeByte(weights[k]);
			}
		}

        for(int i = 0; i < playCounts.length; i++) {
			int[] counts = playCounts[i];
			for(int k = 0; k < counts.length; k++) {
				Config.writeByte(counts[k]);
			}
		}
    }

    /**
     * Loads saved weights only while newMatch is set, and reports whether it did. weightsA,
     * weightsB and weightGrid must already exist, which loadTables ensures by creating weightGrid
     * before calling it. Each value is masked to 0 to 255, matching the single bytes that
     * saveWeights writes.
     */
    public static final boolean loadSavedWeights() {
        if(!newMatch) {
            return false;
        }

        sampledWeights = new int[weightsA.length / 2 + weightsB.length / 2];
        Config.activeBuffer = Config.weightsBuffer;
        // Reads the stored record back into the weights buffer, one unsigned byte per value.
        ResourceLoader.readRecord(65538, 1, Config.activeBuffer, 0);
		ResourceLoader.closeStore();
        Config.bufferPos = 0;
        for(int i = 0; i < sampledWeights.length; i++) {
            sampledWeights[i] = (Config.readByte() & 0xFF);
        }
		for(int i = 0; i < weightGrid.length; i++) {
			int[] counts = weightGrid[i];
			for(int k = 0; k < counts.length; k++) {
				counts[k] = Config.readByte() & 0xFF;
			}
		}

        // playCounts is rebuilt with row sizes taken from the offence groups, which must match the
        // sizes used when the data was saved.
        playCounts = new int[4][];

        for(int i = 0; i < playCounts.length; i++) {
            playCounts[i] = new int[GameController.offenseGroups[i].length];
            int[] counts = playCounts[i];
            for(int k = 0; k < counts.length; k++) {
                playCounts[i][k] = Config.readByte() & 0xFF;
            }
        }

        // Cleared so that later loadTables calls rebuild the weights from play purposes until
        // newMatch is set again.
        newMatch = false;
        return true;
    }
}

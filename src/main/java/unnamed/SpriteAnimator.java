/*
 * Drives one player's sprite animation from packed short scripts: each instance walks an opcode
 * stream that changes the actor's velocity, position and AI mode and picks a frame code and frame
 * number, which updateFrame turns into an image, bounds and origin. The tables of frame counts,
 * frame geometry, scripts and direction offsets are static and shared by every instance, and the
 * frame geometry is read from resource 17 by the first constructor. setScript restarts a script,
 * and runScript is then called once per tick; it runs opcodes only when its tick countdown reaches
 * zero, and stops at the first opcode that sets a new wait.
 */
package unnamed;

import java.io.DataInputStream;

import javax.microedition.lcdui.game.Sprite;

public final class SpriteAnimator {
    // Per-group frame counts, loaded from resource 17.
    public static int[] frameCounts = new int[18];
    /**
     * Indexed by actor.nextDirection in opcode 0x400B to give the x velocity; yOffsets gives the z
     * velocity the same way.
     */
    public static int[] xOffsets;
    public static int[] yOffsets;
    // 148 animation scripts, stored as packed short opcode/data streams.
    public static short[][] scripts = new short[148][];
    /**
     * Set even when reading fails, so resource 17 is read at most once.
     */
    public static boolean dataLoaded = false;
    // Per-group frame geometry, loaded from resource 17.
    // Each frame contributes bounds + offsets: {x, y, w, h, offsetX, offsetY}.
    public static int[][] frameData = new int[18][];

    /**
     * Index into scripts of the stream being run; scriptPos is the index of the next short to read
     * in it.
     */
    public int scriptIndex;
    public int scriptPos;
    /**
     * Calls left before more opcodes run; runScript decrements it and runs only at zero, and -1
     * from 0x4019 parks the script.
     */
    public int waitTicks;
    /**
     * Bit 0 drives isGrounded, and hasFlags tests bits 1 and 2.
     */
    public int flags;
    /**
     * High byte is frame group plus one, bit 7 mirrors, low 7 bits are the row; for example 514 =
     * 0x0202 gives group 1, row 2, not mirrored.
     */
    public int frameCode;
    public int facing;
    /**
     * A direction used by 0x4018 before falling back to facing; -1 means none.
     */
    public int pendingFrame;
    public boolean isGrounded;
    /**
     * Masked high byte of the last applied frame code; -1 matches no masked value, so the first
     * frame change loads an image.
     */
    public short currentGroup;
    public int frameGroup;
    public int frameNo;
    /**
     * Start of the current frame's six values in frameData[frameGroup].
     */
    public int dataOffset;
    public int elapsed;
    public PlayerUnit actor;
    /**
     * The same object as actor.velocity, so velocity opcodes move the actor directly.
     */
    public Vector3 motion;
    public SpriteObject sprite;

    public SpriteAnimator(PlayerUnit playerUnit) {
        // A new instance has no actor yet, so this always runs in the constructor.
        if (actor == null) {
            actor = playerUnit;
            motion = actor.velocity;
        }
        if (!dataLoaded) {
            loadFrameData();
        }
        sprite = new SpriteObject(ResourceLoader.errorImage, null, null, null, null);
        // Starts from group 0's first frame, using its offsets as position and its stored size.
        sprite.bounds.setBounds(frameData[0][4], frameData[0][5], frameData[0][2], frameData[0][3]);
        // Shares the actor's position object, so the sprite follows the actor.
        sprite.transform = actor.position;

        // setScript below resets scriptIndex, scriptPos and waitTicks itself and then runs script
        // 16 at once, from the starting state set here.
        scriptIndex = 16;
        scriptPos = 0;
        waitTicks = 1;
        flags = 0;
        // runScript compares against this value, so if script 16 starts on frame code 514, frame
        // 0, updateFrame does nothing and the sprite keeps the bounds and error image set above.
        frameCode = 514;
        facing = 4;
        pendingFrame = -1;
        isGrounded = false;
        currentGroup = -1;
        frameGroup = 0;
        frameNo = 0;
        dataOffset = 0;
        elapsed = 0;
        setScript(16);
    }

    // Starts the given script from its beginning and runs it.
    public final void setScript(int n) {
        // waitTicks is set to 1 so the decrement in runScript reaches zero and the first opcode
        // runs in this same call.
        scriptIndex = n;
        scriptPos = 0;
        waitTicks = 1;
        runScript();
    }

    public final boolean hasFlags() {
        // For example flags 4 gives true and flags 1 gives false.
        if ((flags & 0x6) != 0) {
            return true;
        }
        return false;
    }

    // Opcode dispatcher: runs the current script until a wait is set.
    public final void runScript() {
        // Snapshot taken so the frame is only reloaded if the opcodes change it.
        int oldCode = frameCode;
        int oldNo = frameNo;
        short[] script = scripts[scriptIndex];
        // One tick per call: a wait of n runs no opcodes on the next n-1 calls and resumes on the
        // n-th.
        waitTicks--;
// The inner loop is left only through the labelled break, once some opcode leaves waitTicks
// non-zero.
label0:
        do {
            do {
                if (waitTicks != 0) {
                    break label0;
                }
                // Values 0x4000 to 0x4020 are opcodes; any other value starts a three-short frame
                // entry.
                switch (script[scriptPos]) {
                    case 16384:
                        // 0x4000: set flags. Bit 1 is inverted when the actor is not active.
                        scriptPos++;
                        // For example operand 6 for an inactive actor gives flags 4.
                        if ((script[scriptPos] & 2) != 0) {
                            if (actor.isActive) {
                                flags = script[scriptPos++];
                            } else {
                                flags = script[scriptPos++] ^ 2;
                            }
                        } else {
                            flags = script[scriptPos++];
                        }
                        if ((flags & 1) != 0) {
                            isGrounded = true;
                        } else {
                            isGrounded = false;
                        }
                        elapsed = 0;
                        break;

                    case 16385:
                        // 0x4001: clear motion and pending frame.
                        pendingFrame = -1;
                        motion.z = 0;
                        motion.y = 0;
                        motion.x = 0;
                        scriptPos++;
                        break;

                    case 16386:
                        // 0x4002: set explicit x,y,z velocity.
                        scriptPos++;
                        motion.x = script[scriptPos++];
                        motion.y = script[scriptPos++];
                        motion.z = script[scriptPos++];
                        break;

                    case 16387:
                        // 0x4003: set y velocity only.
                        scriptPos++;
                        motion.y = script[scriptPos++];
                        break;

                    case 16388:
                        // 0x4004: set x,z velocity.
                        scriptPos++;
                        motion.x = script[scriptPos++];
                        motion.z = script[scriptPos++];
                        break;

                    case 16389:
                        // 0x4005: loop current script.
                        scriptPos = 0;
                        break;

                    case 16390:
                        // 0x4006: jump to another script by id.
                        scriptPos++;
                        scriptIndex = script[scriptPos];
                        scriptPos = 0;
                        script = scripts[scriptIndex];
                        break;

                    case 16391:
                        // 0x4007: conditional jump to another script.
                        int jumpCondition = 0;
                        short targetPos = 0;
                        scriptPos++;
                        switch (script[scriptPos++]) {
                            case 0:
                                // Facing below 4.
                                jumpCondition = facing < 4 ? 1 : 0;
                                break;

                            case 1:
                                // This actor is the active player.
                                jumpCondition = GameController.activePlayerIndex == actor.slotIndex ? 1 : 0;
                                break;
                        }
                        // The chosen operand is an index into the current script, and the script
                        // id is read from that index.
                        targetPos = script[jumpCondition != 0 ? scriptPos + 0 : scriptPos + 1];
                        // -1 means no jump: both operands are skipped and the current script
                        // continues.
                        if (targetPos == -1) {
                            scriptPos += 2;
                            break;
                        }
                        scriptIndex = script[targetPos];
                        scriptPos = 0;
                        script = scripts[scriptIndex];
                        break;

                    case 16392:
                        // 0x4008: wait until vertical motion is cleared.
                        if (motion.y == 0 && actor.position.y <= 0) {
                            scriptPos++;
                        } else {
                            waitTicks = 1;
                        }
                        break;

                    case 16393:
                        // 0x4009: wait while falling.
                        if (motion.y > 0) {
                            waitTicks = 1;
                        } else {
                            scriptPos++;
                        }
                        break;

                    case 16394:
                        // 0x400A: adjust bounds Y values.
                        scriptPos++;
                        // The two operands are added to the actor's x and z position.
                        actor.position.x += script[scriptPos++];
                        actor.position.z += script[scriptPos++];
                        break;

                    case 16395:
                        // 0x400B: set x,z velocity from the actor's next direction.
                        scriptPos++;
                        motion.y = 0;
                        // -1 means no direction and stops horizontal motion.
                        if (actor.nextDirection == -1) {
                            motion.z = 0;
                            motion.x = 0;
                        } else {
                            motion.x = xOffsets[actor.nextDirection];
                            motion.z = yOffsets[actor.nextDirection];
                        }
                        break;

                    case 16396:
                        // 0x400C: wait until the actor is active.
                        if (actor.isActive) {
                            scriptPos++;
                        } else {
                            waitTicks = 1;
                        }
                        break;

                    case 16397:
                        // 0x400D: advance the actor's behavior.
                        scriptPos++;
                        actor.behavior.finishMove();
                        break;

                    case 16398:
                        // 0x400E: select one of three frame code variants.
                        int variant = 0;
                        scriptPos++;
                        if (actor.isActive) {
                            if (actor.teamSide == GameController.offenseSide) {
                                variant = 1;
                            } else {
                                variant = 2;
                            }
                        }
                        frameCode = script[scriptPos + variant];
                        scriptPos += 3;
                        frameNo = script[scriptPos++];
                        waitTicks = script[scriptPos++];
                        break;

                    case 16399:
                        // 0x400F: ResetAi.
                        scriptPos++;
                        // An engaged actor first puts its target and itself in mode 0, then itself
                        // in mode 3.
                        if (actor.engaged) {
                            GameController.players[actor.targetIndex].setAiMode(0);
                            actor.setAiMode(0);
                        }
                        actor.setAiMode(3);
                        break;

                    case 16400:
                        // 0x4010: if the condition fails, skip past the next 0x4011 or 0x4012.
                        int blockCondition = 0;
                        scriptPos++;
                        switch (script[scriptPos]) {
                            case 0:
                                scriptPos++;
                                blockCondition = actor.available ? 1 : 0;
                                break;

                            case 1:
                                scriptPos++;
                                blockCondition = GameController.isPlayLive() ? 1 : 0;
                                break;
                        }
                        // The scan stops on 0x4011 or 0x4012 and steps over it; when the condition
                        // holds, the block runs and a following 0x4011 skips to 0x4012, giving
                        // if/else blocks.
                        if (blockCondition == 0) {
                            for (; script[scriptPos] != 0x4011 && script[scriptPos] != 0x4012; scriptPos++) {
                                ;
                            }
                            scriptPos++;
                        }
                        break;

                    case 16401:
                        // 0x4011: skip ahead to the matching 0x4012.
                        for (; script[scriptPos] != 0x4012; scriptPos++) {
                            ;
                        }
                        break;

                    case 16402:
                        // 0x4012: block end.
                        scriptPos++;
                        break;

                    case 16403:
                        // 0x4013: set elapsed counter.
                        elapsed = script[scriptPos + 1];
                        scriptPos += 2;
                        break;

                    case 16404:
                        // 0x4014: no-op.
                        scriptPos++;
                        break;

                    case 16405:
                        // 0x4015: lob the ball.
                        scriptPos++;
                        KickController.punt(actor);
                        break;

                    case 16406:
                        // 0x4016: scale x,z velocity to 3/4 under these conditions.
                        scriptPos++;
                        // Only when z is past the line of scrimmage, playMode is 3 and possession
                        // has not changed.
                        if (actor.position.z > Config.lineOfScrimmage && GameController.playMode == 3 && GameController.possessionChanges == 0) {
                            // Three quarters through shift: 10 gives 30>>2 = 7, and -10 gives
                            // -30>>2 = -8, since the shift rounds down.
                            motion.x = motion.x * 3 >> 2;
                            motion.z = motion.z * 3 >> 2;
                        }
                        break;

                    case 16407:
                        // 0x4017: compute y velocity from distance to ball over x,z speed.
                        scriptPos++;
                        int halfRatio;
                        // Halved ratio of the two lookups; for example ratios 6 gives halfRatio = 3 and y
                        // = 72/3>>1 = 12. A zero ratio would divide by zero, hence the check.
                        if ((halfRatio = (GameMain.lookupSqrt(actor.distanceSqToBall()) / GameMain.lookupSqrt(motion.x * motion.x + motion.z * motion.z)) >> 1) != 0) {
                            motion.y = 72 / halfRatio >> 1;
                        } else {
                            motion.y = 0;
                        }
                        break;

                    case 16408:
                        // 0x4018: apply facing velocity.
                        if (actor.engaged) {
                            scriptPos += 3;
                        } else {
                            int direction = script[++scriptPos];
                            short speed = script[++scriptPos];
                            // A direction of -1 falls back to pendingFrame, then to facing.
                            if (direction == -1) {
                                direction = pendingFrame;
                            }
                            if (direction == -1) {
                                direction = facing;
                            }
                            // Direction table entries are scaled by speed/256; an entry of 128
                            // with speed 10 gives 1280>>8 = 5.
                            motion.x = GameMain.dirX[direction] * speed >> 8;
                            motion.z = GameMain.dirY[direction] * speed >> 8;
                            scriptPos++;
                        }
                        break;

                    case 16409:
                        // 0x4019: wait forever.
                        waitTicks = -1;
                        break;

                    case 16416:
                        // 0x4020: nop.
                        scriptPos++;
                        break;

                    default:
                        // Bare frame opcode: set frame and duration.
                        frameCode = script[scriptPos++];
                        frameNo = script[scriptPos++];
                        waitTicks = script[scriptPos++];
                        if (GameController.boostActive) {
                            // Integer factor: boostLevel 50 doubles the wait, while any level
                            // above 100 gives 0, so the next opcode runs at once.
                            waitTicks *= 100 / GameController.boostLevel;
                        }
                        // An active, airborne actor in AI mode 2 that is moving horizontally holds
                        // each frame four times as long.
                        if (actor.isActive && !isGrounded && actor.aiMode == 2 && (motion.x != 0 || motion.z != 0)) {
                            waitTicks <<= 2;
                        }
                        break;
                }
            } while (true);
        } while (true);
        // Applies the frame chosen by the opcodes after the wait that ended the loop.
        updateFrame(oldCode, oldNo);
    }

    private final void updateFrame(int oldCode, int oldNo) {
        if (frameCode != oldCode || frameNo != oldNo) {
            // Refresh frame group, image and geometry.
            short groupCode = (short)(frameCode & 0xFF00);
            short row = (short)(frameCode & 0x7F);
            boolean mirrored = (frameCode & 0x80) != 0;
            // The image is only fetched when the group changes, with the team side picking its
            // variant.
            if (currentGroup != groupCode) {
                frameGroup = ((frameCode & 0xFF00) >> 8) - 1;
                sprite.setImage(ImageCache.getFrame(frameGroup, actor.teamSide));
            }
            currentGroup = groupCode;
            // For example row 2, frame count 4 and frameNo 1 give (8 + 1) * 6 = 54.
            dataOffset = row * frameCounts[frameGroup] * 6;
            dataOffset = dataOffset + frameNo * 6;
            sprite.bounds.setBounds(
                    SpriteAnimator.frameData[frameGroup][dataOffset],
                    SpriteAnimator.frameData[frameGroup][dataOffset + 1],
                    SpriteAnimator.frameData[frameGroup][dataOffset + 2],
                    SpriteAnimator.frameData[frameGroup][dataOffset + 3]
            );
            // Bit 7 of the frame code mirrors the image.
            sprite.transformMode = (mirrored ? Sprite.TRANS_MIRROR : Sprite.TRANS_NONE);
            sprite.origin.offsetX = SpriteAnimator.frameData[frameGroup][dataOffset + 4];
            sprite.origin.offsetY = SpriteAnimator.frameData[frameGroup][dataOffset + 5];
        }
    }

    private final void loadFrameData() {
        try {
            // For each group with a resource id other than -1 the stream holds an unsigned short
            // length, an unsigned byte frame count, then that many unsigned bytes of geometry;
            // other groups keep null arrays.
            DataInputStream datainputstream = ResourceLoader.openStream(17);
            for (int i = 0; i < 18; i++) {
                if (ImageCache.resourceIds[i] != -1) {
                    SpriteAnimator.frameData[i] = new int[datainputstream.readUnsignedShort()];
                    SpriteAnimator.frameCounts[i] = datainputstream.readUnsignedByte();
                    for (int j = 0; j < SpriteAnimator.frameData[i].length; j++) {
                        SpriteAnimator.frameData[i][j] = datainputstream.readUnsignedByte();
                    }
                }
            }
            datainputstream.close();
        } catch (Exception exception) {
            ;
        }
        dataLoaded = true;
    }
}

/*
 * Runs one match of a shooting game on a full-screen canvas with a 240x320 play area, advancing
 * the game by one frame on each paint call. The key handlers only set flags and cursor velocities.
 * Paint reads them and walks a fixed cycle: a round banner and a wait, an aiming phase with a
 * drifting cursor, the shot and its score, a zoomed view of the hit for game type 0, then a
 * scoreboard that either allows the next shot or hands the display back to the shared menu.
 * loadCommonAssets and one of the mode loaders must run before painting, and releaseAssets drops
 * those images again when control leaves. Game type, tournament mode and the player flag are read
 * from the shared menu object.
 */
import java.io.IOException;
import java.io.InputStream;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;

public final class ShootingCanvas extends Canvas implements GameAssets {

    private boolean paused;
    private boolean exitRequested;
    /**
     * Blocks the fire key. It is set by each shot and, in scrolling modes, whenever the current
     * target is not under the cursor. It is cleared when the scoreboard finishes or when a new
     * target comes into sight. In game type 0 it also switches the background to the dimmed copy.
     */
    private boolean triggerLocked;
    /**
     * True while the cursor is shown and moving. It is set when the banner or between-shot wait
     * ends, and cleared by the zoom countdown or by the last target scrolling off screen.
     */
    private boolean aiming;
    private boolean zoomActive;
    /**
     * Set by keyPressed and consumed by the next paint, so each press is scored exactly once.
     */
    private boolean shotPending;
    private boolean showScoreboard;
    /**
     * Read outside this class. It is set only when a non-tournament game ends or when round 7 of a
     * tournament ends.
     */
    boolean finished;
    private boolean leaveRequested;
    /**
     * Frame counter for the 50-frame pauses before aiming starts.
     */
    private int waitTicks;
    private boolean targetInSight;
    private int shotsFired;
    /**
     * Index of the scrolling target currently being scored. It only moves forward while the
     * round's targets scroll right.
     */
    private int targetIndex = 0;
    /**
     * Per-target extra x offset for hit markers. It grows by 7 each frame, the same as
     * scrollOffset, so a marker stays on the target it hit.
     */
    private int[] markerOffsets = new int[20];
    /**
     * Screen point of each shot. A slot counts as shot only when both coordinates are non-zero.
     */
    private int[] hitX = new int[20];
    private int[] hitY = new int[20];
    /**
     * Score per scrolling target in tenths of a point, for example "59" is 5.9. "0" means not shot
     * or missed.
     */
    private String[] shotScores = new String[]{"0", "0", "0", "0", "0", "0", "0", "0", "0", "0", "0", "0", "0", "0", "0", "0", "0", "0", "0", "0"};
    /**
     * Vertical offset of the round banner, slid from 50 up to -46 in steps of 4 before the wait
     * starts.
     */
    private int bannerOffset = 50;
    private int scrollOffset;
    /**
     * Round 7 is treated as the final round of a tournament.
     */
    int round = 1;
    private Player gunPlayer;
    private Image roundBannerImage;
    private Image dimmedBackgroundImage;
    /**
     * Shot scores for game type 0 in tenths, as strings. paint adds one only while fewer than 10
     * are stored.
     */
    private Vector scores = new Vector(10);
    private Random random = new Random();
    private Image backgroundImage;
    private Image targetImage;
    private Image zoomTargetImage;
    private Image cursorImage;
    private Image[] digitImages = new Image[10];
    private Image dotImage;
    private Image scorePanelImage;
    private Image zoomBorderImage;
    private Image shooterZoomImage;
    private Image shooterFiringZoomImage;
    private Image handImage;
    private Image handFiringImage;
    private Image zoomSpotImage;
    private Image shooterImage;
    private Image shooterFiringImage;
    private Image finalPanelImage;
    /**
     * Round totals, one string appended at each round end that leaves for the menu.
     */
    Vector scoreHistory = new Vector();
    /**
     * Countdown from 224 in steps of 10 after a game type 0 shot. It goes 224, 214 … 24, 14, and
     * the frame after reaching 14 starts the zoom, about 22 frames later. It is never drawn.
     */
    private int zoomScale = 224;
    /**
     * Runs 1..2000 and then 0, and drives the cursor drift change every 10th frame.
     */
    private int frameCounter;
    private int zoomTicks;
    private int scoreboardTicks;
    /**
     * Slide-in offset of the score panel: 56, 51 … 1, -4. It stops once it is not above 0.
     */
    private int panelSlide = 56;
    /**
     * Sum of all recorded shot scores in tenths.
     */
    int totalScore;
    /**
     * Cursor offset from the screen point (120, 158) where the cursor image is centred.
     */
    private int cursorX;
    private int cursorY;
    /**
     * Velocity per frame from held direction keys (-2, 0 or 2), zeroed by keyReleased.
     */
    private int cursorDx;
    private int cursorDy;
    /**
     * Random drift direction per axis: 0 moves toward the lower bound, 1 toward the upper bound.
     */
    private int driftX;
    private int driftY;
    /**
     * Integer pixel shift of the zoomed target image, derived from shotX and shotY.
     */
    private int zoomOffsetX;
    private int zoomOffsetY;
    /**
     * Fixed-point shot offset used both for the zoom shift and for the game type 0 distance score.
     */
    private int shotX;
    private int shotY;
    private InputStream soundStream;
    String playerName;
    String playerDetail;

    public ShootingCanvas() {
        // Needed because all drawing assumes a 240x320 area starting at the top-left corner.
        this.setFullScreenMode(true);
    }

    public final void paint(Graphics graphics) {
        // Advances even while paused, since the pause check comes after this.
        if (frameCounter < 2000) {
            ++frameCounter;
        } else {
            frameCounter = 0;
        }

        // Blacks out the area below y 320, outside the 240x320 play area that everything else
        // draws into.
        graphics.setColor(0);
        graphics.fillRect(0, 320, 240, 350);
        // Images are released before returning, and nothing else is drawn this frame, so no later
        // draw sees the nulled fields. The menu is told to show screen state 4.
        if (exitRequested) {
            releaseAssets();
            ShootGameMIDlet.menu.loadImages();
            ShootGameMIDlet.activeScreen = 1;
            ShootGameMIDlet.menu.screenState = 4;
            ShootGameMIDlet.display.setCurrent(ShootGameMIDlet.menu);
            exitRequested = false;
            return;
        }

        // While paused, every other phase is frozen because the frame returns before any state
        // changes.
        if (paused) {
            graphics.setColor(0);
            graphics.fillRect(0, 150, 240, 20);
            graphics.setColor(0xffffff);
            TextPainter.drawString(graphics, "PAUSE", 120, 155, 20, TextPainter.STYLE_PLAIN);
            return;
        }

        // The dimmed background is used only for game type 0 while the trigger is locked, which
        // covers the time from a shot until the scoreboard is done.
        if (triggerLocked && ShootGameMIDlet.menu.gameTypeIndex == 0) {
            graphics.drawImage(dimmedBackgroundImage, 0, 0, 20);
        } else {
            graphics.drawImage(backgroundImage, 0, 0, 20);
        }

        if (aiming && !zoomActive) {
            if (ShootGameMIDlet.menu.gameTypeIndex != 0) {
                // Scrolling modes: all targets move right 7 pixels per frame.
                scrollOffset += 7;
                int targetCount;
                // 20 targets when not in a tournament, or in tournament mode 1 at round 7.
                // Otherwise 10. drawScoreboard and keyPressed apply the same rule.
                if (ShootGameMIDlet.menu.tournamentFlag != 0 && (ShootGameMIDlet.menu.tournamentFlag != 1 || round != 7)) {
                    targetCount = 10;
                } else {
                    targetCount = 20;
                }

                for (int index = 0; index < targetCount; ++index) {
                    // Target i sits at x = -30 - 150*i + scrollOffset, y 140, centred. With
                    // scrollOffset 210, target 0 is at x 180 and target 1 at x 30.
                    graphics.drawImage(targetImage, -30 - index * 150 + scrollOffset, 140, 3);
                    // Once a target's centre passes x 205 (205 - 55 > 150), the current target
                    // becomes the next one to its left. For example, target 0 at x 206 makes
                    // targetIndex 1. The index never passes the last target.
                    if (-30 - index * 150 + scrollOffset - 55 > 150 && index < targetCount - 1) {
                        targetIndex = index + 1;
                    }
                }

                // The overlap test uses a square of ±56 pixels between the current target's centre
                // and the cursor centre.
                int targetX = -30 - targetIndex * 150 + scrollOffset;
                int aimX = 120 + cursorX;
                int aimY = 158 + cursorY;
                boolean overlapping = false;
                if (Math.abs(targetX - aimX) <= 56 && Math.abs(140 - aimY) <= 56) {
                    overlapping = true;
                }

                // the trigger is released once each time the current target comes under the cursor
                if (overlapping) {
                    if (!targetInSight) {
                        triggerLocked = false;
                        targetInSight = true;
                    }
                } else {
                    targetInSight = false;
                    triggerLocked = true;
                }

                // Shot markers are drawn for every slot with a recorded point: a red dot with the
                // score if it scored, otherwise "Miss".
                for (int index = 0; index < targetCount; ++index) {
                    if (hitX[index] != 0 && hitY[index] != 0) {
                        if (Integer.parseInt(shotScores[index]) > 0) {
                            markerOffsets[index] += 7;
                            graphics.setColor(0xff0000);
                            graphics.fillArc(hitX[index] - 4 + markerOffsets[index], hitY[index] - 4, 8, 8, 0, 360);
                            TextPainter.drawString(graphics, shotScores[index], hitX[index] + markerOffsets[index], hitY[index], 0, TextPainter.STYLE_PLAIN);
                        } else {
                            markerOffsets[index] += 7;
                            TextPainter.drawString(graphics, "Miss", hitX[index] + markerOffsets[index], hitY[index], 0, TextPainter.STYLE_MISS);
                        }
                    }
                }

                // The round ends when the last target's centre passes x 240. For 10 targets that
                // needs scrollOffset above 1620, which is 232 frames of 7 pixels. Aiming then
                // stops and the scoreboard shows.
                if (-30 - (targetCount - 1) * 150 + scrollOffset > 240) {
                    showScoreboard = true;
                    aiming = false;
                    scrollOffset = 0;
                }
            } else {
                // Game type 0 has one fixed target centred at (120, 160).
                graphics.drawImage(targetImage, 120, 160, 3);
            }

            // After a game type 0 shot, the locked trigger runs the zoomScale countdown. When it
            // ends, aiming stops and the zoom view starts.
            if (triggerLocked) {
                if (ShootGameMIDlet.menu.gameTypeIndex == 0) {
                    if (aiming) {
                        if (zoomScale > 20) {
                            zoomScale -= 10;
                        } else {
                            aiming = false;
                            if (ShootGameMIDlet.menu.gameTypeIndex == 0) {
                                zoomActive = true;
                            }
                        }
                    }
                }

                System.gc();
            }
        }

        if (aiming) {
            if (ShootGameMIDlet.menu.gameTypeIndex == 0) {
                // Every 10th frame each axis picks a new drift direction. nextInt() % 2 is -1, 0
                // or 1, so the absolute value is 0 or 1.
                if (frameCounter % 10 == 0) {
                    driftX = Math.abs(random.nextInt() % 2);
                    driftY = Math.abs(random.nextInt() % 2);
                }

                // Drift moves the cursor one pixel per frame but only inside y 10..40 and x
                // -30..30. Key movement can carry it past those bounds.
                switch (driftY) {
                    case 0:
                        if (cursorY > 10) {
                            --cursorY;
                        }
                        break;
                    case 1:
                        if (cursorY < 40) {
                            ++cursorY;
                        }
                        break;
                    default:
                        break;
                }

                switch (driftX) {
                    case 0:
                        if (cursorX > -30) {
                            --cursorX;
                        }
                        break;
                    case 1:
                        if (cursorX < 30) {
                            ++cursorX;
                        }
                        break;
                    default:
                        break;
                }

                // Horizontal key movement applies only while cursorX is strictly inside -30..30.
                // Vertical key movement applies only if the result stays strictly inside -40..40.
                if (cursorX > -30 && cursorX < 30) {
                    cursorX += cursorDx;
                }

                if (cursorY + cursorDy > -40 && cursorY + cursorDy < 40) {
                    cursorY += cursorDy;
                }

                graphics.drawImage(cursorImage, 120 + cursorX, 158 + cursorY, 3);
            } else {
                // Scrolling modes use a much tighter drift window: x -5..5 and y -10..20.
                if (frameCounter % 10 == 0) {
                    driftX = Math.abs(random.nextInt() % 2);
                    driftY = Math.abs(random.nextInt() % 2);
                }

                switch (driftY) {
                    case 0:
                        if (cursorY > -10) {
                            --cursorY;
                        }
                        break;
                    case 1:
                        if (cursorY < 20) {
                            ++cursorY;
                        }
                        break;
                    default:
                        break;
                }

                switch (driftX) {
                    case 0:
                        if (cursorX > -5) {
                            --cursorX;
                        }
                        break;
                    case 1:
                        if (cursorX < 5) {
                            ++cursorX;
                        }
                        break;
                    default:
                        break;
                }

                if (cursorX > -5 && cursorX < 5) {
                    cursorX += cursorDx;
                }

                if (cursorY + cursorDy > -40 && cursorY + cursorDy < 40) {
                    cursorY += cursorDy;
                }

                graphics.drawImage(cursorImage, 120 + cursorX, 158 + cursorY, 3);
            }
        }

        // Idle phase between shots: the shooter is shown at rest and either the round banner or a
        // 50-frame wait runs before aiming starts again.
        if (!aiming && !zoomActive && !showScoreboard) {
            if (ShootGameMIDlet.menu.gameTypeIndex == 0) {
                graphics.drawImage(shooterImage, 25, 320, 36);
            } else {
                graphics.drawImage(handImage, 175, 205, 40);
                graphics.drawImage(shooterImage, 215, 320, 40);
            }

            // scores only fills in game type 0 and is emptied at each round end, so the banner
            // plays at the start of every round. Between game type 0 shots the shorter wait below
            // is used instead.
            if (scores.size() == 0) {
                // The banner slides up 4 pixels per frame from 50 to -46, which takes 24 frames.
                // After that it holds in place for the wait.
                if (bannerOffset >= -42) {
                    bannerOffset -= 4;
                    System.out.println("here");
                    graphics.drawImage(roundBannerImage, 120, 320 + bannerOffset, 17);
                    // "Final Round" is shown outside tournament mode and at round 7. Otherwise the
                    // round number is shown.
                    if (round != 7 && ShootGameMIDlet.menu.tournamentFlag != 0) {
                        GameAssets.bannerText.drawText(graphics, "Qualification Round " + round, 134, 320 + bannerOffset + 22, 17);
                    } else {
                        GameAssets.bannerText.drawText(graphics, "Final Round", 134, 320 + bannerOffset + 22, 17);
                    }
                } else {
                    // After a 50-frame hold, aiming starts with the cursor at a random spot: x
                    // -29..29 and y 10..49.
                    if (waitTicks < 50) {
                        ++waitTicks;
                    } else {
                        waitTicks = 0;
                        bannerOffset = 50;
                        aiming = true;
                        cursorX = random.nextInt() % 30;
                        cursorY = Math.abs(random.nextInt() % 40) + 10;
                    }

                    GameAssets.bannerText.setColor(GameAssets.bannerColor);
                    graphics.drawImage(roundBannerImage, 120, 320 + bannerOffset, 17);
                    if (round != 7 && ShootGameMIDlet.menu.tournamentFlag != 0) {
                        GameAssets.bannerText.drawText(graphics, "Qualification Round " + round, 134, 320 + bannerOffset + 22, 17);
                    } else {
                        GameAssets.bannerText.drawText(graphics, "Final Round", 134, 320 + bannerOffset + 22, 17);
                    }
                }
            } else if (waitTicks >= 50) {
                waitTicks = 0;
                bannerOffset = 50;
                aiming = true;
                cursorX = random.nextInt() % 30;
                cursorY = Math.abs(random.nextInt() % 40) + 10;
            } else {
                ++waitTicks;
            }

            // This runs in the same frame waitTicks first reaches 50 during the banner hold,
            // before the reset at 308 can happen. So for game type 1 this start point is the one
            // used: x -59..-1 and y -20..-11.
            if (waitTicks >= 50 && ShootGameMIDlet.menu.gameTypeIndex == 1) {
                waitTicks = 0;
                bannerOffset = 50;
                aiming = true;
                cursorX = random.nextInt() % 30 - 30;
                cursorY = Math.abs(random.nextInt() % 10) - 20;
            }
        } else if (!shotPending) {
            if (ShootGameMIDlet.menu.gameTypeIndex == 0) {
                graphics.drawImage(shooterZoomImage, 0, 320, 36);
            } else {
                graphics.drawImage(handImage, 200, 205, 40);
                graphics.drawImage(shooterImage, 240, 320, 40);
            }
        } else {
            // Shot frame: sound, firing pose, then the score for the shot.
            playGunSound();
            System.out.println("cursorX=" + cursorX);
            System.out.println("cursorY=" + cursorY);
            if (ShootGameMIDlet.menu.gameTypeIndex == 0) {
                graphics.drawImage(shooterFiringZoomImage, 0, 320, 36);
            } else {
                graphics.drawImage(handFiringImage, 200, 205, 40);
                graphics.drawImage(shooterImage, 240, 320, 40);
            }

            // Cleared before scoring so the next frame shows the aiming pose again.
            shotPending = false;
            if (ShootGameMIDlet.menu.gameTypeIndex == 0) {
                // scale the cursor offset into the zoomed target view (fixed-point)
                if (Math.abs(cursorX) < 8) {
                    // The factor is 13/8 = 1.625 for offsets under 8 and 18/11 ≈ 1.636 otherwise.
                    // For example, cursorX 10 gives about 16.4, so zoomOffsetX is about 16.
                    shotX = MathUtil.mul(MathUtil.toFixed(cursorX), MathUtil.div(MathUtil.toFixed(13), MathUtil.toFixed(8)));
                    zoomOffsetX = MathUtil.toInt(shotX);
                } else {
                    shotX = MathUtil.mul(MathUtil.toFixed(cursorX), MathUtil.div(MathUtil.toFixed(18), MathUtil.toFixed(11)));
                    zoomOffsetX = MathUtil.toInt(shotX);
                }

                if (Math.abs(cursorY) < 8) {
                    shotY = MathUtil.mul(MathUtil.toFixed(cursorY), MathUtil.div(MathUtil.toFixed(13), MathUtil.toFixed(8)));
                    zoomOffsetY = MathUtil.toInt(shotY);
                } else {
                    shotY = MathUtil.mul(MathUtil.toFixed(cursorY), MathUtil.div(MathUtil.toFixed(18), MathUtil.toFixed(11)));
                    zoomOffsetY = MathUtil.toInt(shotY);
                }
            }

            if (ShootGameMIDlet.menu.gameTypeIndex == 0) {
                // The score is 109 tenths minus the scaled distance from the centre. A dead-centre
                // shot scores 10.9 and a distance of 9 scores 10.0. Shots after the tenth are not
                // recorded.
                int distance = MathUtil.sqrt(MathUtil.add(MathUtil.mul(shotX, shotX), MathUtil.mul(shotY, shotY)));
                if (scores.size() < 10) {
                    scores.addElement(String.valueOf(109 - MathUtil.toInt(distance)));
                    totalScore += 109 - MathUtil.toInt(distance);
                }

                System.out.println("circle:" + (109 - MathUtil.toInt(distance)));
                System.out.println("score.size=" + scores.size());
            } else {
                System.out.println("n=" + targetIndex);
                // Scrolling modes measure the pixel distance between the cursor centre and the
                // current target's centre, in fixed point.
                int targetX = MathUtil.toFixed(-30 - targetIndex * 150 + scrollOffset);
                int targetY = MathUtil.toFixed(140);
                int aimX = MathUtil.toFixed(120 + cursorX);
                int aimY = MathUtil.toFixed(158 + cursorY);
                int distance = MathUtil.sqrt(MathUtil.add(MathUtil.mul(Math.abs(targetX - aimX), Math.abs(targetX - aimX)), MathUtil.mul(Math.abs(targetY - aimY), Math.abs(targetY - aimY))));
                System.out.println("dis=" + distance);
                // The hit point is stored even when the shot scores nothing, so a "Miss" marker is
                // drawn there.
                hitX[targetIndex] = MathUtil.toInt(aimX);
                hitY[targetIndex] = MathUtil.toInt(aimY);
                if (targetIndex < 20) {
                    // Distance is scaled by 10/4 = 2.5. A 20-pixel miss scores 109 - 50 = 59,
                    // drawn as 5.9. From about 43.6 pixels the result is not positive, and the
                    // slot stays "0", a miss.
                    int scale = MathUtil.div(MathUtil.toFixed(10), MathUtil.toFixed(4));
                    if (109 - MathUtil.toInt(MathUtil.mul(distance, scale)) > 0) {
                        shotScores[targetIndex] = String.valueOf(109 - MathUtil.toInt(MathUtil.mul(distance, scale)));
                        totalScore += 109 - MathUtil.toInt(MathUtil.mul(distance, scale));
                    }
                }

                System.out.println("score2:[" + targetIndex + "]=" + shotScores[targetIndex]);
                System.out.println("totalScore=" + totalScore);
            }

            // Draws a short green tick at the current target's x just above its centre line.
            graphics.setColor(0x00ff00);
            graphics.drawLine(-30 - targetIndex * 150 + scrollOffset, 138, -30 - targetIndex * 150 + scrollOffset, 140);
        }

        if (zoomActive) {
            // The zoomed view of the hit stays for 50 frames, then the scoreboard takes over and
            // the countdown value is restored.
            if (zoomTicks < 50) {
                ++zoomTicks;
                graphics.setClip(169, 246, 71, 70);
                // The zoomed target shifts opposite to the shot offset so the hit lands under the
                // fixed spot at (203, 283). The clip keeps it inside the 71x70 window and is reset
                // to the full area before the overlays are drawn.
                graphics.drawImage(zoomTargetImage, 203 - zoomOffsetX, 283 - zoomOffsetY, 3);
                graphics.setClip(0, 0, 240, 320);
                graphics.drawImage(zoomSpotImage, 203, 283, 3);
                graphics.drawImage(zoomBorderImage, 240, 320, 40);
            } else {
                zoomTicks = 0;
                zoomActive = false;
                zoomScale = 224;
                showScoreboard = true;
            }
        }

        // Called every frame. It draws and advances only while showScoreboard is set.
        drawScoreboard(graphics);
    }

    private void drawScoreboard(Graphics g) {
        // Each frame slides the panel in, then holds it for 50 frames, then either unlocks the
        // next shot or ends the round and leaves for the menu.
        if (showScoreboard) {
            // 1 when the scores are laid out in two rows of ten
            int rows = 0;
            // Non-zero game types use the taller two-row final panel under the same 20-target rule
            // as paint. The flag and name move up 20 pixels to match.
            if (ShootGameMIDlet.menu.gameTypeIndex != 0 && (ShootGameMIDlet.menu.tournamentFlag == 0 || ShootGameMIDlet.menu.tournamentFlag == 1 && round == 7)) {
                rows = 1;
                g.drawImage(finalPanelImage, 120, 320 + panelSlide, 33);
                g.drawImage(ShootGameMIDlet.menu.playerFlag, 12, 320 + panelSlide - 43, 36);
                TextPainter.drawString(g, playerName, 50, 320 + panelSlide - 52, 0, TextPainter.STYLE_NAME);
            } else {
                g.drawImage(scorePanelImage, 120, 320 + panelSlide, 33);
                g.drawImage(ShootGameMIDlet.menu.playerFlag, 12, 320 + panelSlide - 23, 36);
                TextPainter.drawString(g, playerName, 50, 320 + panelSlide - 32, 0, TextPainter.STYLE_NAME);
            }

            int count;
            // Game type 0 shows only the shots taken so far. Scrolling modes always show every
            // target slot, unshot ones included.
            if (ShootGameMIDlet.menu.gameTypeIndex == 0) {
                count = scores.size();
            } else if (ShootGameMIDlet.menu.tournamentFlag != 0 && (ShootGameMIDlet.menu.tournamentFlag != 1 || round != 7)) {
                count = 10;
            } else {
                count = 20;
            }

            for (int index = 0; index < count; ++index) {
                String score;
                if (ShootGameMIDlet.menu.gameTypeIndex == 0) {
                    score = (String) scores.elementAt(index);
                } else {
                    score = shotScores[index];
                }

                System.out.println("score2[" + index + "]=" + shotScores[index]);
                // a hit of 1 to 9 tenths is drawn as 0.1 to 0.9, a miss ("0") as -.-
                if (score.length() == 1 && !score.equals("0")) {
                    score = "0" + score;
                }
                // scores are stored in tenths, e.g. "104" is drawn as 10.4
                if (score.length() > 2) {
                    // Columns are 19 pixels apart. With rows 1, rows*(19-index)/10*20 is 20 for
                    // indexes 0..9 and 0 for 10..19, so the first ten sit on the upper row.
                    g.drawImage(digitImages[Integer.parseInt(score.substring(0, 1))], 10 + index % 10 * 19, 320 + panelSlide - 8 - rows * (19 - index) / 10 * 20, 36);
                    g.drawImage(digitImages[Integer.parseInt(score.substring(1, 2))], 14 + index % 10 * 19, 320 + panelSlide - 8 - rows * (19 - index) / 10 * 20, 36);
                    g.drawImage(dotImage, 18 + index % 10 * 19, 320 + panelSlide - 8 - rows * (19 - index) / 10 * 20, 36);
                    g.drawImage(digitImages[Integer.parseInt(score.substring(2))], 22 + index % 10 * 19, 320 + panelSlide - 8 - rows * (19 - index) / 10 * 20, 36);
                } else if (score.length() == 1) {
                    TextPainter.drawString(g, "-.-", 11 + index % 10 * 19, 320 + panelSlide - 18 - rows * (19 - index) / 10 * 20, 0, TextPainter.STYLE_PLAIN);
                } else {
                    g.drawImage(digitImages[Integer.parseInt(score.substring(0, 1))], 11 + index % 10 * 19, 320 + panelSlide - 8 - rows * (19 - index) / 10 * 20, 36);
                    g.drawImage(dotImage, 15 + index % 10 * 19, 320 + panelSlide - 8 - rows * (19 - index) / 10 * 20, 36);
                    g.drawImage(digitImages[Integer.parseInt(score.substring(1))], 19 + index % 10 * 19, 320 + panelSlide - 8 - rows * (19 - index) / 10 * 20, 36);
                }
            }

            // The total is in tenths, drawn with its last digit after the dot. For example, 1035
            // is drawn as 103.5, 987 as 98.7 and 45 as 4.5. In the two-row layout it sits 10
            // pixels higher.
            if (totalScore > 999) {
                g.drawImage(digitImages[totalScore / 1000], 204, 320 + panelSlide - 8 - rows * 10, 36);
                g.drawImage(digitImages[(totalScore - totalScore / 1000 * 1000) / 100], 209, 320 + panelSlide - 8 - rows * 10, 36);
                g.drawImage(digitImages[(totalScore - totalScore / 100 * 100) / 10], 214, 320 + panelSlide - 8 - rows * 10, 36);
                g.drawImage(dotImage, 219, 320 + panelSlide - 8 - rows * 10, 36);
                g.drawImage(digitImages[totalScore - totalScore / 10 * 10], 224, 320 + panelSlide - 8 - rows * 10, 36);
            }

            if (totalScore > 99 && totalScore <= 999) {
                g.drawImage(digitImages[totalScore / 100], 204, 320 + panelSlide - 8 - rows * 10, 36);
                g.drawImage(digitImages[(totalScore - totalScore / 100 * 100) / 10], 209, 320 + panelSlide - 8 - rows * 10, 36);
                g.drawImage(dotImage, 214, 320 + panelSlide - 8 - rows * 10, 36);
                g.drawImage(digitImages[totalScore - totalScore / 10 * 10], 219, 320 + panelSlide - 8 - rows * 10, 36);
            }

            if (totalScore <= 99 && totalScore >= 0) {
                g.drawImage(digitImages[totalScore / 10], 204, 320 + panelSlide - 8 - rows * 10, 36);
                g.drawImage(dotImage, 209, 320 + panelSlide - 8 - rows * 10, 36);
                g.drawImage(digitImages[totalScore - totalScore / 10 * 10], 214, 320 + panelSlide - 8 - rows * 10, 36);
            }

            // The panel slides 5 pixels per frame. Nothing below runs until it is in place and 50
            // more frames have passed.
            if (panelSlide > 0) {
                panelSlide -= 5;
                return;
            }

            if (scoreboardTicks < 50) {
                ++scoreboardTicks;
                return;
            }

            // Unlocking here lets a game type 0 round continue. The next shot becomes possible
            // after the 50-frame wait in paint.
            triggerLocked = false;
            if (ShootGameMIDlet.menu.gameTypeIndex == 0) {
                // A game type 0 round ends only after 10 recorded shots. Before that the
                // scoreboard just closes. The round total is stored and the shot list emptied
                // before leaving.
                if (scores.size() == 10) {
                    if (ShootGameMIDlet.menu.tournamentFlag == 0) {
                        ShootGameMIDlet.menu.transitionActive = true;
                        String result = String.valueOf(totalScore);
                        System.out.println("tmp1=" + result);
                        scoreHistory.addElement(result);
                        scores.removeAllElements();
                        leaveRequested = true;
                        resetToMenu();
                        finished = true;
                    }

                    // Tournament mode 1 stores the total and leaves after every round up to 7.
                    // Only round 7 marks the game finished. Neither round nor totalScore is
                    // changed here.
                    if (ShootGameMIDlet.menu.tournamentFlag == 1 && round <= 7) {
                        ShootGameMIDlet.menu.transitionActive = true;
                        String result = String.valueOf(totalScore);
                        System.out.println("tmp1=" + result);
                        scoreHistory.addElement(result);
                        scores.removeAllElements();
                        leaveRequested = true;
                        resetToMenu();
                        if (round == 7) {
                            finished = true;
                        }
                    }
                }
            } else {
                // Scrolling modes end the round on every scoreboard, since it shows only after the
                // last target has passed. Outside tournaments the per-target scores are reset to
                // "0".
                if (ShootGameMIDlet.menu.tournamentFlag == 0) {
                    ShootGameMIDlet.menu.transitionActive = true;
                    String result = String.valueOf(totalScore);
                    System.out.println("tmp1=" + result);
                    scoreHistory.addElement(result);
                    shotScores = new String[20];

                    for (int index = 0; index < shotScores.length; ++index) {
                        shotScores[index] = "0";
                    }

                    leaveRequested = true;
                    resetToMenu();
                    finished = true;
                }

                if (ShootGameMIDlet.menu.tournamentFlag == 1 && round <= 7) {
                    ShootGameMIDlet.menu.transitionActive = true;
                    String result = String.valueOf(totalScore);
                    System.out.println("tmp1=" + result);
                    scoreHistory.addElement(result);
                    leaveRequested = true;
                    resetToMenu();
                    if (round == 7) {
                        finished = true;
                    }
                }
            }

            // Resets the panel state so the next scoreboard slides in from the start.
            panelSlide = 56;
            scoreboardTicks = 0;
            showScoreboard = false;
        }
    }

    /**
     * Acts only when leaveRequested is set, which each caller does just before. It releases this
     * canvas's images, reloads the menu's images and shows menu screen state 14.
     */
    private void resetToMenu() {
        if (this.leaveRequested) {
            this.releaseAssets();
            ShootGameMIDlet.menu.loadImages();
            ShootGameMIDlet.activeScreen = 1;
            ShootGameMIDlet.menu.screenState = 14;
            ShootGameMIDlet.display.setCurrent(ShootGameMIDlet.menu);
            this.leaveRequested = false;
        }
    }

    public final void loadCommonAssets() {
        // The gun sound is loaded only when sound is on. If the resource is missing or creation
        // fails, gunPlayer stays null and playGunSound does nothing.
        if (ShootGameMIDlet.menu.soundOn) {
            soundStream = getClass().getResourceAsStream("/gun_shot.mid");
            if (soundStream != null) {
                try {
                    gunPlayer = Manager.createPlayer(soundStream, "audio/midi");
                    gunPlayer.prefetch();
                    gunPlayer.realize();
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (MediaException e) {
                    e.printStackTrace();
                }
            }
        }

        // Image index matches digit value, which drawScoreboard relies on when it indexes by a
        // parsed digit.
        for (int index = 0; index < digitImages.length; ++index) {
            digitImages[index] = ImageLoader.load("/panel/" + index + ".png");
        }

        dotImage = ImageLoader.load("/panel/dot.png");
        zoomBorderImage = ImageLoader.load("/zoom/border.png");
    }

    /**
     * Leaves the zoom and firing-pose images unset. paint draws those only for game type 0.
     */
    public final void loadRapidAssets() {
        System.out.println("rapid");
        targetImage = ImageLoader.load("/L2/target.png");
        scorePanelImage = ImageLoader.load("/L2/sbg_L2_qualify.png");
        backgroundImage = ImageLoader.load("/L2/bg.png");
        // Must follow the background load, because the dimmed copy is derived from it.
        dimmedBackgroundImage = GameAssets.imageEffects.apply(backgroundImage);
        cursorImage = ImageLoader.load("/L2/cursor.png");
        roundBannerImage = ImageLoader.load("/L2/roundbg_rapid.png");
        shooterImage = ImageLoader.load("/L2/man.png");
        shooterZoomImage = ImageLoader.load("/L2/man_zoom.png");
        handImage = ImageLoader.load("/L2/hand1.png");
        handFiringImage = ImageLoader.load("/L2/hand2.png");
        finalPanelImage = ImageLoader.load("/L2/sbg_L2_Final.png");
    }

    /**
     * Leaves the hand images and the final panel unset. paint and drawScoreboard draw those only
     * for non-zero game types.
     */
    public final void loadAirRifleAssets() {
        System.out.println("airrifle");
        targetImage = ImageLoader.load("/map.png");
        scorePanelImage = ImageLoader.load("/panel/sbg.png");
        backgroundImage = ImageLoader.load("/bg.png");
        dimmedBackgroundImage = GameAssets.imageEffects.apply(backgroundImage);
        cursorImage = ImageLoader.load("/cursor.png");
        roundBannerImage = ImageLoader.load("/roundbg.png");
        shooterImage = ImageLoader.load("/man1.png");
        shooterZoomImage = ImageLoader.load("/zoom/man1.png");
        shooterFiringZoomImage = ImageLoader.load("/zoom/man2.png");
        shooterFiringImage = ImageLoader.load("/man2.png");
        zoomSpotImage = ImageLoader.load("/zoom/spot.png");
        zoomTargetImage = ImageLoader.load("/zoom/map.png");
    }

    /**
     * Drops all image references and closes the gun sound and its stream. A loader must run again
     * before the next paint draws.
     */
    private void releaseAssets() {
        backgroundImage = null;
        dimmedBackgroundImage = null;
        targetImage = null;
        cursorImage = null;

        for (int index = 0; index < digitImages.length; ++index) {
            digitImages[index] = null;
        }

        dotImage = null;
        scorePanelImage = null;
        zoomBorderImage = null;
        shooterZoomImage = null;
        shooterImage = null;
        // The player is closed before its reference is dropped, and the source stream is closed
        // after that.
        if (gunPlayer != null) {
            gunPlayer.close();
        }
        gunPlayer = null;
        roundBannerImage = null;
        if (shooterFiringZoomImage != null) {
            shooterFiringZoomImage = null;
        }

        if (shooterFiringImage != null) {
            shooterFiringImage = null;
        }

        if (zoomSpotImage != null) {
            zoomSpotImage = null;
        }

        if (zoomTargetImage != null) {
            zoomTargetImage = null;
        }

        if (handImage != null) {
            handImage = null;
        }

        if (handFiringImage != null) {
            handFiringImage = null;
        }

        if (finalPanelImage != null) {
            finalPanelImage = null;
        }

        try {
            if (soundStream != null) {
                soundStream.close();
                soundStream = null;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        System.gc();
    }

    protected final void keyPressed(int keyCode) {
        // Each raw negative key code shares a case with a keypad key. Pound toggles pause, star
        // leaves for the menu unless paused, 5 fires, and 2/4/6/8 set the cursor velocity.
        switch (keyCode) {
            case -7:
            case KEY_POUND:
                paused = !paused;
                return;
            case -6:
            case KEY_STAR:
                if (!paused) {
                    exitRequested = true;
                    return;
                }
                break;
            case -5:
            case KEY_NUM5:
                // A shot is accepted only while aiming, with the trigger unlocked and the game not
                // paused. Locking the trigger stops a repeat press from scoring twice.
                if (aiming && !triggerLocked && !paused) {
                    // Game type 1 allows at most one shot per target (10 or 20 by the same rule as
                    // paint). Other types rely on paint recording at most 10 scores.
                    if (ShootGameMIDlet.menu.gameTypeIndex == 1) {
                        int maxShots;
                        if (ShootGameMIDlet.menu.tournamentFlag != 0 && (ShootGameMIDlet.menu.tournamentFlag != 1 || round != 7)) {
                            maxShots = 10;
                        } else {
                            maxShots = 20;
                        }

                        if (shotsFired < maxShots) {
                            triggerLocked = true;
                            shotPending = true;
                            ++shotsFired;
                            System.out.println("count=" + shotsFired);
                            return;
                        }
                        break;
                    }
                    triggerLocked = true;
                    shotPending = true;
                }
                break;
            case -4:
            case KEY_NUM6:
                // The velocity is set only if the cursor is still inside the movement range. It
                // stays in force until keyReleased clears it.
                if (aiming && cursorX < 30) {
                    cursorDx = 2;
                    return;
                }
                break;
            case -3:
            case KEY_NUM4:
                if (aiming && cursorX > -30) {
                    cursorDx = -2;
                    return;
                }
                break;
            case -2:
            case KEY_NUM8:
                if (aiming && cursorY < 40) {
                    cursorDy = 2;
                    return;
                }
                break;
            case -1:
            case KEY_NUM2:
                if (aiming && cursorY > -40) {
                    cursorDy = -2;
                    return;
                }
                break;
            default:
                break;
        }
    }

    protected final void keyReleased(int keyCode) {
        // Releasing either key of an axis stops that whole axis. For example, holding 6, pressing
        // 4 and then releasing 6 stops horizontal movement.
        switch (keyCode) {
            case -4:
            case KEY_NUM6:
                cursorDx = 0;
                break;
            case -3:
            case KEY_NUM4:
                cursorDx = 0;
                break;
            case -2:
            case KEY_NUM8:
                cursorDy = 0;
                break;
            case -1:
            case KEY_NUM2:
                cursorDy = 0;
                break;
            default:
                break;
        }
    }

    /**
     * Clears the per-round target and hit state with fresh arrays. Round, totals, flags and images
     * are left as they are.
     */
    public final void clearShots() {
        targetInSight = false;
        shotsFired = 0;
        scrollOffset = 0;
        targetIndex = 0;
        hitX = new int[20];
        hitY = new int[20];
        markerOffsets = new int[20];
        shotScores = new String[20];

        for (int index = 0; index < shotScores.length; ++index) {
            shotScores[index] = "0";
        }
    }

    /**
     * Returns every game field to its start value and empties the round history and the menu's
     * player labels. Loaded images and the player name are not touched.
     */
    public final void resetGame() {
        targetInSight = false;
        shotsFired = 0;
        scrollOffset = 0;
        targetIndex = 0;
        hitX = new int[20];
        hitY = new int[20];
        markerOffsets = new int[20];
        shotScores = new String[20];

        for (int index = 0; index < shotScores.length; ++index) {
            shotScores[index] = "0";
        }

        bannerOffset = 50;
        round = 1;
        frameCounter = 0;
        paused = false;
        exitRequested = false;
        triggerLocked = false;
        aiming = false;
        zoomActive = false;
        shotPending = false;
        showScoreboard = false;
        waitTicks = 0;
        scores = new Vector(10);
        finished = false;
        zoomTicks = 0;
        zoomScale = 224;
        scoreboardTicks = 0;
        panelSlide = 56;
        totalScore = 0;
        cursorX = 0;
        cursorY = 0;
        cursorDx = 0;
        cursorDy = 0;
        driftX = 0;
        driftY = 0;
        zoomOffsetX = 0;
        zoomOffsetY = 0;
        shotX = 0;
        shotY = 0;
        if (scoreHistory.size() != 0) {
            scoreHistory.removeAllElements();
        }

        if (ShootGameMIDlet.menu.playerLabels.size() != 0) {
            ShootGameMIDlet.menu.playerLabels.removeAllElements();
        }
    }

    /**
     * Does nothing when sound is off or the player failed to load. A start failure is only
     * printed.
     */
    private void playGunSound() {
        if (this.gunPlayer != null) {
            try {
                this.gunPlayer.start();
            } catch (MediaException e) {
                e.printStackTrace();
            }
        }
    }
}

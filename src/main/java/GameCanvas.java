/*
 * Runs a clothing-memory game on a MIDP canvas: a game thread ticks about every 100 ms, turns key
 * flags into state changes, and repaints, while paint draws the screen for the current stateByte
 * and also advances per-frame counters such as timers, the bar and the win delay. The key
 * callbacks only set or clear the shared flags, and the run loop consumes them by resetting them
 * to zero. The rank flag and an unlock level are kept in single-record RecordStores. The start and
 * splash screens move on to the menu once the unlock level reaches 4, which a background thread
 * raises by asking the PayChecker.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

//主画面

public final class GameCanvas extends Canvas implements Runnable {
	public mncyMIDlet midlet;
	public ClipRect clipRect;
	/**
	 * Screen selector shared by the game thread, paint and the unlock thread: -1 start, -2 unlock
	 * prompt, 0 menu, 1 play, 2 help, 3 difficulty, 4 rank table, 5 title, 7 scrolling logos, 8
	 * logo with slogan. The constructor overwrites this initial 5 with -1.
	 */
	private byte stateByte = 5; // state
	
	/**
	 * Read from the "rank" store. The title screen (state 5) moves to the menu only while this is
	 * true.
	 */
	public boolean rankFlag = false;
	/**
	 * Frame counter shared by several screens; in play it runs the preview, and once the preview
	 * ends it is pinned at 150 to mean "guessing".
	 */
	private int timer;
	private int animOffset;
	private int blinkTimer;
	private int scrollX;
	private int winTimer = 0;
	private int difficulty = 0;
	private int score;
	private int roundScore;
	private boolean levelWon;
	private int totalScore;
	private ScoreTable scoreTable = new ScoreTable();
	/**
	 * Bar depletion: the fill width is 61 minus this value, so above 61 the bar is empty and the
	 * round is lost.
	 */
	private int barProgress = 0;
	/**
	 * Number of ticks of tickAccum between bar steps; a smaller value drains the bar faster.
	 */
	private int barStep = 7;
	private int idleTicks = 0;
	private int tickAccum = 0;
	/**
	 * False while the in-game quit prompt is open; the game thread stays in its inner loop until
	 * this is true again.
	 */
	private boolean ready = true;
	public int tickCount = 0;
	/**
	 * Length in frames of each preview half, so the whole preview lasts twice this. It also enters
	 * the score formula.
	 */
	private int phaseLength = 45;
	/**
	 * Cursor movement and choices are accepted only while this is true; resetLevel clears it and
	 * the end of the preview sets it.
	 */
	private boolean playing = true;
	private Thread gameThread;
	private int verticalInput = 0;
	private int horizontalInput = 0;
	private int selectPressed = 0;
	private int confirmPressed = 0;
	/**
	 * Together with framesThisSecond, counts frames per wall-clock second; the count is reset each
	 * second and is not drawn anywhere.
	 */
	private long lastSecondMillis;
	private int framesThisSecond;
	private int menuIndex;
	private int helpScroll;
	private int earIndex;
	/**
	 * The value 10 means "not chosen yet". It can never equal a real index (0 to 3), so it blocks
	 * the win check and the drawing of that part.
	 */
	private int targetEar = 10;
	private int handIndex;
	private int targetHand = 10;
	private int dressIndex;
	private int targetDress = 10;
	private int shirtIndex;
	private int targetShirt = 10;
	private int shoeIndex;
	private int targetShoe = 10;
	/**
	 * Slot 0 to 15 on the wardrobe grid: 0-3 ears, 4-6 shirts, 7-10 hands, 11-13 dresses, 14-15
	 * shoes, matching the cursor positions drawn in drawGame.
	 */
	private int cursorPos = 0;
	private Image[] earImages = new Image[4];
	private Image[] handImages = new Image[4];
	private Image[] dressImages = new Image[3];
	private Image[] shirtImages = new Image[3];
	private Image[] shoeImages = new Image[2];
	private Image cursorImage;
	private Image backImage;
	private Image bgImage;
	private Image menuImage;
	private Image boxImage;
	private Image monternetLogo;
	private Image sloganImage;
	private Image loseImage;
	private Image ctLogo;
	private Image rankImage;
	
	/**
	 * Play (state 1) and the logo screen (state 8) draw only when this is 100, which the
	 * constructor sets after starting the thread.
	 */
	private int fadeLevel = 0;
	private PayChecker loader;
	
	/**
	 * Count of successful PayChecker verifications, stored as one byte in "smk". 4 or more ends
	 * trial mode.
	 */
	public int unlockLevel = 0;
	public boolean trialMode = true;
	public Image feeImage;
	/**
	 * Evaluated once at construction, so it holds the width that getWidth reported then.
	 */
	public final int screenWidth = getWidth();
	public int lastKey = 0;

	/**
	 * Loads the unlock level before creating the PayChecker and images, then starts the game
	 * thread. The thread therefore first sees stateByte -1, the start screen. If any image fails
	 * to load, the IOException skips every later image in the list and the rank flag load.
	 */
	public GameCanvas(mncyMIDlet mid) {
		midlet = mid;
		setFullScreenMode(true);
		this.stateByte = -1;
		loadUnlockLevel();
		loader = new PayChecker(mid, "/pic/h.png");
		try {
			rankImage = Image.createImage("/pic/phb.png");
			ctLogo = Image.createImage("/pic/ctlogo.png");
			Image.createImage("/pic/icon.png");
			loseImage = Image.createImage("/pic/lose.png");
			boxImage = Image.createImage("/pic/bbox.png");
			monternetLogo = Image.createImage("/pic/monternet.png");
			sloganImage = Image.createImage("/pic/slogan.png");
			earImages[0] = Image.createImage("/pic/ear1.png");
			earImages[1] = Image.createImage("/pic/ear2.png");
			earImages[2] = Image.createImage("/pic/ear3.png");
			earImages[3] = Image.createImage("/pic/ear4.png");
			handImages[0] = Image.createImage("/pic/hand1.png");
			handImages[1] = Image.createImage("/pic/hand2.png");
			handImages[2] = Image.createImage("/pic/hand3.png");
			handImages[3] = Image.createImage("/pic/hand4.png");
			dressImages[0] = Image.createImage("/pic/dress1.png");
			dressImages[1] = Image.createImage("/pic/dress2.png");
			dressImages[2] = Image.createImage("/pic/dress3.png");
			shirtImages[0] = Image.createImage("/pic/shirt1.png");
			shirtImages[1] = Image.createImage("/pic/shirt2.png");
			shirtImages[2] = Image.createImage("/pic/shirt3.png");
			shoeImages[0] = Image.createImage("/pic/shoe1.png");
			shoeImages[1] = Image.createImage("/pic/shoe2.png");
			bgImage = Image.createImage("/pic/fback.png");
			cursorImage = Image.createImage("/pic/handl.png");
			backImage = Image.createImage("/pic/back.png");
			menuImage = Image.createImage("/pic/menu.png");
			loadRankFlag();
		} catch (IOException e) {
			System.err.println("Failed loading image!");
		}
		// Picks the first outfit before the thread starts, so the first game has targets ready.
		resetLevel();
		gameThread = new Thread(this);
		gameThread.start();
		fadeLevel = 100;
	}

	/**
	 * Clearing gameThread makes the run loop's thread check fail, so the loop ends after the
	 * iteration that called this.
	 */
	private void shutdown() {
		scoreTable = null;
		earImages = null;
		handImages = null;
		dressImages = null;
		shirtImages = null;
		shoeImages = null;
		cursorImage = null;
		backImage = null;
		boxImage = null;
		monternetLogo = null;
		sloganImage = null;
		loseImage = null;
		gameThread = null;
		midlet.exitGame();
		System.gc();
	}

	/**
	 * The store holds one boolean written by saveRankFlag. A missing store or a read error leaves
	 * rankFlag unchanged.
	 */
	private void loadRankFlag() {
		byte[] data;
		if ((data = readRecord("rank")) != null) {
			try {
				ByteArrayInputStream bais = new ByteArrayInputStream(data);
				DataInputStream dis = new DataInputStream(bais);
				rankFlag = dis.readBoolean();
				bais.close();
				dis.close();
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Written when the title screen is left, so a true flag is kept for the next launch.
	 */
	private void saveRankFlag() {
		try {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			DataOutputStream dos = new DataOutputStream(baos);
			dos.writeBoolean(rankFlag);
			writeRecord(baos.toByteArray(), "rank");
			dos.close();
			baos.close();
		} catch (Exception e) {
		}
	}

	/**
	 * Opening with create=true makes an empty store on first use, and the result is null then. Any
	 * exception also gives null.
	 */
	private static byte[] readRecord(String storeName) {
		byte record[] = null;
		try {
			RecordStore store = RecordStore.openRecordStore(storeName, true);
			if (store.getNumRecords() != 0) {
				record = store.getRecord(1);
			}
			store.closeRecordStore();
		} catch (Exception e) {
		}
		return record;
	}

	// replaces the store's contents with a single record
	private static void writeRecord(byte bytes[], String storeName) {
		if (bytes == null) {
			return;
		}
		try {
			// Deleting first leaves an empty store, so the add below creates record 1, the ID that
			// readRecord reads. The setRecord branch covers the case where the delete failed.
			RecordStore.deleteRecordStore(storeName);
		} catch (Exception e) {
		}
		try {
			RecordStore store = RecordStore.openRecordStore(storeName, true);
			if (store.getNumRecords() == 0) {
				store.addRecord(bytes, 0, bytes.length);
			} else {
				store.setRecord(1, bytes, 0, bytes.length);
			}
			store.closeRecordStore();
		} catch (Exception e) {
		}
	}

	/**
	 * Only sets flags; the game thread reads and clears them. The direction flags are set, not
	 * added, so pressing twice before a tick moves only one step.
	 */
	public final void keyPressed(int keyId) {
		lastKey = keyId; // for reading from non input thread
		switch (keyId) {
		case -11:
		case -7:
		case '0':
			selectPressed = 1;
			break;
		case -6:
		case -5:
		case '5':
			confirmPressed = 1;
			break;
		case -4:
		case '6':
			horizontalInput = 1;
			break;
		case -3:
		case '4':
			horizontalInput = -1;
			break;
		case -2:
		case '8':
			verticalInput = 1;
			break;
		case -1:
		case '2':
			verticalInput = -1;
			break;
		}
	}

	/**
	 * Calling keyPressed twice has the same effect as once, because it only sets flags; a held key
	 * re-arms the flag on each repeat.
	 */
	public final void keyRepeated(int keyId) {
		lastKey = keyId;
		keyPressed(keyId);
		keyPressed(keyId);
	}

	/**
	 * Draws the text at all eight one-pixel neighbours in strokeColor, then in color on top, which
	 * gives a one-pixel outline.
	 */
	private static void drawStrokedString(Graphics g, String str, int x, int y,
			int anchor, int color, int strokeColor) {
		g.setColor(strokeColor);
		g.drawString(str, x + 1, y, anchor);
		g.drawString(str, x - 1, y, anchor);
		g.drawString(str, x, y + 1, anchor);
		g.drawString(str, x, y - 1, anchor);
		g.drawString(str, x + 1, y + 1, anchor);
		g.drawString(str, x - 1, y - 1, anchor);
		g.drawString(str, x - 1, y + 1, anchor);
		g.drawString(str, x + 1, y - 1, anchor);
		g.setColor(color);
		g.drawString(str, x, y, anchor);
	}

	/**
	 * Clears the flag for the released key. A press released before the game thread's next tick is
	 * lost, because the flag is zero by the time the loop checks.
	 */
	public final void keyReleased(int keyId) {
		lastKey = keyId;
		switch (keyId) {
		case -11:
		case -7:
		case '0':
			selectPressed = 0;
			break;
		case -6:
		case -5:
		case '5':
			confirmPressed = 0;
			break;
		case -4:
		case '6':
			horizontalInput = 0;
			break;
		case -3:
		case '4':
			horizontalInput = 0;
			break;
		case -2:
		case '8':
			verticalInput = 0;
			break;
		case -1:
		case '2':
			verticalInput = 0;
			break;
		}
	}

	/**
	 * Each iteration handles input for the current state, calls repaint, then waits out the rest
	 * of a 100 ms frame. For example, a tick whose work took 30 ms waits 70 ms. A tick of 100 ms
	 * or more only yields.
	 */
	public final void run() {
		try {
			for (Thread currentThread = Thread.currentThread(); currentThread == gameThread;) {
				long millis = System.currentTimeMillis();
				tickCount++;
				// Wrapping back to 100000, not 0, keeps the counter far above 15, so the splash
				// checks for "fewer than 15" or "exactly 15" cannot fire again.
				if(tickCount >= 999999999) {
					tickCount = 100000;
				}
				framesThisSecond++;
				if (stateByte >= 0) {
					if (stateByte == 1) {
						// The quit prompt opens only after timer passes 30 frames into a round.
						if (selectPressed != 0 && timer > 30 ) {
							ready = false;
							selectPressed = 0;
						}
						// The game thread spins here, repainting, until confirm records the score
						// and returns to the menu, or select resumes. Normal ticking and frame
						// pacing stop meanwhile.
						while (!ready) {
							if (confirmPressed != 0) {
								scoreTable.add(score);
								scoreTable.refresh();
								score = 0;
								roundScore = 0;
								stateByte = 0;
								resetLevel();
								confirmPressed = 0;
								ready = true;
								stateByte = 0;
							} else if (selectPressed != 0) {
								ready = true;
								selectPressed = 0;
							}
							repaint();
						}
						// Wrapping runs before this tick's movement is added, so cursorPos can be
						// -1 or 16 for one frame. No cursor case matches then, and the next tick
						// wraps it to 15 or 0.
						if (cursorPos < 0)
							cursorPos = 15;
						if (cursorPos > 15)
							cursorPos = 0;
						// Left, right, up and down all step along the same 0..15 slot list;
						// up/down is not a grid move.
						if (playing) {
							if (horizontalInput != 0) {
								cursorPos += horizontalInput;
								horizontalInput = 0;
							}
							if (verticalInput != 0) {
								cursorPos += verticalInput;
								verticalInput = 0;
							}
						}

						// Confirm copies the slot into the matching part's target, offset to that
						// part's own index. For example, slot 9 sets targetHand to 2.
						if (confirmPressed != 0 && playing) {
							if (cursorPos >= 0 && cursorPos <= 3)
								targetEar = cursorPos;
							if (cursorPos >= 4 && cursorPos <= 6)
								targetShirt = cursorPos - 4;
							if (cursorPos >= 7 && cursorPos <= 10) //手
								targetHand = cursorPos - 7;
							if (cursorPos >= 11 && cursorPos <= 13)
								targetDress = cursorPos - 11;
							if (cursorPos >= 14 && cursorPos <= 15)
								targetShoe = cursorPos - 14;
							confirmPressed = 0;
						}
					}
					if (stateByte == 4 && selectPressed != 0) {
						stateByte = 0;
						selectPressed = 0;
					}

					if (stateByte == 0) {
						if (verticalInput != 0) {
							menuIndex += verticalInput;
							verticalInput = 0;
						}
						if (menuIndex > 4)
							menuIndex = 0;
						if (menuIndex < 0)
							menuIndex = 4;
						if (selectPressed != 0 && stateByte != 0) {
							stateByte = 0;
							selectPressed = 0;
						}
						// Starting a new game sets the pace from difficulty: 0 gives phaseLength
						// 45 and barStep 7, 1 gives 31 and 5.
						if (menuIndex == 0 && confirmPressed != 0 &&
								stateByte == 0) {
							stateByte = 1;
							confirmPressed = 0;
							timer = 0;
							phaseLength = 45 - difficulty * 14;
							barStep = 7 - difficulty * 2;
							cursorPos = 0;
						}
						// Enters play without resetLevel or new pace values, so the current round
						// and its pace carry over.
						if (menuIndex == 1 && confirmPressed != 0 &&
								stateByte == 0) {
							confirmPressed = 0;
							stateByte = 1;
						}
						if (menuIndex == 2 && confirmPressed != 0 && stateByte == 0) {
							confirmPressed = 0;
							stateByte = 3;
						}
						if (menuIndex == 3 && confirmPressed != 0 && stateByte == 0) {
							stateByte = 2;
							confirmPressed = 0;
						}
						if (menuIndex == 4 && confirmPressed != 0 && stateByte == 0) {
							shutdown();
						}
					}
					if (stateByte == 2) {
						if (selectPressed != 0) {
							selectPressed = 0;
							stateByte = 0;
							menuIndex = 3;
						}

						if (verticalInput != 0) {
							helpScroll += verticalInput;
							verticalInput = 0;
						}
						if (helpScroll >= 95)
							helpScroll = 95;
						if (helpScroll <= 0)
							helpScroll = 0;
					}
					// difficulty screen: a key press returns to the menu
					if (stateByte == 3) {
						if (selectPressed != 0 || confirmPressed != 0) {
							stateByte = 0;
							confirmPressed = 0;
							selectPressed = 0;
							menuIndex = 2;
						}
						if (verticalInput != 0) {
							difficulty += verticalInput;
							verticalInput = 0;
						}
						// Only two levels exist, so stepping past either end wraps to the other.
						if (difficulty > 1) {
							difficulty = 0;
						}
						if (difficulty < 0) {
							difficulty = 1;
						}
						// Set on every tick of this screen, but menu item 0 overwrites both when a
						// new game starts, so they apply only when play is entered through item 1.
						phaseLength = 35 - difficulty * 10;
						barStep = 20 - difficulty * 10;
					}

					if (menuIndex == 5 && confirmPressed != 0 &&
							stateByte == 0) {
						shutdown();
					}
					// Any confirm or direction key leaves the title, but only when rankFlag is
					// true; otherwise the keys stay pending.
					if (stateByte == 5) {
						if (confirmPressed != 0 || horizontalInput != 0 ||
								verticalInput != 0) {
							if (rankFlag) {
								confirmPressed = 0;
								selectPressed = 0;
								horizontalInput = 0;
								verticalInput = 0;
								stateByte = 0;
								saveRankFlag();
							}
						}
					}
					// The logo screens can be skipped by key: 8 goes to 7 and 7 goes to 5, the
					// same order their own timers follow.
					if (stateByte == 7) {
						if (confirmPressed != 0 || horizontalInput != 0 ||
								verticalInput != 0) {
							confirmPressed = 0;
							horizontalInput = 0;
							verticalInput = 0;
							stateByte = 5;
						}
					}
					if(stateByte == 8) {
						if (confirmPressed != 0 || horizontalInput != 0 ||
								verticalInput != 0) {
							confirmPressed = 0;
							horizontalInput = 0;
							verticalInput = 0;
							stateByte = 7;
						}
					}
				}

				repaint();
				long lastFrameDelta = System.currentTimeMillis() - millis;
				// lastSecondMillis starts at 0, so the first tick always resets the frame count.
				if (millis - lastSecondMillis > 1000L) {
					framesThisSecond = 0;
					lastSecondMillis = millis;
				}
				if (lastFrameDelta < 100L) {
					synchronized (this) {
						wait(100L - lastFrameDelta);
					}
				} else {
					Thread.yield();
				}
			}

		} catch (InterruptedException e) {
			return;
		}
	}

	// sets up new level
	private void resetLevel() {
		// Draws a new random outfit within each image array's size. It resets the bar, cursor and
		// targets, and clears playing so the preview runs before any input counts. tickAccum and
		// levelWon are left as they are.
		earIndex = GfxUtil.randomInt(0, 3);
		handIndex = GfxUtil.randomInt(0, 3);
		shirtIndex = GfxUtil.randomInt(0, 2);
		dressIndex = GfxUtil.randomInt(0, 2);
		shoeIndex = GfxUtil.randomInt(0, 1);
		idleTicks = 0;
		confirmPressed = 0;
		horizontalInput = 0;
		verticalInput = 0;
		barProgress = 0;
		timer = 0;
		cursorPos = 0;
		targetEar = 10;
		targetHand = 10;
		targetDress = 10;
		targetShirt = 10;
		targetShoe = 10;
		playing = false;
	}

	/**
	 * drawGame may call setClip for some screens, so the clip is reset to the full 176x220 area
	 * before the bottom 12 rows (y 208 to 220) are painted black.
	 */
	public final void paint(Graphics g) {
		drawGame(g);
		g.setClip(0,0,176,220);
		g.setColor(0);
		g.fillRect(0,0+208,176,12);
	}

	/**
	 * Besides drawing, this advances the play timer, bar, win delay, title blinking and logo
	 * animation once per paint. Their speed therefore follows the paint rate, not the 100 ms tick.
	 */
	private void drawGame(Graphics g) {
		g.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_ITALIC, Font.SIZE_SMALL));
		g.setColor(255, 255, 255);
		g.fillRect(0, 0, this.getWidth(), this.getHeight());
		// A new rectangle for each frame; only the menu and state 8 set its bounds before using
		// it.
		clipRect = new ClipRect(0, 0, 0, 0);
		if (stateByte == 1 && fadeLevel == 100) { // playing
			g.drawImage(backImage, 0, 0, 0);
			g.setColor(0, 0, 255);
			if (ready) {
				timer++;
				// Preview timeline, with phaseLength 45 as an example: frames 0-44 show the
				// memorize text and the outfit, frames 45-89 show the outfit only, and frame 90
				// jumps timer to 150 and enables input.
				if (timer < phaseLength)
					g.drawString("记忆！",
							80, 90, 0);
				if (timer < phaseLength * 2) {
					switch(earIndex) {
					case 0:
						g.drawImage(earImages[earIndex],117+1,50+1,0);
						break;
					case 1:
					case 2:
						g.drawImage(earImages[earIndex],117+1,51+1,0);
						break;
					case 3:
						g.drawImage(earImages[earIndex],123+1,27+1,0);
						break;
					default:
						break;
					}

					g.drawImage(shirtImages[shirtIndex],120+1,62+1,0);
					switch(handIndex) {
					case 0:
						g.drawImage(handImages[handIndex],125+1,74+1,0);
						break;
					case 1:
						g.drawImage(handImages[handIndex],127+1,60+1,0);
						break;
					case 2:
						g.drawImage(handImages[handIndex],143+1,102+1,0);
						break;
					case 3:
						g.drawImage(handImages[handIndex],143+1,98+1,0);
						break;
					default:
						break;
					}
					switch(dressIndex) {
					case 0:
						g.drawImage(dressImages[dressIndex],117+1,94+1,0);
						break;
					case 1:
						g.drawImage(dressImages[dressIndex],116+1,94+1,0);
						break;
					case 2:
						g.drawImage(dressImages[dressIndex],119+1,92+1,0);
						break;
					default:
						break;
					}
					if (shoeIndex == 0) {
						g.drawImage(shoeImages[0], 121+1,144+1,0);
					} else {
						g.drawImage(shoeImages[1],121+1,122+1,0);
					}
				} else {
					// 150 is above the 30-frame threshold for the quit prompt and marks that the
					// bar may start draining.
					timer = 150;
					playing = true;
				}
			}

			// Fixed screen positions for the 16 wardrobe slots, in the same order as the
			// slot-to-part mapping in run.
			switch(cursorPos) {
			case 0:
				g.drawImage(cursorImage,11+1,29+1,0);
				break;
			case 1:
				g.drawImage(cursorImage,36+1,29+1,0);
				break;
			case 2:
				g.drawImage(cursorImage,61+1,29+1,0);
				break;
			case 3:
				g.drawImage(cursorImage,87+1,29+1,0);
				break;
			case 4:
				g.drawImage(cursorImage,21+1,70+1,0);
				break;
			case 5:
				g.drawImage(cursorImage,53+1,70+1,0);
				break;
			case 6:
				g.drawImage(cursorImage,85+1,70+1,0);
				break;
			case 7:
				g.drawImage(cursorImage,16+1,94+1,0);
				break;
			case 8:
				g.drawImage(cursorImage,33+1,94+1,0);
				break;
			case 9:
				g.drawImage(cursorImage,50+1,94+1,0);
				break;
			case 10:
				g.drawImage(cursorImage,66+1,94+1,0);
				break;
			case 11:
				g.drawImage(cursorImage,19+1,129+1,0);
				break;
			case 12:
				g.drawImage(cursorImage,52+1,129+1,0);
				break;
			case 13:
				g.drawImage(cursorImage,86+1,129+1,0);
				break;
			case 14:
				g.drawImage(cursorImage,29+1,174+1,0);
				break;
			case 15:
				g.drawImage(cursorImage,75+1,174+1,0);
				break;
			}
			g.setColor(0, 0, 255);
			g.drawRect(110,5,62,8);
			// The bar drains only after the preview has ended and while the quit prompt is closed.
			if (timer >= 150 && ready) {
				idleTicks++;
				tickAccum++;
			}
			g.setColor(255, 0, 0);
			if (!ready) {
				g.setColor(255, 0, 0);
				g.drawString("是否退出？", 60, 90, 0);
			} else {
				if (timer > phaseLength && timer <= phaseLength * 2)
					g.drawString("开始", 80, 90, 0);
				g.setColor(0, 255, 0);
				// The bar turns red once more than 40 of its 61 steps are used.
				if (barProgress > 40)
					g.setColor(255, 0, 0);
				g.fillRect(111, 6, 61 - barProgress, 7);
				// With barStep 7, tickAccum must reach 8 before barProgress grows, so the bar
				// loses one pixel every 8 frames.
				if (tickAccum > barStep) {
					barProgress++;
					tickAccum = 0;
				}
				// From step 62 the loss message shows; at step 71 the score is recorded and the
				// game goes to the menu. This gives about 9 bar steps of display.
				if (barProgress > 61) {
					g.drawImage(loseImage,120,41,0);
					g.drawString("游戏结束！", 60, 65, 0);
					g.drawString("您的得分是"+score, 50, 90, 0);
					playing = false;
					// Leaves a slower pace (15/7 at difficulty 0, 10/4 at 1) that stays in effect
					// if play is re-entered through menu item 1.
					if (barProgress > 70) {
						scoreTable.add(score);
						score = 0;
						roundScore = 0;
						phaseLength = 15 - difficulty * 5;
						barStep = 7 - difficulty * 3;
						barProgress = 0;
						menuIndex = 0;
						resetLevel();
						stateByte = 0;
					}
				}
				// The round is won only when all five chosen targets equal the hidden outfit. A 10
				// (unchosen) never matches.
				if (earIndex == targetEar &&  shirtIndex == targetShirt &&
						dressIndex == targetDress && handIndex == targetHand &&
						shoeIndex == targetShoe) {
					// A shorter preview and a fuller bar score more. For example, phaseLength 45
					// and barProgress 10 give 10*2*52 + 45 + 52 = 1137.
					roundScore = ((55 - phaseLength) * 2 * (62 - barProgress)) +
							phaseLength + (62 - barProgress);
					totalScore = roundScore + score;
					g.drawImage(backImage, 0, 0, 0);
					g.setColor(0, 255, 0);
					g.drawString("恭喜过关！", 60, 65, 0);
					g.drawString(
							"您的得分是：" + totalScore,
									40, 90, 0);
					levelWon = true;
				}
			}
			if (playing) {
				// Draws each chosen part on the figure at the same offsets the preview uses for
				// that index.
				if(targetEar < 10){
					switch(targetEar) {
					case 0:
						g.drawImage(earImages[targetEar],117+1,50+1,0);
						break;
					case 1:
					case 2:
						g.drawImage(earImages[targetEar],117+1,51+1,0);
						break;
					case 3:
						g.drawImage(earImages[targetEar],123+1,27+1,0);
						break;
					default:
						break;
					}
				}
				if (targetShirt < 10)
					g.drawImage(shirtImages[targetShirt],120+1,62+1,0);
				if (targetHand < 10){
					switch(targetHand) {
					case 0:
						g.drawImage(handImages[targetHand],125+1,74+1,0);
						break;
					case 1:
						g.drawImage(handImages[targetHand],127+1,60+1,0);
						break;
					case 2:
						g.drawImage(handImages[targetHand],143+1,102+1,0);
						break;
					case 3:
						g.drawImage(handImages[targetHand],143+1,98+1,0);
						break;
					default:
						break;
					}
				}
				if (targetDress < 10){
					switch(targetDress) {
					case 0:
						g.drawImage(dressImages[targetDress],117+1,94+1,0);
						break;
					case 1:
						g.drawImage(dressImages[targetDress],116+1,94+1,0);
						break;
					case 2:
						g.drawImage(dressImages[targetDress],119+1,92+1,0);
						break;
					default:
						break;
					}
				}
				if (targetShoe < 10){
					if(targetShoe == 0){
						g.drawImage(shoeImages[0],121+1,144+1,0);
					}else
						g.drawImage(shoeImages[1],121+1,122+1,0);
				}
			}
			// Setting tickAccum to -10 each frame keeps the bar frozen during the roughly 50-frame
			// win display.
			if (levelWon == true) {
				winTimer++;
				tickAccum = -10;
				// Each win shortens the next preview and bar step by one; phaseLength does not go
				// below 3. The round score is banked into score before the new outfit is drawn.
				if (winTimer > 50) {
					winTimer = 0;
					phaseLength--;
					barStep --;
					if (phaseLength < 3)
						phaseLength = 3;
					score = roundScore + score;
					levelWon = false;
					playing = false;
					resetLevel();
				}
			}
		}

		if (stateByte == 0) { // menu
			g.drawImage(bgImage, 0, 0, 0);
			g.drawImage(menuImage, this.getWidth() >> 1,
					this.getHeight() >> 1, Graphics.VCENTER | Graphics.HCENTER);
			// Menu image rows are five equal bands. The background under the selected row is
			// redrawn, then that row's band is drawn again. >> binds looser than -, so the x is
			// (screen width - image width) / 2.
			clipRect.setBounds(this.getWidth() - menuImage.getWidth() >> 1,
					(this.getHeight() - menuImage.getHeight() >> 1) +
					menuIndex * menuImage.getHeight() / 5, menuImage.getWidth(),
							menuImage.getHeight() / 5);
			GfxUtil.drawClipped(g, bgImage, clipRect,
					this.getWidth() - menuImage.getWidth() >> 1,
					(this.getHeight() - menuImage.getHeight() >> 1) +
					menuIndex * menuImage.getHeight() / 5);
			clipRect.setBounds(0, menuIndex * menuImage.getHeight()/5,
					menuImage.getWidth(), menuImage.getHeight()/5);
			// The band is given in the menu image's own coordinates and drawn at an x that is 5
			// pixels left of the centred image, which marks the selection.
			GfxUtil.drawClipped(g, menuImage, clipRect,
					this.getWidth() - menuImage.getWidth() - 10 >> 1,
					(this.getHeight() - menuImage.getHeight() >> 1) +
					menuIndex * menuImage.getHeight() / 5);
			if(feeImage != null)
			g.drawImage(feeImage, 0, 208 - feeImage.getHeight(), Graphics.TOP | Graphics.LEFT);
		}
		if (stateByte == 2) { // help
			g.setClip(0, 0, this.getWidth(), this.getHeight());
			g.setColor(255,255,255);
			g.fillRect(0, 0, this.getWidth(), this.getHeight());
			g.setColor(0,0,0);
			g.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL));
			// Lines are 20 px apart and each scroll step moves them 4 px, so the 95-step cap
			// shifts text up to 380 px and brings the last line (y 445) to 65.
			g.drawString("靓女穿衣",
				88, 0 - (helpScroll*4),
				Graphics.TOP | Graphics.HCENTER);
			g.drawString("[游戏简介]",
				88, 20 - (helpScroll*4),
				Graphics.TOP | Graphics.HCENTER);
			g.drawString("漂亮的芭比有很多色彩",
				88, 45 - (helpScroll*4),
				Graphics.TOP | Graphics.HCENTER);
			g.drawString("缤纷的衣服，她经常参加",
				88, 65 - (helpScroll*4),
				Graphics.TOP | Graphics.HCENTER);
			g.drawString("各种各样的时装派对神",
				88, 85 - (helpScroll*4),
				Graphics.TOP | Graphics.HCENTER);
			g.drawString("奇的是她有个魔镜会在",
				88, 105 - (helpScroll*4),
				Graphics.TOP | Graphics.HCENTER);
			g.drawString("她出门前显现出当晚最",
				88, 125 - (helpScroll*4),
				Graphics.TOP | Graphics.HCENTER);
			g.drawString("靓的装扮，但那时间很短",
				88, 145 - (helpScroll*4),
				Graphics.TOP | Graphics.HCENTER);
			g.drawString("，需要你的高超的记忆力",
				88, 165 - (helpScroll*4),
				Graphics.TOP | Graphics.HCENTER);
			g.drawString("去一件一件帮她把衣服",
				88, 185 - (helpScroll*4),
				Graphics.TOP | Graphics.HCENTER);
			g.drawString("搭配好才能成为派对上",
				88, 205 - (helpScroll*4),
				Graphics.TOP | Graphics.HCENTER);
			g.drawString("最棒的亮点哦～",
					88, 225 - (helpScroll*4),
					Graphics.TOP | Graphics.HCENTER);
			g.drawString("[游戏控制]",
				88, 245 - (helpScroll*4),
				Graphics.TOP | Graphics.HCENTER);
			g.drawString("游戏键/2(方向键/上)",
					88, 265 - (helpScroll*4), Graphics.TOP | Graphics.HCENTER);
			g.drawString(":上移,游戏键/8(方向键",
					88, 285 - (helpScroll*4), Graphics.TOP | Graphics.HCENTER);
			g.drawString("/下):下移,游戏键/4(方",
					88, 305 - (helpScroll*4), Graphics.TOP | Graphics.HCENTER);
			g.drawString("向键/左):左移,游戏键/6",
					88, 325 - (helpScroll*4), Graphics.TOP | Graphics.HCENTER);
			g.drawString("(方向键/右):右移,游戏键",
					88, 345 - (helpScroll*4), Graphics.TOP | Graphics.HCENTER);
			g.drawString("/5:确认,右软键:菜单项",
					88, 365 - (helpScroll*4), Graphics.TOP | Graphics.HCENTER);
			g.drawString("确认/暂停/继续,左软键:返",
					88, 385 - (helpScroll*4), Graphics.TOP | Graphics.HCENTER);
			g.drawString("回主菜单(需左软键确认,",
					88, 405 - (helpScroll*4), Graphics.TOP | Graphics.HCENTER);
			g.drawString("右软键取消)退出/取消",
					88, 425 - (helpScroll*4), Graphics.TOP | Graphics.HCENTER);
			g.drawString("此游戏资费6元", 88, 445 - (helpScroll*4),
							Graphics.TOP | Graphics.HCENTER);
		}
		if (stateByte == 3) { // difficulty
			g.drawImage(bgImage, 0, 0, 0);
			g.setColor(0, 13, 45);
			g.drawString("难度选择", 60, 20, 0);
			g.drawString("普通", 70, 0+70, 0);
			g.drawString("困难", 70, 0+95, 0);
			g.drawRect(68, 0+67 + difficulty*25, 33, 20);
		}
		if (stateByte == 4) {
			g.drawImage(bgImage, 0, 0, 0);
			g.drawImage(rankImage, this.getWidth() - rankImage.getWidth() >> 1, 15, 0);
			// Table scores start at y 123, the sixth row; rows 1-5 are the fixed strings below.
			int scores[] = scoreTable.scores;
			scoreTable.refresh();
			g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM));
			for (byte i = 0; i < scores.length; i++) {
				g.setColor(0, 0, 0);
				g.drawString(String.valueOf(scores[i]), 150,
						123 + i * 14, Graphics.TOP | Graphics.RIGHT);
			}
			for (int i = 0; i < 10; i++) {
				g.setColor(0, 0, 0);
				g.drawString(
						String.valueOf(i + 1),
						20, 53 + i * 14, 0);
			}
			g.drawString("50842", 150, 53, Graphics.TOP | Graphics.RIGHT);
			g.drawString("48671", 150, 67, Graphics.TOP | Graphics.RIGHT);
			g.drawString("45864", 150, 81, Graphics.TOP | Graphics.RIGHT);
			g.drawString("38542", 150, 95, Graphics.TOP | Graphics.RIGHT);
			g.drawString("24868", 150, 109, Graphics.TOP | Graphics.RIGHT);
		}
		// title
		if (stateByte == 5) {
			g.drawImage(bgImage, 0, 0, 0);
			// animOffset toggles between 0 and 4 on a 15-frame cycle here, but this screen does
			// not draw with it.
			animOffset = 0;
			timer++;
			blinkTimer++;
			if (timer > 7)
				animOffset = 4;
			if (timer > 14) {
				animOffset = 0;
				timer = 0;
			}
			// blinkTimer cycles 0 to 8, so the prompt is visible for 4 of every 9 frames.
			if (blinkTimer > 4) {
				drawStrokedString(g, "按任意键确定", 88, 140,
						Graphics.TOP | Graphics.HCENTER, 0xFFFFFF,
						0x000000);
				drawStrokedString(g, "让你爽翻天！", 98, 160,
						Graphics.TOP | Graphics.HCENTER, 0xFFFFFF,
						0x000000);
			}
			if (blinkTimer > 8)
				blinkTimer = 0;
		}
		// After a two-frame delay the box slides in from the left at 7 px per step and the logo
		// from the right at 9 px per step. Once past the stop point, animOffset resets so
		// scrolling continues only every other frame.
		if(stateByte == 7) {
			animOffset++;
			if(animOffset > 1)
				scrollX++;
			g.drawImage(boxImage, scrollX * 7 - boxImage.getWidth(), 30, 0);
			g.drawImage(ctLogo, 176 - scrollX * 9, 90, 0);
			// blinkTimer grows on every frame past the stop point, so about 31 frames later the
			// title screen takes over.
			if(scrollX > (this.getWidth() - boxImage.getWidth() -
					20) / 7) {
				animOffset = 0;
				blinkTimer++;
			}
			if(blinkTimer > 30) {
				stateByte = 5;
				blinkTimer = 0;
			}
		}

		if (stateByte == 8 && fadeLevel == 100) {
			g.drawImage(monternetLogo, this.getWidth() >> 1,
					(this.getHeight() >> 1) - 20, Graphics.HCENTER | Graphics.VCENTER);
			timer++;
			// The slogan is revealed 4 px wider each frame. It is fully shown at timer = width/4
			// and the screen changes after width/2. For example, a 100 px slogan is complete at
			// frame 25 and hands over at frame 51.
			clipRect.setBounds(0, 0, 4 * timer, sloganImage.getHeight());
			GfxUtil.drawClipped(g, sloganImage, clipRect,
					this.getWidth() - sloganImage.getWidth() >> 1, 160 - 20);
			if (timer > sloganImage.getWidth()/2) {
				timer = sloganImage.getWidth();
				animOffset = 0;
				stateByte = 7;
			}
		}

		// The start screen returns early so nothing else is drawn over it.
		if(stateByte == -1) {
			drawStartScreen(g);
			return;
		}
		if(stateByte == -2) {
			drawSplash(g);
		}
	}

	/**
	 * The first byte of the "smk" record is the unlock level. Without a record the defaults (0,
	 * trial) stay.
	 */
	private void loadUnlockLevel() {
		byte[] data;
		if ((data = readPayRecord("smk")) != null) {
			// Level 4 or more turns trial mode off.
			unlockLevel = data[0];
			if (unlockLevel >= 4) {
				trialMode = false;
			} else {
				trialMode = true;
			}
		}
	}

	/**
	 * Stored as a single byte, matching what loadUnlockLevel reads back.
	 */
	public final void saveUnlockLevel() {
		try {
			writePayRecord(new byte[] {
					(byte) unlockLevel
			}, "smk");
		} catch (Exception e) {}
	}

	/**
	 * The unlock prompt: one key code quits the MIDlet during the first 15 ticks, and at tick 15 a
	 * background thread starts the PayChecker steps. The thread does not block painting.
	 */
	private void drawSplash(Graphics g) {
		if (lastKey == -7 && tickCount < 15) {
			midlet.notifyDestroyed();

		} else if (tickCount == 15) {
			// The thread calls verify for level unlockLevel + 1 and saves after each success, so
			// progress is kept even if a later step fails. Reaching 4 opens the menu; otherwise it
			// goes back to the start screen in trial mode.
			new Thread() {
				public final GameCanvas canvas;

				{
					canvas = GameCanvas.this;
				}

				public final void run() {
					while (canvas.unlockLevel < 4
							&& GameCanvas.getLoader(canvas).verify(canvas.unlockLevel + 1,
									true)) {
						canvas.unlockLevel++;
						canvas.saveUnlockLevel();
					}
					if (canvas.unlockLevel >= 4) {
						GameCanvas.setState(canvas, (byte) 0);
					} else {
						canvas.trialMode = true;
						GameCanvas.setState(canvas, (byte) -1);
					}
				}
			}.start();
		}
		// The prompt is drawn over a black area covering the top 208 rows, above the strip paint
		// blackens.
		g.setColor(0);
		g.fillRect(0, 0, screenWidth, 208);
		g.setGrayScale(255);
		g.drawString("系统将发送四次文字短", this.screenWidth >> 1,
				74, Graphics.HCENTER | Graphics.BASELINE);
		g.drawString("信请连续按确认键，即", this.screenWidth >> 1,
				89, Graphics.HCENTER | Graphics.BASELINE);
		g.drawString("可开始精彩游戏！要有", this.screenWidth >> 1,
				104, Graphics.HCENTER | Graphics.BASELINE);
		g.drawString("耐心哦！", this.screenWidth >> 1,
				119, Graphics.HCENTER | Graphics.BASELINE);
		// Clearing lastKey after each frame means a key is acted on in at most one frame.
		clearKey();
	}

	/**
	 * Loads images lazily if they are missing. Any key press (when totalMemory is under 6 MB)
	 * either opens the menu for an unlocked copy or goes to the unlock prompt with tickCount reset
	 * to 0, so the prompt's 15-tick window starts fresh.
	 */
	private void drawStartScreen(Graphics g) {
		if (bgImage == null) {
			try {
				bgImage = Image.createImage("/pic/fback.png");
			} catch (IOException e) {}
		}
		if (feeImage == null) {
			if (trialMode) {
				try {
					feeImage = Image.createImage("/pic/zifei0.png");
				} catch (IOException e) {}
			} else {
				try {
					feeImage = Image.createImage("/pic/zifei1.png");
				} catch (IOException e) {}
			}
		}
		// In non-trial mode the method returns without drawing. It changes state only when
		// unlockLevel is at least 4.
		if (lastKey != 0
				&& Runtime.getRuntime().totalMemory() >> 20 < 6L) {
			if (!trialMode) {
				if (this.unlockLevel >= 4) {
					stateByte = 0;
				}
				return;
			} else {
				this.stateByte = -2;
				this.tickCount = 0;
			}
		}
		if (bgImage != null) {
			g.drawImage(bgImage, 0, 0,
					Graphics.TOP | Graphics.LEFT);
		}
		// Text is hidden when tickCount/2 is a multiple of 4, so it shows on 6 of every 8 ticks.
		// For example, ticks 0-1 are hidden and 2-7 are shown.
		if ((tickCount / 2) % 4 != 0) {
			drawShadowText(
					g, "按任意键确定", this.screenWidth >> 1,
					104, 0xffFFFF, 0, Graphics.HCENTER
					| Graphics.TOP);
			drawShadowText(
					g, "让你爽翻天", this.screenWidth >> 1,
					124, 0xffFFFF, 0, Graphics.HCENTER
					| Graphics.TOP);
		}
		// Restricts drawing to the top 208 rows, so the fee image sits just above the strip paint
		// blackens.
		g.setClip(0, 0, this.screenWidth, 208);
		if(feeImage != null)
		g.drawImage(feeImage, 0, 208 - feeImage.getHeight(), Graphics.TOP | Graphics.LEFT);
		clearKey();
	}

	/**
	 * A one-pixel four-direction outline. The start screen passes white as shadowColor and black
	 * as textColor, so it draws black text with a white edge.
	 */
	private static void drawShadowText(Graphics g, String text, int x, int y,
			int shadowColor, int textColor, int anchor) {
		g.setColor(shadowColor);
		g.drawString(text, x - 1, y, anchor);
		g.drawString(text, x + 1, y, anchor);
		g.drawString(text, x, y - 1, anchor);
		g.drawString(text, x, y + 1, anchor);
		g.setColor(textColor);
		g.drawString(text, x, y, anchor);
	}

	private void clearKey() {
		lastKey = 0;
	}

	private static byte[] readPayRecord(String storeName) {
		byte record[] = null;
		try {
			RecordStore store = RecordStore.openRecordStore(storeName, true);
			if (store.getNumRecords() != 0) {
				record = store.getRecord(1);
			}
			store.closeRecordStore();
		} catch (Exception e) {
		}
		return record;
	}

	// replaces the store's contents with a single record
	private static void writePayRecord(byte bytes[], String storeName) {
		// Same replace-by-delete scheme as writeRecord, so the unlock byte is always record 1 of
		// "smk".
		if (bytes == null) {
			return;
		}
		try {
			RecordStore.deleteRecordStore(storeName);
		} catch (Exception e) {}
		try {
			RecordStore store = RecordStore.openRecordStore(storeName, true);
			if (store.getNumRecords() == 0) {
				store.addRecord(bytes, 0, bytes.length);
			} else {
				store.setRecord(1, bytes, 0, bytes.length);
			}
			store.closeRecordStore();
		} catch (Exception e) {}
	}

	/**
	 * Static accessor used by the unlock thread to reach this canvas's PayChecker.
	 */
	public static PayChecker getLoader(GameCanvas canvas) {
		PayChecker checker = canvas.loader;
		return checker;
	}

	/**
	 * Lets the unlock thread switch screens; paint and the game thread read the new value on their
	 * next pass.
	 */
	public static void setState(GameCanvas canvas, byte newState) {
		canvas.stateByte = newState;
	}

}

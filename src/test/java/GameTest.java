/*
 * Plays whole sessions through Emu: each test starts at the menu, presses keys by their emulator
 * codes, and checks private canvas fields and painted pixels. The helpers read which parts the
 * round showed and walk the cursor to them, so a round can be won on purpose.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Image;

import org.junit.Before;
import org.junit.Test;
import org.microemu.MIDletBridge;

public class GameTest {
	private static final int BG = 0xffe6f0; // fback
	private static final int MENU = 0xffc878;

	private Emu emu;

	@Before
	public void atMenu() throws Exception {
		emu = new Emu();
		emu.paint(); // the start screen comes first, as when played
		// Forcing state 0, the menu, gives every test the same starting screen.
		GameCanvas.setState(emu.canvas, (byte) 0);
	}

	private int state() throws Exception {
		return emu.num("stateByte");
	}

	// plays out the memorise phase
	private void remember() throws Exception {
		emu.paintUntil(() -> emu.is("playing"));
	}

	// picks the five parts shown, from slot 0, and returns the round's score once it is won
	private int pickShown() throws Exception {
		// The slots form one row made of five groups that start at 0, 4, 7, 11 and 14, so each
		// shown index is offset into its group; the slots therefore always ascend.
		int[] slots = {emu.num("earIndex"), 4 + emu.num("shirtIndex"), 7 + emu.num("handIndex"),
				11 + emu.num("dressIndex"), 14 + emu.num("shoeIndex")};
		int pos = 0;
		for (int s : slots) {
			for (; pos < s; pos++) {
				// Key -4 steps the cursor right until it reaches the slot, then -5 picks it.
				emu.press(-4);
			}
			emu.press(-5);
		}
		Emu.waitFor(() -> emu.is("levelWon"));
		return emu.num("roundScore");
	}

	private int topScore() throws Exception {
		ScoreTable t = (ScoreTable) emu.get("scoreTable");
		// refresh sorts in place, so index 0 then holds the highest score.
		t.refresh();
		return t.scores[0];
	}

	@Test
	public void menuWrapsAndShiftsSelectedRow() throws Exception {
		// Up from row 0 wraps to the last row, 4.
		emu.press(-1);
		assertEquals(4, emu.num("menuIndex"));
		Image img = emu.paint();
		// the last row is drawn 5 px left of the others; the fee strip still shows under it
		assertEquals(MENU, Emu.pixel(img, 40, 150));
		assertEquals(BG, Emu.pixel(img, 130, 150));
		assertEquals(BG, Emu.pixel(img, 40, 70));
		assertEquals(MENU, Emu.pixel(img, 130, 70));
		assertEquals(0xc8ffc8, Emu.pixel(img, 5, 200));
		// Key '8' moves down, wrapping from the last row back to row 0.
		emu.press('8');
		assertEquals(0, emu.num("menuIndex"));
	}

	@Test
	public void roundIsWonThenLost() throws Exception {
		emu.press(-5);
		assertEquals(1, state());
		// A new game at the default difficulty starts with phaseLength 45 and barStep 7.
		assertEquals(45, emu.num("phaseLength"));
		assertEquals(7, emu.num("barStep"));
		remember();
		// Left from slot 0 wraps to 15, and -2 then brings the cursor back to 0, which is where
		// pickShown expects it.
		emu.press(-3);
		Emu.waitFor(() -> emu.num("cursorPos") == 15);
		emu.press(-2);
		Emu.waitFor(() -> emu.num("cursorPos") == 0);
		int won = pickShown();
		// bar is what remains of the 62-step bar; for example, with 20 left the score is
		// (55-45)*2*20 + 45 + 20 = 465.
		int bar = 62 - emu.num("barProgress");
		assertEquals((55 - 45) * 2 * bar + 45 + bar, won);
		emu.paintUntil(() -> !emu.is("levelWon"));
		// A win shortens the next round's phaseLength by one, from 45 to 44.
		assertEquals(44, emu.num("phaseLength"));
		assertEquals(won, emu.num("score"));
		// the next round, left alone
		emu.paintUntil(() -> emu.num("barProgress") > 61);
		assertEquals(1, state());
		assertFalse(emu.is("playing"));
		emu.paintUntil(() -> state() == 0);
		assertEquals(won, topScore());
	}

	@Test
	public void pauseResumesThenQuitsToMenu() throws Exception {
		emu.press(-5);
		remember();
		int won = pickShown();
		emu.paintUntil(() -> !emu.is("levelWon") && emu.num("timer") > 30);
		for (int i = 0; i < 3; i++) {
			// Each -7 flips ready, and the loop waits for the flip itself rather than a tick
			// count; after three flips the state is still 1.
			boolean ready = emu.is("ready");
			emu.canvas.keyPressed(-7);
			Emu.waitFor(() -> emu.is("ready") != ready);
			emu.canvas.keyReleased(-7);
		}
		assertEquals(1, state());
		// Pressing -5 now quits to the menu, and the won round's score is still recorded.
		emu.canvas.keyPressed(-5);
		Emu.waitFor(() -> emu.is("ready"));
		assertEquals(0, state());
		assertEquals(won, topScore());
	}

	@Test
	public void continueKeepsPacingSet() throws Exception {
		// Down twice and select opens the difficulty screen, -7 leaves it, and up moves to row 1,
		// whose select starts a game with the pacing named below.
		emu.press(-2);
		emu.press(-2);
		emu.press(-5);
		emu.press(-7);
		emu.press(-1);
		emu.press(-5);
		assertEquals(1, state());
		// the difficulty screen's pacing
		assertEquals(35, emu.num("phaseLength"));
		assertEquals(20, emu.num("barStep"));
	}

	@Test
	public void difficultyTogglesAndHardIsFaster() throws Exception {
		emu.press(-2);
		emu.press(-2);
		emu.press(-5);
		assertEquals(3, state());
		// On state 3 both down and up flip difficulty between 0 and 1, and select returns to menu
		// row 2.
		emu.press(-2);
		assertEquals(1, emu.num("difficulty"));
		emu.press(-2);
		assertEquals(0, emu.num("difficulty"));
		emu.press(-1);
		assertEquals(1, emu.num("difficulty"));
		emu.press(-5);
		assertEquals(0, state());
		assertEquals(2, emu.num("menuIndex"));
		emu.press(-1);
		emu.press(-1);
		emu.press(-5);
		assertEquals(1, state());
		// At difficulty 1 a game from row 0 starts faster, with 31 and 5 in place of 45 and 7.
		assertEquals(31, emu.num("phaseLength"));
		assertEquals(5, emu.num("barStep"));
	}

	@Test
	public void helpScrollsWithinBounds() throws Exception {
		// Up twice from row 0 wraps to row 3, which opens help as state 2.
		emu.press(-1);
		emu.press(-1);
		emu.press(-5);
		assertEquals(2, state());
		emu.press(-1);
		assertEquals(0, emu.num("helpScroll"));
		// Repeated presses of -2 scroll to 95; the press that follows must not go past it.
		Emu.waitFor(() -> {
			emu.canvas.keyPressed(-2);
			return emu.num("helpScroll") == 95;
		});
		emu.press(-2);
		assertEquals(95, emu.num("helpScroll"));
		emu.press(-1);
		assertEquals(94, emu.num("helpScroll"));
		emu.press(-7);
		assertEquals(0, state());
		assertEquals(3, emu.num("menuIndex"));
	}

	@Test
	public void exitEndsGame() throws Exception {
		// Row 4 is exit; only keyPressed is sent because the MIDlet ends, and the test passes once
		// the emulator's current MIDlet has changed.
		emu.press(-1);
		emu.canvas.keyPressed(-5);
		Emu.waitFor(() -> MIDletBridge.getCurrentMIDlet() != emu.midlet);
	}
}

/*
 * Runs the SMS purchase notice, state -2, against PayChecker, whose static paid flag decides the
 * outcome; record 1 of the store smk holds the unlock level in its first byte.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.rms.RecordStore;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class PurchaseTest {
	// starts the SMS notice the way the start screen's key does
	private static Emu atNotice() throws Exception {
		Emu emu = new Emu();
		GameCanvas.setState(emu.canvas, (byte) -2);
		// tickCount restarts at 0, so the last test can count the ticks that pass before exit.
		emu.canvas.tickCount = 0;
		return emu;
	}

	@Test
	public void unpaidReturnsToStartScreen() throws Exception {
		Emu emu = atNotice();
		Emu.waitFor(() -> emu.num("stateByte") == -1);
		assertEquals(0, emu.canvas.unlockLevel);
		assertTrue(emu.canvas.trialMode);
		RecordStore rs = RecordStore.openRecordStore("smk", true);
		// Unpaid leaves the store either empty or holding 0 in record 1.
		assertTrue(rs.getNumRecords() == 0 || rs.getRecord(1)[0] == 0);
		rs.closeRecordStore();
	}

	@Test
	public void paidUnlocksFullGame() throws Exception {
		// paid is static and would carry into other tests, so the finally block resets it.
		PayChecker.paid = true;
		try {
			Emu emu = atNotice();
			Emu.waitFor(() -> emu.num("stateByte") == 0);
			assertEquals(4, emu.canvas.unlockLevel);
			RecordStore rs = RecordStore.openRecordStore("smk", false);
			assertEquals(4, rs.getRecord(1)[0]);
			rs.closeRecordStore();
			// A new canvas must take up the stored level: trialMode is off and the fee strip
			// changes colour.
			emu.canvas = new GameCanvas((mncyMIDlet) emu.midlet);
			assertFalse(emu.canvas.trialMode);
			assertEquals(0xc8dcff, Emu.pixel(emu.paint(), 5, 200)); // zifei1
		} finally {
			PayChecker.paid = false;
		}
	}

	@Test
	public void rightSoftKeyOnNoticeEndsGame() throws Exception {
		Emu emu = atNotice();
		Emu.waitFor(() -> {
			emu.canvas.keyPressed(-7);
			return MIDletBridge.getCurrentMIDlet() != emu.midlet;
		});
		assertTrue(emu.canvas.tickCount < 15);
	}
}

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class RulesTest {
	@Test
	public void scoreTableKeepsFiveHighestFirst() {
		ScoreTable t = new ScoreTable();
		// 30, 10, 50, 20 and 40 replace the five zeros, 60 then replaces 10, and 5 beats nothing.
		int[] in = {30, 10, 50, 20, 40, 60, 5};
		for (int s : in) {
			t.add(s);
		}
		t.refresh();
		assertArrayEquals(new int[] {60, 50, 40, 30, 20}, t.scores);
	}

	@Test
	public void randomIntGivesBothEndsOnly() {
		boolean[] seen = new boolean[4];
		// A thousand draws make missing any of the four values very unlikely.
		for (int i = 0; i < 1000; i++) {
			int r = GfxUtil.randomInt(0, 3);
			assertTrue(r >= 0 && r <= 3);
			seen[r] = true;
		}
		assertArrayEquals(new boolean[] {true, true, true, true}, seen);
	}
}

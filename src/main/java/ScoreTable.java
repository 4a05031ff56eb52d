/**
 * Keeps five scores that start at zero: add overwrites the lowest entry only when the new score is
 * strictly greater, and refresh insertion-sorts the array in place, highest first.
 */
public final class ScoreTable {
	public int[] scores = new int[5];

	// keeps score in place of the lowest entry when it beats it
	public void add(int score) {
		int low = 0;
		for (int i = 1; i < scores.length; i++) {
			if (scores[i] < scores[low]) {
				low = i;
			}
		}
		if (score > scores[low]) {
			scores[low] = score;
		}
	}

	// highest first
	public void refresh() {
		for (int i = 1; i < scores.length; i++) {
			int s = scores[i];
			int j = i;
			for (; j > 0 && scores[j - 1] < s; j--) {
				scores[j] = scores[j - 1];
			}
			scores[j] = s;
		}
	}
}

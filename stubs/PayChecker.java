/*
 * Stand-in for the carrier's SMS billing, which cannot be had here. It sends nothing and answers
 * unpaid; only a test's own call sets paid.
 */
public final class PayChecker {
	public static boolean paid = false;

	public PayChecker(mncyMIDlet midlet, String imagePath) {
	}

	public boolean verify(int level, boolean ask) {
		return paid;
	}
}

/*
 * fromSign maps 0 to NONE, positive numbers to UP and negative ones to DOWN. UP and DOWN both
 * report positive; NONE does not.
 */
package contract;

public enum Direction {
	UP, DOWN, NONE(false);

	private final boolean positive;

	public boolean isPositive() {
		return positive;
	}

	Direction() {
		this(true);
	}

	public boolean isUp() {
		return this == UP;
	}

	Direction(boolean positive) {
		this.positive = positive;
	}

    public static Direction fromSign(final int sign) {
        return sign == 0 ? NONE : (sign > 0 ? UP : DOWN);
    }
}

package app.order.rules;

public enum OrderChangeType {
	INITIAL,
	ORDER_TYPE_CHANGE,
	ATTACH_PROFIT_TAKER,
	ATTACH_STOP_LOSS;

	/**
	 * Every value except INITIAL counts as a change.
	 */
	public boolean isChange() {
		return this != INITIAL;
	}

	public boolean isAttachedStop() {
		return this == ATTACH_PROFIT_TAKER || this == ATTACH_STOP_LOSS;
	}

	/**
	 * A secondary request asks for the rules of an attached order (the server's "SCN" flag).
	 */
	public boolean isSecondary() {
		return isAttachedStop();
	}
}

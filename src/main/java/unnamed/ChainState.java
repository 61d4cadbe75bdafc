/*
 * Runs BattleController steps one after another, moving index on when a step's updateState returns
 * 3, and drives the parent chain through tick and setState.
 */
package unnamed;

public final class ChainState {
	public int state;
	public BattleController[] steps;
	public int index;
	public ChainState parent;

	/**
	 * Returns this chain's state ANDed with each ancestor's tick result. When the first step
	 * finishes, the state becomes 2; when the last finishes, index wraps to 0.
	 */
	public final int tick() {
		switch (state) {
		case 1:
			if (index == 0) {
				if ((steps[index].updateState()) == 3) {
					setState(2);
				}
				break;
			}
			if ((steps[index].updateState()) == 3) {
				if (++index < steps.length) {
					steps[index].setState(1);
				} else {
					index = 0;
				}
			}
			break;
		case 0:
			break;
		}
		int nextState = state;
		if (parent != null) {
			nextState &= parent.tick();
		}
		return nextState;
	}

	public final void setState(int state) {
		ChainState chain = this;
		while (true) {
			chain.state = state;
			switch (state) {
			case 1:
				chain.steps[chain.index].setState(1);
				// starting a step also starts the parent chain
				if (chain.parent != null) {
					chain = chain.parent;
					continue;
				}
				break;
			}
			return;
		}
	}
}

/*
 * Tracks two readiness flags, fed by registry callbacks and by a one-second timer. Each callback
 * sets its flag and calls notifyIfReady, which runs onAllDataReady once both flags are set. Global
 * models are waited for only when the portfolio cache has them; otherwise that flag is set at
 * once.
 */
package account;

import atws.shared.app.AppState;
import account2.Control;
import utils.CountdownTimer;
import utils.Logger;

/**
 * Waits for the global models and the groups and profiles allocation data, then calls onAllDataReady().
 * If no response arrives in time, both are treated as ready.
 */
public abstract class AllocationDataListener {
	
	private boolean globalModelsReady;
	private boolean groupsReady;
	private final String name;
	private CountdownTimer timeout;

	private final Runnable globalModelListener = new Runnable() {
		@Override
		public void run() {
			globalModelsReady = true;
			notifyIfReady();
		}

		@Override
		public String toString() {
			return "AllocationDataGlobalModelsProfileListener.globalModelListener:" + name;
		}
	};

	private final Runnable groupsAndProfilesListener = new Runnable() {
		@Override
		public void run() {
			groupsReady = true;
			notifyIfReady();
		}

		@Override
		public String toString() {
			return "AllocationDataGlobalModelsProfileListener.groupsAndProfilesListener:" + name;
		}
	};

	public AllocationDataListener(String name) {
		this.name = name;
	}
	
	public boolean isGlobalModelsReady() {
		return globalModelsReady;
	}
	
	public boolean isGroupsReady() {
		return groupsReady;
	}

	private static Control getControl() {
		return Control.getInstance();
	}
	
	public void subscribe() {
		globalModelsReady = false;
		groupsReady = false;
		// After 1000 ms the timer posts a runnable through AppState.post, which sets both flags
		// there instead of on the timer's thread.
		timeout = CountdownTimer.schedule("AllocationDataGlobalModelsProfileListener-" + name + "-Alloc-Snoozer", 1000L, new Runnable() {
			@Override
			public void run() {
				Logger.warning("AllocationDataGlobalModelsProfileListener.subscribe-" + name + " stopped Allocation listening since no response back too long notifying");
				AppState.post(new Runnable() {
					@Override
					public void run() {
						globalModelsReady = true;
						groupsReady = true;
						notifyIfReady();
					}
				});
			}
		});

		
		// The timer starts before the listeners are registered, so a registry that never answers
		// still leads to onAllDataReady.
		AllocationRegistry registry = getControl().getAllocation().getRegistry();
		if (getControl().getPortfolioCache().hasGlobalModels()) {
			registry.addListener(AllocationRegistry.DataType.GLOBAL_MODELS, globalModelListener);
		} else {
			globalModelsReady = true;
		}
		// Any later callback while both flags are set calls onAllDataReady again; only subscribe
		// resets the flags.
		registry.addListener(AllocationRegistry.DataType.GROUPS_PROFILES, groupsAndProfilesListener);
	}

	private void notifyIfReady() {
		if (globalModelsReady && groupsReady) {
			if (timeout != null ) {
				timeout.cancel();
			}
			onAllDataReady();
		}
	}

	/**
	 * Cancels the timer and removes both listeners, including the global-models one even when it
	 * was never added.
	 */
	public void unsubscribe() {
		if (timeout != null ) {
			timeout.cancel();
		}
		AllocationRegistry registry = getControl().getAllocation().getRegistry();
	    registry.removeListener(globalModelListener);
	    registry.removeListener(groupsAndProfilesListener);
	}

	protected abstract void onAllDataReady();
	
}

package com.synotro.amateurvoetbalapp.adapters;

/**
 * An interface that is used to identify an adapter that can be observed.
 */
public interface ObservableAdapter {

	/**
	 * Detaches the adapter from whatever it listens to.
	 */
	public void removeObserver();

}

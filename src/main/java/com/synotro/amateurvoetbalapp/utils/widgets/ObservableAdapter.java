/*
 * Declares a single callback that lets an adapter drop its observer.
 */
package com.synotro.amateurvoetbalapp.utils.widgets;

public interface ObservableAdapter {

	public void removeObserver();
}

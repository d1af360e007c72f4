package com.belsanex.SurahAlBaqara;

/**
 * A running track info read that the activity can stop (the type of its pending info task).
 * AsyncTask's own cancel(boolean) fulfils it.
 */
interface Cancelable {

	/** Asks the task to stop; true when it was stopped before it finished. */
	boolean cancel(boolean mayInterruptIfRunning);
}

/*
 * Lists the lifecycle states PlaylistStore keeps in its volatile state field and tests through its
 * isPending, isRunning, isFailed and isCancelled checks.
 */
package com.belsanex.SurahAlBaqara;

/**
 * State of a piece of playlist work ({@link PlaylistBuilder}, {@link PlaylistStore}): PENDING
 * until it starts, then RUNNING, and at last FINISHED, FAILED or CANCELLED.
 */
enum TaskState {
	PENDING, RUNNING, FINISHED, FAILED, CANCELLED
}

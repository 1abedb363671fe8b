/*
 * Lifecycle states of a task; ordinals double as fallback failure codes.
 */
package com.fenmeria.anychat.task;

public enum TaskState {
	WAITING,
	SUCCESS,
	FAILED,
	TIME_OUT,
	CANCEL
}

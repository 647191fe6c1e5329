package com.brisavia.blocks.main;

/**
 * Exception thrown by SaveStorage
 */
public final class SaveException extends Exception {
	String message;

	/**
	 * Creates a save exception with an unknown message
	 */
	public SaveException() {
		this.message = "unknown";
	}

	/**
	 * Creates a save exception wrapping its cause
	 * @param paramThrowable the cause
	 */
	public SaveException(Throwable paramThrowable) {
		// This leaves message null. Only the no-argument constructor sets it to unknown.
		super(paramThrowable);
	}
}

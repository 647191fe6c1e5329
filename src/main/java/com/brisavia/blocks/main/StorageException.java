package com.brisavia.blocks.main;

/**
 * Exception carrying a message, "unknown" by default
 */
public final class StorageException extends Exception
{
	/**
	 * This is set only by the initializer; the class declares no constructors.
	 */
	String message = "unknown";
}

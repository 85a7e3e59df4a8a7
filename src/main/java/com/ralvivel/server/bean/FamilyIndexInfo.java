/*
 * Read-only holder of a single tile number for the contact book.
 */
package com.ralvivel.server.bean;

/**
 * One contact-book tile enabled for a term (ml reply).
 */
public class FamilyIndexInfo {
	/**
	 * Tile number 1 to 8.
	 */
	private int id;

	public int getId() {
		return id;
	}
}

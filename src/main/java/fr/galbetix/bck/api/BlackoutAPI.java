/*
 * Declares a public class with no fields or methods.
 */
package fr.galbetix.bck.api;

public class BlackoutAPI {
	
}

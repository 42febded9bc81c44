/*
 * Declares the Manifest class with an empty nested permission class.
 */
package jp.co.ixvomex.pyramid1000;

public final class Manifest {	public static final class permission {
	}
}

/*
 * Unchecked exception thrown when parsearString rejects malformed input.
 */
package org.melritra.graphic.operations;

import java.util.InputMismatchException;

public class SintaxisException extends InputMismatchException {
	private static final long serialVersionUID = 1L;
}

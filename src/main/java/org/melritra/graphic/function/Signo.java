/*
 * Declares Signo in the function package, an empty class with no members.
 */
package org.melritra.graphic.function;

public class Signo {
}

/*
 * Empty class with no fields or methods.
 */
package sk.minotra.zombiesnguns;

public class Bak_AdMob {}

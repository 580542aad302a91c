/*
 * Empty public final class with no members or behaviour.
 */
package com.elrilia.nextlauncher.liverpaper.superliverpaper.util;

public final class Marker {
}

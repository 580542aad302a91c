/*
 * Declares an empty package-private class with no members or behavior.
 */
package com.elrilia.nextlauncher.liverpaper.superliverpaper.nextcore;

class Placeholder {
}

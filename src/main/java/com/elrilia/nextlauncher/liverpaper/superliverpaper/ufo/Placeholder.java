/*
 * Empty package-private class with no members or behaviour.
 */
package com.elrilia.nextlauncher.liverpaper.superliverpaper.ufo;

class Placeholder {
}

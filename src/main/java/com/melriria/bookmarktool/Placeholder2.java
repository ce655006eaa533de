/*
 * Declares an empty package-private class with no members or behaviour.
 */
package com.melriria.bookmarktool;

class Placeholder2 {
}

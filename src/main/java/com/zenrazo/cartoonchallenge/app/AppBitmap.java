/*
 * Declares an empty class with no fields or methods.
 */
package com.zenrazo.cartoonchallenge.app;

public class AppBitmap {
}

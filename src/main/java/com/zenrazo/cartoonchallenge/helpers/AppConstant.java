/*
 * Shared grid layout numbers: a column count and a padding value.
 */
package com.zenrazo.cartoonchallenge.helpers;

public class AppConstant {

    public static final int NUM_OF_COLUMNS = 3;
    public static final int GRID_PADDING = 4;
}

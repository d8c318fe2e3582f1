package pl.zenrazo.bajkowyquiz.appb.helpers;

public class AppConstant {
    // Gridview image padding
    public static final int GRID_PADDING = 4;

    // Number of columns of Grid View
    public static final int NUM_OF_COLUMNS = 3;
}

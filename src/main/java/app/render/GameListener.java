package app.render;

/**
 * Game constants shared by the classes that implement this interface.
 */
public interface GameListener {

    /**
     * Number of levels per difficulty: easy, medium, hard. Its length is the number of
     * difficulties.
     */
    int[] levels = {14, 14, 14};

    /**
     * Every product that can be bought.
     */
    String[] skus = {"remove_ads", "bombs_10"};

    /**
     * The consumable products; a restore consumes them, so they can be bought again.
     */
    String[] SKUS = {"bombs_10"};
}

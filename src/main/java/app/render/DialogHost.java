package app.render;

/**
 * The screen that shows the game's dialogs, each at most once at a time.
 */
public interface DialogHost {
    /**
     * The purchase could not be made.
     */
    int DIALOG_PURCHASE_FAILED = 50;

    /**
     * id is one of the DIALOG_ constants, e.g. 50 for a failed purchase.
     */
    void showSingletonDialog(int id);
}

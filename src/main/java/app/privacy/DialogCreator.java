package app.privacy;

import android.app.Dialog;

/**
 * Creates the dialogs that its host activity shows by id.
 */
public interface DialogCreator {
    /**
     * Called with the id the host activity asks to show.
     */
    Dialog createDialog(int id);
}

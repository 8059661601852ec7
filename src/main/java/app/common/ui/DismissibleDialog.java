package app.common.ui;

/** A dialog as its listener sees it. */
public interface DismissibleDialog {

    /**
     * Listeners get only this view, so they can close the dialog and nothing more.
     */
    void dismiss();
}

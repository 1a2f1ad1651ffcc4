/*
 * Callback that hands the implementer the FlagItem that was selected.
 */
package app.listeners;

import app.model.FlagItem;

public interface FlagSelectListener {
    void onFlagSelected(FlagItem flagItem);
}

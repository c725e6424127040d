/*
 * Adapts a plain Runnable to AccessibilityViewCommand, so an accessibility action runs the stored
 * action.
 */
package unnamed;

import android.view.View;

import androidx.core.view.accessibility.AccessibilityViewCommand;

/** Runs an action as an accessibility command. */
public final class ActionRunnable implements AccessibilityViewCommand {
    public final Runnable action;

    public ActionRunnable(Runnable action) {
        this.action = action;
    }

    @Override
    public final boolean perform(View view, AccessibilityViewCommand.CommandArguments arguments) {
        action.run();
        // The view and arguments are ignored, and the command always reports itself handled.
        return true;
    }
}

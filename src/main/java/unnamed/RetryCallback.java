/*
 * Simulates one tap of a media key: for the given key code it dispatches a key-down and then a
 * key-up through the service's AudioManager, which routes them to the current media session.
 * Nothing is sent while audioManager is null.
 */
package unnamed;

import android.media.AudioManager;
import android.view.KeyEvent;

import com.obtatec.xeq.ForegroundService;

import java.util.function.IntConsumer;

/** Sends a media key (press and release) to the player in front. */
public final class RetryCallback implements IntConsumer {
    public final ForegroundService service;

    public RetryCallback(ForegroundService service) {
        this.service = service;
    }

    @Override
    public void accept(int keyCode) {
        AudioManager audioManager = service.audioManager;
        if (audioManager != null) {
            // Both events are sent; a down event without its up would read as a held key.
            audioManager.dispatchMediaKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
            audioManager.dispatchMediaKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
        }
    }
}

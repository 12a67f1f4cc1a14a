/*
 * Keeps two listener sets, one for text selection changes and one for entering or leaving text
 * selection mode, and sends text selection events to them. Adding and removing listeners does no
 * thread check, but each notify method first calls the threading module's UI-thread check. The
 * before-change notification works as a veto: it returns false at the first listener that rejects
 * the change, and true otherwise. clear empties both sets at once.
 */
package com.pspdfkit.internal.views.document;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pspdfkit.datastructures.TextSelection;
import com.pspdfkit.internal.Modules;
import com.pspdfkit.internal.specialMode.TextSelectionEventDispatcher;
import com.pspdfkit.internal.utilities.ListenerCollection;
import com.pspdfkit.ui.special_mode.controller.TextSelectionController;
import com.pspdfkit.ui.special_mode.manager.TextSelectionManager;

/** Internal holder for all text selection mode related event listeners. */
public class TextSelectionListenersCollection implements TextSelectionEventDispatcher {

  @NonNull private final ListenerCollection<TextSelectionManager.OnTextSelectionModeChangeListener>
      textSelectionModeChangeListeners = new ListenerCollection<>();

  @NonNull private final ListenerCollection<TextSelectionManager.OnTextSelectionChangeListener>
      textSelectionChangeListeners = new ListenerCollection<>();

  /**
   * Passes its message to the threading module, which decides what happens off the UI thread.
   */
  private void ensureUiThread() {
    Modules.getThreading().ensureUiThread("Text selection listeners touched on non ui thread.");
  }

  @Override
  public void addOnTextSelectionChangeListener(
      @NonNull TextSelectionManager.OnTextSelectionChangeListener onTextSelectionChangeListener) {
    textSelectionChangeListeners.add(onTextSelectionChangeListener);
  }

  @Override
  public void addOnTextSelectionModeChangeListener(
      @NonNull TextSelectionManager.OnTextSelectionModeChangeListener onTextSelectionModeChangeListener) {
    textSelectionModeChangeListeners.add(onTextSelectionModeChangeListener);
  }

  /**
   * Afterwards every notification reaches no listener, and notifyBeforeTextSelectionChanged
   * returns true.
   */
  public void clear() {
    textSelectionChangeListeners.clear();
    textSelectionModeChangeListeners.clear();
  }

  @Override
  public void notifyAfterTextSelectionChanged(
      @Nullable TextSelection previousTextSelection, @Nullable TextSelection newTextSelection) {
    ensureUiThread();
    // Each listener gets both the previous and the new selection, and either one may be null.
    for (TextSelectionManager.OnTextSelectionChangeListener textSelectionChangeListener : textSelectionChangeListeners) {
      textSelectionChangeListener.onAfterTextSelectionChange(previousTextSelection, newTextSelection);
    }
  }

  @Override
  public boolean notifyBeforeTextSelectionChanged(
      @Nullable TextSelection previousTextSelection, @Nullable TextSelection newTextSelection) {
    // With listeners A, B and C where B returns false, C is never asked and the result is false.
    // With no listeners the change is allowed.
    ensureUiThread();
    for (TextSelectionManager.OnTextSelectionChangeListener textSelectionChangeListener : textSelectionChangeListeners) {
      if (!textSelectionChangeListener.onBeforeTextSelectionChange(previousTextSelection, newTextSelection)) {
        return false;
      }
    }
    return true;
  }

  @Override
  public void notifyTextSelectionModeEntered(
      @NonNull final TextSelectionController textSelectionController) {
    ensureUiThread();
    // Each registered mode listener receives the same controller.
    for (TextSelectionManager.OnTextSelectionModeChangeListener listener : textSelectionModeChangeListeners) {
      listener.onEnterTextSelectionMode(textSelectionController);
    }
  }

  @Override
  public void notifyTextSelectionModeExited(
      @NonNull final TextSelectionController textSelectionController) {
    // Uses the same UI-thread check and the same controller hand-off as mode entry.
    ensureUiThread();
    for (TextSelectionManager.OnTextSelectionModeChangeListener listener : textSelectionModeChangeListeners) {
      listener.onExitTextSelectionMode(textSelectionController);
    }
  }

  @Override
  public void removeOnTextSelectionChangeListener(
      @NonNull TextSelectionManager.OnTextSelectionChangeListener onTextSelectionChangeListener) {
    textSelectionChangeListeners.remove(onTextSelectionChangeListener);
  }

  @Override
  public void removeOnTextSelectionModeChangeListener(
      @NonNull TextSelectionManager.OnTextSelectionModeChangeListener onTextSelectionModeChangeListener) {
    textSelectionModeChangeListeners.remove(onTextSelectionModeChangeListener);
  }
}

/*
 * Runs one of five deferred tasks chosen by action, each with its own payload type. The tasks
 * deliver a default-built result, run a job's pending action once, re-show a hint card's fragment
 * as a fresh copy, clear a refresh flag, or perform a legacy update migration. A payload of the
 * wrong type throws ClassCastException.
 */
package unnamed;

import android.os.Bundle;
import android.util.Log;

public final class RunnableTask implements Runnable {
   public final byte action;
   public final Object payload;

   public RunnableTask(Object payload, byte action) {
      this.action = action;
      this.payload = payload;
   }

   @Override
   public final void run() {
      switch (this.action) {
         case 0:
            ResultDispatcher dispatcher = (ResultDispatcher)this.payload;
            if (dispatcher.callback != null) {
               ResultInfo.Builder builder = new ResultInfo.Builder();
               dispatcher.callback.onResult(new ResultInfo(builder));
            }
            break;
         case 1:
            TaskScheduler.Job job = (TaskScheduler.Job)this.payload;
            // Clearing the action after it runs makes a repeat run a no-op; if the action throws,
            // the field stays set.
            if (job.pendingAction != null) {
               job.pendingAction.run();
               job.pendingAction = null;
            }
            break;
         case 2:
            PeqHintCard card = (PeqHintCard)this.payload;
            BaseFragment fragment = card.fragment;
            if (fragment.isAdded()) {
               BaseFragmentManager manager = fragment.getParentManager();
               // Once the manager's state is saved, nothing is shown and pendingShow is cleared
               // instead.
               if (manager.isStateSaved()) {
                  card.pendingShow = false;
               } else {
                  // Shows a fresh instance of the fragment, carrying over its arguments and saved state.
                  BaseFragment.SavedState savedState = manager.saveFragmentState(fragment);
                  FragmentCreator creator = manager.getFragmentCreator();
                  fragment.requireContext().getClassLoader();
                  // The copy is created by class name through the manager's fragment creator, so
                  // it must be a HostFragment or the cast fails.
                  HostFragment copy = (HostFragment)creator.instantiate(fragment.getClass().getName());
                  copy.setArguments(fragment.arguments);
                  // A copy that already has a manager is reported through StateChecks.fail instead
                  // of being added.
                  if (copy.manager == null) {
                     Bundle state;
                     if (savedState != null && savedState.state != null) {
                        state = savedState.state;
                     } else {
                        state = null;
                     }

                     copy.savedState = state;
                     TransactionRecord transaction = new TransactionRecord(manager);
                     transaction.bindParent(fragment);
                     String tag = fragment.tag;
                     copy.dismissed = false;
                     copy.shownByMe = true;
                     // The copy is added under the original fragment's tag, and the commit's
                     // return value is stored as its back-stack id.
                     transaction.addOperation(0, copy, tag, 1);
                     copy.viewDestroyed = false;
                     copy.backStackId = transaction.commitInternal(false);
                  } else {
                     StateChecks.fail("Fragment already added");
                  }
               }
            }
            break;
         case 3:
            ((RefreshState)this.payload).scheduled = false;
            break;
         default:
            UpdateMigrator migrator = (UpdateMigrator)this.payload;
            Log.i("UpdateManager", "Legacy Migration (<300)");
            BaseFragmentManager fragmentManager = migrator.fragment.getParentManager();
            // The dialog is shown only when no fragment is tagged whats_new_dialog, and
            // migrator.complete runs either way.
            if (fragmentManager.findFragmentByTag("whats_new_dialog") == null) {
               (new WhatsNewDialog()).show(fragmentManager, "whats_new_dialog_legacy");
            }

            migrator.complete();
      }

   }
}

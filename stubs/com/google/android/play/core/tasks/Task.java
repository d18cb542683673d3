/* Stand-in for Play Core split install (the app store, which no registry here serves): only the members the
   project calls. Without a store, no module is installed and every install request fails. */
package com.google.android.play.core.tasks;

/** The outcome of a store request; the listener hears it once it is complete. */
public class Task<T> {
    private final boolean successful;

    public Task(boolean successful) {
        this.successful = successful;
    }

    public boolean isSuccessful() {
        return successful;
    }

    public Task<T> addOnCompleteListener(OnCompleteListener<T> listener) {
        listener.onComplete(this);
        return this;
    }
}

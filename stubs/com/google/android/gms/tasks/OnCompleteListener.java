// Stand-in for Google Play services' tasks API (called members only): a listener of a Task.
package com.google.android.gms.tasks;

public interface OnCompleteListener<TResult> {

    void onComplete(Task<TResult> task);
}

// Stand-in for Google Play services Tasks (com.google.android.gms.tasks): finished tasks.
package com.google.android.gms.tasks;

public final class Tasks {
    public static <T> Task<T> forResult(T result) {
        return new Task<>(result, null);
    }

    public static <T> Task<T> forException(Exception e) {
        return new Task<>(null, e);
    }

    /**
     * Never blocks; the real await also throws when called on the main thread.
     */
    public static <T> T await(Task<T> task) throws java.util.concurrent.ExecutionException {
        if (!task.isSuccessful()) throw new java.util.concurrent.ExecutionException(task.getException());
        return task.getResult();
    }
}

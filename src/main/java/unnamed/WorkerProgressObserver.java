package unnamed;

/**
 * Stops a RestoreWorker, and the delta merge it runs, when the user cancels.
 */
class WorkerProgressObserver implements ProgressObserver {
    private final RestoreWorker worker;

    WorkerProgressObserver(RestoreWorker worker) {
        this.worker = worker;
    }

    public void cancelRequested() {
        RestoreWorker.setCancelled(worker, true);
        DeltaContext tracker = RestoreWorker.getTracker(worker);
        if (tracker != null) {
            tracker.cancel();
        }
    }
}

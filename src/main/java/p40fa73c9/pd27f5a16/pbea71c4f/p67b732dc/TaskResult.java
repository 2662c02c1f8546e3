package p40fa73c9.pd27f5a16.pbea71c4f.p67b732dc;

/**
 * Result of a task handed to ProcessCallback.processFinish(TaskResult, boolean).
 */
public class TaskResult {
}

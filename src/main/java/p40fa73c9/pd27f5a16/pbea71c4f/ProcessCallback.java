/*
 * Offers three overloads for a background task to report when it finishes: a plain list, a
 * TaskResult with a loadEPG flag, or an epg string with its id.
 */
package p40fa73c9.pd27f5a16.pbea71c4f;

import java.util.LinkedList;

import p40fa73c9.pd27f5a16.pbea71c4f.p67b732dc.TaskResult;

/**
 * Callback of the background tasks (ServerTask, TrailerTask).
 */
public interface ProcessCallback {
    void processFinish(LinkedList output);

    void processFinish(TaskResult output, boolean loadEPG);

    void processFinish(String epg, String id);
}

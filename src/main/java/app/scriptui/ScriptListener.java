/*
 * Callbacks for a script run: one start notice and integer progress updates.
 */
package app.scriptui;

public interface ScriptListener {

    void onStart();

    void onProgress(int progress);
}

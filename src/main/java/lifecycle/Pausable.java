/*
 * Contract for something that can be paused and report whether it is.
 */
package lifecycle;

public interface Pausable {
    boolean isPaused();

    void pause();
}

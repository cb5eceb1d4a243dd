package jaldalix.optional.cloudgame;

public interface Abortable {
    /**
     * Stops the implementer's current work; no result or exception is declared.
     */
    void abort();
}

package jaldalix.optional.cloudgame;

/**
 * What a state monitor is attached to, to hear of the app's lifecycle.
 */
public interface LifecycleTrigger {
}

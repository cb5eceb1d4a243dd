package jaldalix.optional.cloudgame;

/**
 * Empty interface: it declares no methods, so implementing it adds no behaviour.
 */
public interface Marker {
}

/*
 * Width and height start at 0 from build(), since Builder sets nothing, and applyDefaults fills in
 * each one that is still 0 or negative.
 */
package jaldalix.optional.cloudgame;

/**
 * Size of the game stream; a size not set is 0 until applyDefaults gives it 1280x720.
 */
public class StreamConfig {
    private static final int DEFAULT_WIDTH = 1280;
    private static final int DEFAULT_HEIGHT = 720;

    private int width;
    private int height;

    public static Builder builder() {
        return new Builder();
    }

    /**
     * Only non-positive sides change: width 1920 with height 0 becomes 1920x720.
     */
    public StreamConfig applyDefaults() {
        if (width <= 0) {
            width = DEFAULT_WIDTH;
        }
        if (height <= 0) {
            height = DEFAULT_HEIGHT;
        }
        return this;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public static final class Builder {
        public StreamConfig build() {
            return new StreamConfig();
        }
    }
}

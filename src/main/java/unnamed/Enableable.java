package unnamed;

/**
 * Object that can be enabled.
 */
public interface Enableable {
    /**
     * @return true if object is enabled
     */
    public boolean isEnabled();
}

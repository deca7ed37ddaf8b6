package unnamed;

/**
 * Marker for the callback holders (see {@link CallbackHub}).
 */
public interface Callback {
}

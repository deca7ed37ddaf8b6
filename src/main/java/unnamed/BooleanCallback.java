package unnamed;

/**
 * Callback that receives a boolean result.
 */
public abstract class BooleanCallback {
    /**
     * Receives the result
     *
     * @param result - A boolean
     */
    public abstract void onResult(boolean result);
}

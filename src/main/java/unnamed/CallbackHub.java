package unnamed;

/**
 * Holds the error callback interfaces.
 */

public class CallbackHub implements Callback {

    /**
     * Receives one error code with a single description.
     */
    public interface ErrorListener {
        /**
         * This method here indicates you the reason.
         *
         * @param errorCode        An error code
         * @param errorDescription A short description of the error
         */
        void onError(int errorCode, String errorDescription);
    }

    /**
     * Same error code as ErrorListener, but with every description in an array.
     */
    public interface ErrorsListener {
        /**
         * This version of {@link ErrorListener} allows you to get more than one
         * description of the error instead of one
         *
         * @param errorCode    An error code
         * @param descriptions All the description messages for the error
         */
        void onErrors(int errorCode, String[] descriptions);
    }

}

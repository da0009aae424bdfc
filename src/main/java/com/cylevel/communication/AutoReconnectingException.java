package com.cylevel.communication;

/**
 * Exception signalling an auto-reconnecting condition.
 */
public class AutoReconnectingException extends Exception {

    /**
     * Fixed because Exception is Serializable, which keeps serialized forms compatible.
     */
    private static final long serialVersionUID = 1L;

}

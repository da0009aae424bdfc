package com.cylevel.core;

/**
 * Integer connection codes; CONN_ERROR is negative, apart from the 0 to 4 states.
 */
public class SWConnectionStatus {

    /**
     * no device connected
     */
    public final static int NOT_CONNECTED = 0;


    /**
     * device connected with mobile
     */
    public final static int CONNECTED = 1;


    /**
     * device in the process of connecting with mobile
     */
    public final static int CONNECTING = 2;


    /**
     * hardware problem encountered while connecting to device with
     * mobile
     */
    public final static int HARDWARE_PROBLEM = 3;


    /**
     * bluetooth not enabled on mobile device
     */
    public final static int BT_NOT_ENABLED = 4;

    /**
     * connection error
     */
    public final static int CONN_ERROR = -100;

}

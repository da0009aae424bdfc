/*
 * Collects incoming byte chunks into one fixed 840-byte buffer, which is created on the first
 * addData call. mCurrentPos marks the next free index.
 */
package com.cylevel.events;

import com.cylevel.utilities.SWLog;

/**
 * SWEventData class
 */
public class SWEventData {
    int mCurrentPos = 0;
    private byte[] data = null;

    public SWEventData() {
        this.data = null;
        mCurrentPos = 0;
    }

    /**
     * @param tempData
     * @category addData
     * @Description add Data byte to data array
     */
    public void addData(byte[] tempData) {
        try {
            if (data == null) {
                data = new byte[840];
                mCurrentPos = 0;
            }

            SWLog.i("SWEventData : addData : mCurrentPos ->" + mCurrentPos + " data ->" + data);

            // If the chunks add up to more than 840 bytes, the write past the end throws. The
            // exception is caught and logged, and the bytes copied before it stay in the buffer.
            for (int i = 0; i < tempData.length; i++) {
                data[mCurrentPos++] = tempData[i];
            }

            SWLog.a("SWEventData : addData : mCurrentPos after newly added data->" + mCurrentPos);
        } catch (Exception e) {
            SWLog.e("SWEventData : addData  : Exception ->" + e.getMessage());
        }
    }

    /**
     * @return the data
     * @Description get Raw Data
     */
    public byte[] getEventData() {
        SWLog.i("SWEventData : getEventData : data ->" + data);
        // Returns null before any data has been added. Otherwise it returns the internal buffer
        // itself, at its full 840 length, with zeros after the last written byte.
        return data;
    }
}

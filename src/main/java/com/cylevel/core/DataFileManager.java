/*
 * Creates one shared instance on its first call and returns it after that. It turns a watch event
 * into a readable record. writeDataToFile copies the event's summary integers as strings into a
 * JSON request and passes it to SWSeizureEventInfo for decoding. It then formats the decoded
 * amplitude and frequency summaries and hands everything to toFile, which appends them to a
 * timestamped file. Both methods catch and log every exception, so callers never see a failure;
 * they only miss the file.
 */
package com.cylevel.core;

import com.cylevel.communication.SWEvent;
import com.cylevel.events.SWEventTypes;
import com.cylevel.utilities.SWFile;
import com.cylevel.utilities.SWLog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Date;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

import sw.SWSeizureEventInfo;

/**
 * DataFileManager class
 */
public class DataFileManager {

    /**
     * object that needs to return
     */
    private static DataFileManager dataFileManager = null;

    /**
     * getIntance method
     *
     * @return DataFileManager
     */
    public static DataFileManager getInstance() {

        // The check runs without any lock, so the object is built on the first call and reused
        // after that.
        if (dataFileManager == null)
            dataFileManager = new DataFileManager();

        return dataFileManager;
    }

    /**
     * Decodes the encoded data of a received watch event and writes it to a file
     *
     * @param swEvent received watch event
     */
    void writeDataToFile(SWEvent swEvent) {

        try {
            int eventType = swEvent.getEventType();
            SWLog.a("DataFileManager : writeDataToFile : swEvent.getEventType()->" + swEvent.getEventType());

            JSONObject inputData = new JSONObject();
            inputData.put("Version", swEvent.getVersion());
            // The sampling rate is always sent as the string "25", and RawData is sent as an empty
            // array; only EncodedData carries event values.
            inputData.put("SamplingRate", "25");

            JSONArray listRaw = new JSONArray();

            JSONArray encodedDataJSONArray = new JSONArray();
            int[] encodedData = swEvent.getSummaryDataVal();

            // Null summary data gives an empty EncodedData array instead of an exception.
            if (encodedData != null) {
                for (int i = 0; i < encodedData.length; i++) {
                    // Each int is stored as its decimal string, so 7 becomes "7".
                    encodedDataJSONArray.add("" + encodedData[i]);
                }
            }

            inputData.put("RawData", listRaw);
            inputData.put("EncodedData", encodedDataJSONArray);

            SWSeizureEventInfo swSeizEventInfo = new SWSeizureEventInfo();
            JSONObject outputInfo = swSeizEventInfo.getEventInfo(inputData);

            // The casts expect these keys in the decoder output. A missing Amplitude or Frequency
            // object leaves a null, the get calls below throw, the catch at the end logs it, and
            // no file is written.
            JSONArray decodedDataJSONArray = (JSONArray) outputInfo.get("DecodedData");
            JSONObject ampObj = (JSONObject) outputInfo.get("Amplitude"),
                    freqObj = (JSONObject) outputInfo.get("Frequency");

            String ampSummaryLabel = (String) ampObj.get("SummaryLabel"),
                    ampLow = (String) ampObj.get("Low"),
                    ampMedium = (String) ampObj.get("Medium"),
                    ampHigh = (String) ampObj.get("High");

            String freqSummaryLabel = (String) freqObj.get("SummaryLabel"),
                    freqLow = (String) freqObj.get("Low"),
                    freqMedium = (String) freqObj.get("Medium"),
                    freqHigh = (String) freqObj.get("High");

            // For example, label "Mild" with Low "10", Medium "30" and High "60" gives "Mild (Low:
            // 10%, Med: 30%, High: 60%)".
            String amplitude = ampSummaryLabel + " (Low: " + ampLow + "%, Med: " + ampMedium + "%, High: " + ampHigh + "%)",
                    frequency = freqSummaryLabel + " (Low: " + freqLow + "%, Med: " + freqMedium + "%, High: " + freqHigh + "%)";

            String eventName = "NA";

            // Any other event type keeps "NA" as the file name prefix.
            switch (eventType) {

                case SWEventTypes.SEIZURE_END:
                    eventName = "ABNORMAL_MOTION_END";
                    break;
                case SWEventTypes.EMERGENCY_SUMMARY:
                    eventName = "EMERGENCY_SUMMARY";
                    break;
            }

            toFile(eventName, encodedDataJSONArray.toString(), decodedDataJSONArray.toString(), amplitude, frequency);

        } catch (Exception e) {
            SWLog.e("DataFileManager : writeDataToFile : Exception->" + e.getMessage());
        }
    }

    /**
     * Appends the data to a file named after the event and time, in a year/month/day folder
     */
    private void toFile(String eventName, String encodedData, String decodedData, String amplitude, String frequency) {
        try {
            String mFilePath = SWFile.getSdCardFilePath("EncodedDecodedData");

            File eventRootFolder = new File(mFilePath);

            Date today = new Date();

            // Date.getYear counts from 1900 and getMonth starts at zero, hence the +1900 and +1.
            // For example, 7 March 2024 gives the folder 2024/3/7, with no zero padding.
            File eventFolder = new File(eventRootFolder,
                    String.valueOf(today.getYear() + 1900) + File.separator
                            + String.valueOf(today.getMonth() + 1) + File.separator
                            + String.valueOf(today.getDate()));

            // The result of mkdirs is not checked; if the folder cannot be made, opening the
            // stream below throws and the error is logged.
            if (!eventFolder.isDirectory())
                eventFolder.mkdirs();

            // Names use hours, minutes and seconds without padding, such as
            // EMERGENCY_SUMMARY_9_5_3. Two events of the same type within one second therefore
            // share a file.
            File eventFile = new File(eventFolder,
                    eventName + "_" + today.getHours()
                            + "_" + today.getMinutes()
                            + "_" + today.getSeconds());

            // Append mode is on, so a second write to the same name adds its sections after the
            // existing text with no separator.
            FileOutputStream outputStream = new FileOutputStream(eventFile, true);

            if (outputStream != null) {
                try {

                // getBytes encodes with the platform default charset.
                outputStream.write(("ENCODED_DATA=").getBytes());
                outputStream.write(encodedData.getBytes());

                outputStream.write(("\n\nDECODED_DATA=").getBytes());
                outputStream.write(decodedData.getBytes());

                outputStream.write(("\n\nAMPLITUDE=").getBytes());
                outputStream.write(amplitude.getBytes());

                outputStream.write(("\n\nFREQUENCY=").getBytes());
                outputStream.write(frequency.getBytes());

                } finally {
                    // Closing in finally releases the file even when a write throws partway.
                    outputStream.close();
                }
            }
        } catch (Exception e) {
            SWLog.e("DataFileManager : toFile : Exception->" + e.getMessage());
        }
    }
}

/*
 * Carries a patient's medical ID and name along with the name of the watch they are linked to, as
 * a plain holder with getters and setters and no validation.
 */
package com.cylevel.communication;

public class SWPatientInfo
{
    private String medicalID;
    private String patientName;
    private String watchName;

    public SWPatientInfo()
    {
    }

    /**
     * Arguments come in the order watch name, medical ID, patient name.
     */
    public SWPatientInfo(String watchName, String medicalId, String name)
    {
       setWatchName(watchName);
       this.medicalID = medicalId;
       this.patientName = name;
    }

    public String getMedicalID() {
        return medicalID;
    }
    public void setMedicalID(String medicalID) {
        this.medicalID = medicalID;
    }


    /**
     * Reads the patientName field.
     */
    public String getName() {
        return patientName;
    }
    public void setName(String patientName) {
        this.patientName = patientName;
    }

    public String getWatchName() {
        return watchName;
    }

    public void setWatchName(String watchName) {
        this.watchName = watchName;
    }
}

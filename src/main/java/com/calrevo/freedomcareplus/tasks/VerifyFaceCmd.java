package com.calrevo.freedomcareplus.tasks;

import java.util.ArrayList;
import java.util.List;

public class VerifyFaceCmd {

    /**
     * faceType takes one of these two values and defaults to the patient face.
     */
    public static final int PATIENT_FACE = 0;
    public static final int CAREGIVER_FACE = 1;

    public int faceType = PATIENT_FACE;
    public String collectionID = null;  //used for server call
    public String photoFilePath = null; //used for server call and saving record info
    public String eventType = null;  //used for EA face DB insert record
    public Long personID = null; //person corresponding to face
    public List<Long> visits = new ArrayList<Long>(); //list of visits face was captured for

}

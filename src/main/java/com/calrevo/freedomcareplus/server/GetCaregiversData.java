package com.calrevo.freedomcareplus.server;

/**
 * Request body selecting caregivers by caregiver code.
 */
public class GetCaregiversData extends FCPostData  {

    public String CaregiverCode;

}

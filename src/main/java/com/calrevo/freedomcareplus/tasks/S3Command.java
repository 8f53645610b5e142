package com.calrevo.freedomcareplus.tasks;

/*
    This class defines the Command Calls for running Async S3 Exchanges
*/
public class S3Command {

    public final static int CREATE_S3_OBJECT  = 1;
    public final static int LIST_S3_BUCKETS   = 2;
    public final static int LIST_S3_OBJECTS   = 3;
    public final static int GET_OBJECT        = 4;

    /**
     * Holds one of the constants above; unset makes S3ActionsTask throw, unknown values list
     * objects.
     */
    public Integer cmd;
    public String bucketName;
    public String objectName;
    public String objectPrefix;
    public String imagePath;
}

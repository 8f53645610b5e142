/*
 * Holds the outcome of one S3 call made by AWSS3Server: the success flag and error details, plus
 * the one SDK result field that matches the operation, with the others left null.
 */
package com.calrevo.freedomcareplus.server;

import com.amazonaws.services.s3.model.Bucket;
import com.amazonaws.services.s3.model.ObjectListing;
import com.amazonaws.services.s3.model.ObjectMetadata;
import com.amazonaws.services.s3.model.PutObjectResult;

import java.util.List;

public class AWSS3ResponseData {

    public boolean success = false;
    public String message = null;
    public String errorCode = null;
    public Integer statusCode = null;
    public PutObjectResult putObjectResult = null;
    public ObjectListing listObjectResult = null;
    public List<Bucket> bucketList = null;
    public ObjectMetadata metadata = null;

}

package com.calrevo.freedomcareplus.server;

/**
 * Request body selecting a coordinator by id.
 */
public class GetCoordinatorData extends FCPostData  {

    public String CoordinatorId;

}

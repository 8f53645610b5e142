package com.mivilin.rescuesdk.internal.comm.gateway;

/**
 * A gateway list line is not of the form "weight host".
 */
public class MalformedGatewayDescriptorException extends Exception {
}

/*
 * Turns the plain-text gateway-list response into Gateway entries. The first line must be exactly
 * "OK", or the result is empty. Each later non-empty line must be a weight and a host separated by
 * one whitespace character. A line that does not split into two parts is logged and skipped.
 */
package com.mivilin.rescuesdk.internal.comm.gateway;

import com.mivilin.rescuesdk.internal.util.log.InternalLoggerFactory;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.slf4j.Logger;

public class GatewayListParser
{
    private final Logger logger = InternalLoggerFactory.getLogger(getClass());
    
    // Expecting similar format as below:
    //
    //OK
    //2 gw1.example
    //1 gw2.example
    List<Gateway> parse(String gatewayUrlListResponse)
    {
        if (gatewayUrlListResponse == null)
        {
            throw new IllegalArgumentException("gatewayUrlListResponse is null");
        }
        
        List<Gateway> gatewayList = new ArrayList<Gateway>();
        
        // Splits on LF or CRLF with a limit of 64, so at most 64 pieces are produced and any text
        // past the 63rd break stays in the last piece.
        List<String> list = Arrays.asList(gatewayUrlListResponse.split("\\r?\\n", 64));
        // A response of "" splits into [""], so it fails this test and yields an empty list, as
        // does any error status.
        if ("OK".equals(list.get(0)))
        {
            for (String line : list.subList(1, list.size()))
            {
                if (!line.isEmpty())
                {
                    try
                    {
                        gatewayList.add(parseGatewayFromLine(line));
                    }
                    catch (MalformedGatewayDescriptorException e)
                    {
                        logger.error("Failed to parse gateway address from {}", line);
                    }
                }
            }
        }
        
        return gatewayList;
    }

    /**
     * For "2 gw1.example" this returns host "gw1.example" with weight 2. Two spaces produce an
     * empty middle part, so there are three parts and the line is rejected. A non-numeric weight
     * throws NumberFormatException, which is not caught in parse.
     */
    private Gateway parseGatewayFromLine(String line) throws MalformedGatewayDescriptorException
    {
        String[] parts = line.split("\\s");
        if (parts.length != 2)
        {
            throw new MalformedGatewayDescriptorException();
        }
        return new Gateway(parts[1], Integer.parseInt(parts[0]));
    }
}

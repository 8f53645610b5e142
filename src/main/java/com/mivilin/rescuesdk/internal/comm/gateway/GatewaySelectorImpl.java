/*
 * Picks a gateway at random, in proportion to its weight. It draws r in [0, sum) and subtracts
 * weights while walking the list until a gateway's weight exceeds what is left. For weights [2,
 * 1], r = 0 or 1 picks the first and r = 2 picks the second, which gives odds of 2/3 and 1/3.
 */
package com.mivilin.rescuesdk.internal.comm.gateway;

import com.google.inject.Inject;

import java.util.Iterator;
import java.util.List;
import java.util.Random;

public class GatewaySelectorImpl implements GatewaySelector
{

    private Random random;

    @Inject
    public GatewaySelectorImpl(Random random)
    {
        this.random = random;
    }

    @Override
    public Gateway pick(List<Gateway> gateways) throws NoAvailableGatewayException 
    {
        if (gateways == null || gateways.isEmpty())
            throw new NoAvailableGatewayException();

        int sum = sumOfWeights(gateways);
        // Random.nextInt needs a positive bound, so the weights must add up to more than zero.
        int r = random.nextInt(sum);

        // walk the list until the random value falls into a gateway's weight range
        Iterator<Gateway> iterator = gateways.listIterator();
        Gateway currentGateway = iterator.next();

        // The hasNext check makes the last gateway the result even if r is still not below its
        // weight.
        while (currentGateway.getWeight() <= r && iterator.hasNext())
        {
            r = r - currentGateway.getWeight();
            currentGateway = iterator.next();
        }
        return currentGateway;
    }

    private int sumOfWeights(List<Gateway> gateways)
    {
        int sum = 0;
        for (Gateway gateway : gateways)
        {
            sum += gateway.getWeight();
        }
        return sum;
    }
}

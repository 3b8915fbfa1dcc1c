package com.lornevo.data.demand;

/**
 * Heartbeat demand ("zzzz"); it carries nothing.
 */
public class HeartBeatDemand extends Demand {
}

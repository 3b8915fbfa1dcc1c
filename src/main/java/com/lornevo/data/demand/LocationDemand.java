package com.lornevo.data.demand;

/**
 * Asks the client to report its location ("location ...").
 */
public class LocationDemand extends Demand {
}

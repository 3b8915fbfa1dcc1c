package com.lornevo.data.demand;

/**
 * Keep-alive demand ("dummy"); it carries nothing.
 */
public class DummyDemand extends Demand {
}

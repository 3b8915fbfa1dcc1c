package com.lornevo.data.demand;

/**
 * Base demand: parseDemand stores the command word in demand, and whichDemand builds the matching
 * subclass from it.
 */
public class Demand {
    private String demand;
	
    private final String NAME_CLEARTOPICS = "cleartopics";
	private final String NAME_JOIN = "join";
	private final String NAME_LEAVE = "leave";
	private final String NAME_LOCATION = "location";
	private final String NAME_DISCONNECT = "disconnect";
	private final String NAME_DUMMY = "dummy";
	private final String NAME_HEARBEAT = "zzzz";
	private final String NAME_UPLOADCONTACTS = "uploadcontacts";
	/*
	 * Get demmand
	 */
	public String getDemand() {
		return demand;
	}

	/*
	 * Set demmand
	 */
	public void setDemand(String demand) {
		this.demand = demand;
	}
	
	/**
	 * 通过传入的demand字串返回对应的demand字串
	 * Parse demand string to get demmand
	 */
	public String parseDemand(String demandData) {

		// Names that take no arguments must match the whole string, ignoring case, and return null
		// because nothing follows them. demandData must not be null.
		if(demandData.equalsIgnoreCase(NAME_DUMMY))
		{
			demand = NAME_DUMMY;
			return null;
		}
			
		if(demandData.equalsIgnoreCase(NAME_HEARBEAT))
		{
			demand = NAME_HEARBEAT;
			return null;
		}
		
		if(demandData.equalsIgnoreCase(NAME_UPLOADCONTACTS))
		{
			demand = NAME_UPLOADCONTACTS;
			return null;
		}
		
		// Otherwise the command word ends at the first space. Without a space nothing is parsed
		// and demand keeps its earlier value.
		int indexSpace = demandData.indexOf(" ");
		if(indexSpace == -1)
			return null;
		
		demand = demandData.substring(0, indexSpace);
		// The rest keeps its leading space, so "join uid:7" sets demand to "join" and returns "
		// uid:7".
		return demandData.substring(indexSpace);
	}
	
    /**
     * 根据demond字串实例化对应的demond对象
     * 若找不到对应的demand则返回当前this
     * @param demand
     * @return the matching demand object
     */
	public Demand whichDemand(String demand)
	{
		// Each subclass parses the returned rest itself. An unsupported name returns this, with
		// demand set to that name.
		String value = parseDemand(demand);
		
		// Names are compared case-sensitively here.
		if(this.demand.equals(NAME_CLEARTOPICS))
		{
		    ClearTopicsDemand clearTopicsDemand = new ClearTopicsDemand();
		    clearTopicsDemand.parseDemand(value);
			return clearTopicsDemand;
		}
		else if(this.demand.equals(NAME_JOIN))
		{
			JoinDemand joinDemand = new JoinDemand();
			joinDemand.parseDemand(value);
			return joinDemand;
		}
		else if(this.demand.equals(NAME_LEAVE))
		{
			LeaveDemand leaveDemand = new LeaveDemand();
			leaveDemand.parseDemand(value);
			return leaveDemand;
		}
		else if(this.demand.equals(NAME_LOCATION))
		{
			LocationDemand locationDemand = new LocationDemand();
			locationDemand.parseDemand(value);
			return locationDemand;
		}
		else if(this.demand.equals(NAME_DISCONNECT))
		{
		    DisconnectDemand disconnectDemand = new DisconnectDemand();
		    disconnectDemand.parseDemand(value);
			return disconnectDemand;
		}
		else if(this.demand.equals(NAME_DUMMY))
		{
			return new DummyDemand();
		}
		else if(this.demand.equals(NAME_HEARBEAT))
		{
			return new HeartBeatDemand();
		}
		else if(this.demand.equals(NAME_UPLOADCONTACTS))
		{
			return new UploadContactsDemand();
		}
		else
		{
			System.out.println("com.lornevo>>>>Unsupported demand:"+this.demand);
		}
		
		return this;
	}
}

package com.lornevo.data.demand;

/*
 * Disconnect demand
 * 
 */
public class DisconnectDemand extends Demand{

	private String sid;
	
	@Override
	public String parseDemand(String demandString) {
		
		// The value keeps its leading space, so index 1 is its first word.
		String demandValue = super.parseDemand(demandString).split(" ")[1];
		
		this.sid = demandValue;
		
		return super.parseDemand(demandString);
	}

	public String getSid() {
		return sid;
	}

	public void setSid(String sid) {
		this.sid = sid;
	}
}

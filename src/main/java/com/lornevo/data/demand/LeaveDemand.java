package com.lornevo.data.demand;

/**
 * Leave demand
 * 
 */
public class LeaveDemand extends Demand{

	private String uid;
	private String msisdn;
	
	@Override
	public String parseDemand(String demandString) {
		
        String demandValue = super.parseDemand(demandString);
		
		// Same token rules as JoinDemand, but tokens that match no key, including the empty one
		// before the leading space, are ignored without output.
		String []demandValues = demandValue.split(" ");
		for(String val : demandValues){
			if(val.contains("uid:"))
				uid = val.split(":")[1];
			else if(val.contains("msisdn:"))
				msisdn = val.split(":")[1];
		}
		return super.parseDemand(demandString);
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getMsisdn() {
		return msisdn;
	}

	public void setMsisdn(String msisdn) {
		this.msisdn = msisdn;
	}
	
}

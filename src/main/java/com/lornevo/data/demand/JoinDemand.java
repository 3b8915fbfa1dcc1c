package com.lornevo.data.demand;

/*
 * Join demand
 * 
 */
public class JoinDemand extends Demand{

	private String userId;
	private String msisdn;
	private String affiliate;
	private String productName;
	
	@Override
	public String parseDemand(String demandString) {
		
		String demandValue = super.parseDemand(demandString);
		
		// The leading space yields an empty first token, which reaches the last branch. Tokens are
		// matched by substring, in this order. Each value is the text between the first and second
		// colon, and a token that ends at its colon throws ArrayIndexOutOfBoundsException.
		String []demandValues = demandValue.split(" ");
		for(String val : demandValues){
			if(val.contains("uid:"))
				userId = val.split(":")[1];
			else if(val.contains("msisdn:"))
				msisdn = val.split(":")[1];
			else if(val.contains("affi:"))
				affiliate = val.split(":")[1];
            else if(val.contains("name:"))
				setProductName(val.split(":")[1]);
			else
				System.out.println("com.lornevo>>>>Not support demand parameter");
		}
		return super.parseDemand(demandString);
	}

	public String getUserId() {
		return userId;
	}
	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getMsisdn() {
		return msisdn;
	}

	public void setMsisdn(String msisdn) {
		this.msisdn = msisdn;
	}

	public String getAffiliate() {
		return affiliate;
	}

	public void setAffiliate(String affiliate) {
		this.affiliate = affiliate;
	}

	public String getProductName() {
		return productName;
	}

	public void setProductName(String productName) {
		this.productName = productName;
	}
	
}

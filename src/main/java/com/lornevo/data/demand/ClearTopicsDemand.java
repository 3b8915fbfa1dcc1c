package com.lornevo.data.demand;

/*
 * ClearTopic demand
 * 
 */
public class ClearTopicsDemand extends Demand{

	private String parentTopicId;
	@Override
	public String parseDemand(String demandString) {
		
		// The value keeps its leading space, so " tid:abc" splits to "" and "tid:abc", and index 1
		// holds the pair.
		String demandValue = super.parseDemand(demandString).split(" ")[1];
		
		if(demandValue.indexOf(":") == -1)
			throw new IllegalArgumentException("Demand value string must split with :");
		
		// Only the text between the first and second colon is kept, so "tid:abc" gives "abc".
		parentTopicId = demandValue.split(":")[1];
		
		return super.parseDemand(demandString);
	}
	
	public String getParentTopicId() {
		return parentTopicId;
	}

	public void setParentTopicId(String parentTopicId) {
		this.parentTopicId = parentTopicId;
	}
}

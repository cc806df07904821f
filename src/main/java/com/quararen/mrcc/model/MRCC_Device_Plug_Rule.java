/*
 * Holds one timed plug rule and formats its time for display.
 */
package com.quararen.mrcc.model;

public class MRCC_Device_Plug_Rule {
	
	public int Chanel;
	public int Enable;
	public int Action;
	public int RuleId;
	
	public int TimeType;
	public int TimeHour;
	public int TimeMin;

	
	/**
	 * Pads each single-digit part with a zero, so hour 7 and minute 5 give "07:05".
	 */
	public String getTimeString(){
		
		String strTime = "";
		
		try{
			String strHour = String.valueOf(TimeHour);
			if (strHour.length() == 1){
				strHour = "0" + strHour;
			}
			
			String strMin = String.valueOf(TimeMin);
			if (strMin.length() == 1){
				strMin = "0" + strMin;
			}
			
			strTime = strHour + ":" + strMin;
		}
		catch(Exception ex){}
		
		return strTime;
	}
}

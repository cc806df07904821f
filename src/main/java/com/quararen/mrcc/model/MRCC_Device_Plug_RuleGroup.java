/*
 * Pairs plug rules into groups: an even RuleId is the group's first rule with Action set to 1, and
 * the following odd id is its second rule with Action set to 0. The group id is the even id, so
 * rules 4 and 5 form group 4. Groups appear in the order their first rule is met, and enabling a
 * group sets both of its rules.
 */
package com.quararen.mrcc.model;

import java.util.ArrayList;

public class MRCC_Device_Plug_RuleGroup {
	public int GroupId;
	public MRCC_Device_Plug_Rule Rule1;
	public MRCC_Device_Plug_Rule Rule2;
	
	public MRCC_Device_Plug_Rule DefaultRule;
	
	
	/**
	 * True when either rule that is present has Enable == 1; with no rules, the result is false.
	 */
	public boolean isEnable(){
		boolean result = false;
		if (Rule1 != null){
			if (Rule1.Enable == 1){
				result = true;
			}
		}
		
		if (Rule2 != null){
			if (Rule2.Enable == 1){
				result = true;
			}
		}
		return result;
	}
	
	public void setEnable(boolean isEnable){
		int enable = 0;
		
		if (isEnable){
			enable = 1;
		}
		
		if (Rule1 != null){
			Rule1.Enable = enable;
		}
		
		if (Rule2 != null){
			Rule2.Enable = enable;
		}
	}
	
	
	/**
	 * Mutates each rule's Action. A duplicate RuleId replaces the earlier rule in the same slot,
	 * and a null or failing entry is skipped.
	 */
	public static ArrayList<MRCC_Device_Plug_RuleGroup> CreateRuleGroupFromRules(ArrayList<MRCC_Device_Plug_Rule> rules){
		
		ArrayList<MRCC_Device_Plug_RuleGroup> groups = new ArrayList<MRCC_Device_Plug_RuleGroup>();
		
		try{
			if (rules != null){
				
				for(int i = 0; i < rules.size(); i++){
					
					try{
						
						if (rules.get(i) != null){
							if (rules.get(i) instanceof MRCC_Device_Plug_Rule){
								
								MRCC_Device_Plug_Rule tempRule = rules.get(i);
								
								if ((tempRule.RuleId % 2) == 0){
									tempRule.Action = 1;
									
									int groupId = tempRule.RuleId;
									MRCC_Device_Plug_RuleGroup tempGroup = findGroupByGroupId(groups, groupId);
									if (tempGroup == null){
										tempGroup = new MRCC_Device_Plug_RuleGroup();
										tempGroup.GroupId = groupId;
										groups.add(tempGroup);
									}
									
									tempGroup.Rule1 = tempRule;
									// Rule1 always becomes the default, even when Rule2 was placed
									// first.
									tempGroup.DefaultRule = tempRule;
									
								}
								else{
									tempRule.Action = 0;
									
									int groupId = tempRule.RuleId - 1;
									MRCC_Device_Plug_RuleGroup tempGroup = findGroupByGroupId(groups, groupId);
									if (tempGroup == null){
										tempGroup = new MRCC_Device_Plug_RuleGroup();
										tempGroup.GroupId = groupId;
										groups.add(tempGroup);
									}
									
									tempGroup.Rule2 = tempRule;
									// Rule2 is the default only while no even rule has been seen
									// for this group.
									if (tempGroup.Rule1 == null){
										tempGroup.DefaultRule = tempRule;
									}

								}
							}
						}
					}
					catch(Exception ex){}
				}
				
				
			}
		}
		catch(Exception ex){}
		
		return groups;
	}
	
	/**
	 * Linear search that returns the first group with that id, or null when none matches or groups
	 * is null.
	 */
	public static MRCC_Device_Plug_RuleGroup findGroupByGroupId(ArrayList<MRCC_Device_Plug_RuleGroup> groups, int groupId){
		
		MRCC_Device_Plug_RuleGroup group = null;
		
		try{
			if (groups != null){
				
				for (int i = 0; i < groups.size(); i++){
					if (groups.get(i) != null){
						if (groups.get(i).GroupId == groupId){
							group = groups.get(i);
							break;
						}
					}
				}
				
			}
		}
		catch(Exception ex){}
		
		return group;
	}
}

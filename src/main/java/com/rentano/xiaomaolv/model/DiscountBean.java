/*
 * Holds one discount entry with no validation. Its text fields are image, fee, description and
 * rule value, and its int fields are an id, a business type and a limit, each with a getter and
 * setter.
 */
package com.rentano.xiaomaolv.model;

public class DiscountBean {
    private String image;
    /**
     * The fee is kept as a String, so callers must parse it before doing arithmetic.
     */
    private String discountFee;
    private String description;
    private String ruleValue;
    private int daid;
    private int bizType;
    private int discountLimit;

	public void setDiscountFee(String discountFee) {
		this.discountFee = discountFee;
	}
	
	public String getDiscountFee() {
		return discountFee;
	}
	
	public void setImage(String image) {
		this.image = image;
	}
	
	public String getImage() {
		return image;
	}
	
	public void setDaid(int _daid){
		daid = _daid;
	}
	public int getDaid(){
		return daid;
	}
	
	public void setBizType(int _bizType){
		bizType = _bizType;
	}
	public int getBizType(){
		return bizType;
	}
	
	public void setDiscountLimit(int _discountLimit){
		discountLimit = _discountLimit;
	}
	public int getDiscountLimit(){
		return discountLimit;
	}
    
    public void setRuleValue(String ruleValue) {
		this.ruleValue = ruleValue;
	}
    
    public String getRuleValue() {
		return ruleValue;
	}
	
	public void setDescription(String description) {
		this.description = description;
	}
	
	public String getDescription() {
		return description;
	}
}

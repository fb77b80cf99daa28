package com.mitazo.app.appcontests;

/**
 * Plain holder of nine string values with getters and setters; there is no validation, and each
 * field is null until set.
 */
public class ContestRecord {
	private String first;
	private String second;
	private String third;
	private String fourth;
	private String fifth;
	private String sixth;
	private String seventh;
	private String eighth;
	private String ninth;
	
	public String getFirst() {
		return first;
	}
	public void setFirst(String first) {
		this.first = first;
	}
	public String getSecond() {
		return second;
	}
	public void setSecond(String second) {
		this.second = second;
	}
	public String getThird() {
		return third;
	}
	public void setThird(String third) {
		this.third = third;
	}
	public String getFourth() {
		return fourth;
	}
	public void setFourth(String fourth) {
		this.fourth = fourth;
	}
	public String getFifth() {
		return fifth;
	}
	public void setFifth(String fifth) {
		this.fifth = fifth;
	}
	public String getSixth() {
		return sixth;
	}
	public void setSixth(String sixth) {
		this.sixth = sixth;
	}
	public String getSeventh() {
		return seventh;
	}
	public void setSeventh(String seventh) {
		this.seventh = seventh;
	}
	public String getEighth() {
		return eighth;
	}
	public void setEighth(String eighth) {
		this.eighth = eighth;
	}
	public String getNinth() {
		return ninth;
	}
	public void setNinth(String ninth) {
		this.ninth = ninth;
	}
}

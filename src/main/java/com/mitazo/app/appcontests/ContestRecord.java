/*
 * Plain holder for one contest question, its answer choices and the given answer; every value is a
 * String, and the getters and setters store and return them with no checks or conversion.
 */
package com.mitazo.app.appcontests;

public class ContestRecord {
	/**
	 * Kept as text like every other field, so no numeric order or range is enforced.
	 */
	private String questionNumber;
	private String question;
	private String questionId;
	private String option1;
	private String option2;
	private String option3;
	private String option4;
	/**
	 * A string, not a boolean; the class sets no rule for its values or for how it relates to the
	 * four option fields.
	 */
	private String hasOptions;
	private String answer;
	
	public String getQuestionNumber() {
		return questionNumber;
	}
	public void setQuestionNumber(String questionNumber) {
		this.questionNumber = questionNumber;
	}
	public String getQuestion() {
		return question;
	}
	public void setQuestion(String question) {
		this.question = question;
	}
	public String getQuestionId() {
		return questionId;
	}
	public void setQuestionId(String questionId) {
		this.questionId = questionId;
	}
	public String getOption1() {
		return option1;
	}
	public void setOption1(String option1) {
		this.option1 = option1;
	}
	public String getOption2() {
		return option2;
	}
	public void setOption2(String option2) {
		this.option2 = option2;
	}
	public String getOption3() {
		return option3;
	}
	public void setOption3(String option3) {
		this.option3 = option3;
	}
	public String getOption4() {
		return option4;
	}
	public void setOption4(String option4) {
		this.option4 = option4;
	}
	public String getHasOptions() {
		return hasOptions;
	}
	public void setHasOptions(String hasOptions) {
		this.hasOptions = hasOptions;
	}
	public String getAnswer() {
		return answer;
	}
	public void setAnswer(String answer) {
		this.answer = answer;
	}
}

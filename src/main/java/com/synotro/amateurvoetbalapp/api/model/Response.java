package com.synotro.amateurvoetbalapp.api.model;

/**
 * The API envelope {code, message, data, errors}; data holds the JSON text of the payload.
 */
public class Response {
	private int code;
	private String message;
	private String data;
	private String errors;

	public int getCode() {
		return code;
	}
	public void setCode(int code) {
		this.code = code;
	}
	public void setMessage(String message) {
		this.message = message;
	}
	public String getData() {
		return data;
	}
	public void setData(String data) {
		this.data = data;
	}
	public void setErrors(String errors) {
		this.errors = errors;
	}
}

package com.synotro.amateurvoetbalapp.api.model;

import java.io.Serializable;

/**
 * Chat summary of a match (its "message_info").
 */
public class MessageInfo implements Serializable {
	private int count;
	private String lastMessage;

	public int getCount() {
		return count;
	}
	public void setCount(int count) {
		this.count = count;
	}
	public void setLastMessage(String lastMessage) {
		this.lastMessage = lastMessage;
	}
}

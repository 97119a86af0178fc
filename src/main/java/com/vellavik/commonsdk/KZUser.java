package com.vellavik.commonsdk;

/**
 * 登录用户信息
 */
public class KZUser {

	private String channelID;

	private String token;

	private String channelUserId = "";

	private String channelLabel = "";

	public KZUser(String channelID, String token, String productCode) {
		this.channelID = channelID;
		this.token = token;
	}

	public String getToken() {
		return token;
	}

	public String getChannelID() {
		return channelID;
	}

	public String getChannelUserId() {
		return channelUserId;
	}

	public void setChannelUserId(String channelUserId) {
		this.channelUserId = channelUserId;
	}

	public String getChannelLabel() {
		return channelLabel;
	}

	public void setChannelLabel(String channelLabel) {
		this.channelLabel = channelLabel;
	}
}

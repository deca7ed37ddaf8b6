// Stand-in for the chat SDK's LocationMessageBody: a place sent in a chat; only its address is read.
package com.easemob.chat;

public class LocationMessageBody extends MessageBody {
	private final String address;

	public LocationMessageBody(String address, double latitude, double longitude) {
		this.address = address;
	}

	public String getAddress() {
		return address;
	}
}

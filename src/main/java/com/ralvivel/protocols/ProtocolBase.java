/*
 * Contract for one server request: the body to send, the response parser and the endpoint URL.
 */
package com.ralvivel.protocols;

public interface ProtocolBase {
	
	public String packageProtocol();
	
	public boolean parseProtocol(String strResponse);
	
	public String getUrl();
}

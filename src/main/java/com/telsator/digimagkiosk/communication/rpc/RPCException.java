package com.telsator.digimagkiosk.communication.rpc;

import org.codehaus.jackson.node.ObjectNode;

/**
 * An error reported by CDS in answer to a remote procedure call, or a failure of the call itself
 * (code 1007).
 */
public class RPCException extends Exception {

	private static final long serialVersionUID = 1L;

	/**
	 * The error code, as reported by CDS.
	 */
	private final int code;

	/**
	 * Creates a new RPCException.
	 * 
	 * @param code    the error code.
	 * @param message the error message.
	 */
	public RPCException(int code, String message) {
		super(message);
		// As reported by CDS, or 1007 when the call itself failed. IssueEntitlementTask compares
		// it with 4013.
		this.code = code;
	}

	/**
	 * @return the error code.
	 */
	public int getCode() {
		return code;
	}

	/**
	 * Converts this error to the JSON-RPC error object CDS sends.
	 * 
	 * @return the error object: {"code": code, "message": message}.
	 */
	public ObjectNode toJson() {
		// Uses DMRPC's shared mapper and gives the same {"code", "message"} shape as a CDS error.
		ObjectNode error = DMRPC.mapper.createObjectNode();
		error.put("code", code);
		error.put("message", getMessage());
		return error;
	}
}

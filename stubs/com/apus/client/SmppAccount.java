/*
 * Replacement for the outside SMPP client library (com.apus, served by no registry), written for this
 * project from its callers; the SMPP work is handed on to jsmpp.
 */
package com.apus.client;

/**
 * Settings of one SMSC account: where to connect, how to bind, and the TON/NPI put on every
 * submit_sm.
 */
public class SmppAccount {
	private String smscIp;
	private int port;
	private String systemId;
	private String password;
	private String systemType;
	private String addressRange;
	private byte bindAddressNpi;
	private byte bindAddressTon;
	private int bindingType;
	private byte interfaceVersion;
	private byte destinationAddressNpi;
	private byte destinationAddressTon;
	private byte sourceAddressNpi;
	private byte sourceAddressTon;

	public String getSmscIp() {
		return smscIp;
	}

	public void setSmscIp(String smscIp) {
		this.smscIp = smscIp;
	}

	public int getPort() {
		return port;
	}

	public void setPort(int port) {
		this.port = port;
	}

	public String getSystemId() {
		return systemId;
	}

	public void setSystemId(String systemId) {
		this.systemId = systemId;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getSystemType() {
		return systemType;
	}

	public void setSystemType(String systemType) {
		this.systemType = systemType;
	}

	public String getAddressRange() {
		return addressRange;
	}

	public void setAddressRange(String addressRange) {
		this.addressRange = addressRange;
	}

	public byte getBindAddressNpi() {
		return bindAddressNpi;
	}

	public void setBindAddressNpi(byte bindAddressNpi) {
		this.bindAddressNpi = bindAddressNpi;
	}

	public byte getBindAddressTon() {
		return bindAddressTon;
	}

	public void setBindAddressTon(byte bindAddressTon) {
		this.bindAddressTon = bindAddressTon;
	}

	public int getBindingType() {
		return bindingType;
	}

	public void setBindingType(int bindingType) {
		this.bindingType = bindingType;
	}

	public byte getInterfaceVersion() {
		return interfaceVersion;
	}

	public void setInterfaceVersion(byte interfaceVersion) {
		this.interfaceVersion = interfaceVersion;
	}

	public byte getDestinationAddressNpi() {
		return destinationAddressNpi;
	}

	public void setDestinationAddressNpi(byte destinationAddressNpi) {
		this.destinationAddressNpi = destinationAddressNpi;
	}

	public byte getDestinationAddressTon() {
		return destinationAddressTon;
	}

	public void setDestinationAddressTon(byte destinationAddressTon) {
		this.destinationAddressTon = destinationAddressTon;
	}

	public byte getSourceAddressNpi() {
		return sourceAddressNpi;
	}

	public void setSourceAddressNpi(byte sourceAddressNpi) {
		this.sourceAddressNpi = sourceAddressNpi;
	}

	public byte getSourceAddressTon() {
		return sourceAddressTon;
	}

	public void setSourceAddressTon(byte sourceAddressTon) {
		this.sourceAddressTon = sourceAddressTon;
	}
}

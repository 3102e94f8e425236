/*
 * Stand-in for the WUP packet of the qrom client library: a servant name, a function name and
 * named values, encoded as the two names (in the encode name's charset) followed by the values
 * in Java serialization. Not the real wire format; both ends of this project use this class.
 */
package com.qq.jce.wup;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.util.HashMap;

public class UniPacket {
	private String servantName = "";
	private String funcName = "";
	private String encodeName = "UTF-8";
	private HashMap<String, Object> values = new HashMap<String, Object>();

	public void setServantName(String servantName) {
		this.servantName = servantName;
	}

	public String getServantName() {
		return servantName;
	}

	public void setFuncName(String funcName) {
		this.funcName = funcName;
	}

	public String getFuncName() {
		return funcName;
	}

	public void setEncodeName(String encodeName) {
		this.encodeName = encodeName;
	}

	/**
	 * Stores any name and value, null included; the library's UniPacket rejects a null name or
	 * value with IllegalArgumentException.
	 */
	public <T> void put(String name, T value) {
		values.put(name, value);
	}

	@SuppressWarnings("unchecked")
	public <T> T get(String name) {
		return (T) values.get(name);
	}

	/**
	 * Encodes even with an empty servant or function name, where the library's UniPacket throws
	 * IllegalArgumentException.
	 */
	public byte[] encode() {
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			DataOutputStream out = new DataOutputStream(bytes);
			writeName(out, servantName);
			writeName(out, funcName);
			ObjectOutputStream objects = new ObjectOutputStream(out);
			objects.writeObject(values);
			objects.flush();
			return bytes.toByteArray();
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	@SuppressWarnings("unchecked")
	public void decode(byte[] data) throws IOException, ClassNotFoundException {
		DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
		servantName = readName(in);
		funcName = readName(in);
		values = (HashMap<String, Object>) new PacketObjectInput(in).readObject();
	}

	private void writeName(DataOutputStream out, String name) throws IOException {
		byte[] bytes = name.getBytes(encodeName);
		out.writeInt(bytes.length);
		out.write(bytes);
	}

	private String readName(DataInputStream in) throws IOException {
		byte[] bytes = new byte[in.readInt()];
		in.readFully(bytes);
		return new String(bytes, encodeName);
	}

	/** Resolves the packet's classes with this class's loader, the one the structs came from. */
	private static class PacketObjectInput extends ObjectInputStream {
		PacketObjectInput(InputStream in) throws IOException {
			super(in);
		}

		@Override
		protected Class<?> resolveClass(ObjectStreamClass desc) throws ClassNotFoundException {
			return Class.forName(desc.getName(), false, UniPacket.class.getClassLoader());
		}
	}
}

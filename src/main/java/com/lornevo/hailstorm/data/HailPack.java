/*
 * Holds one packet's content bytes together with its length, type and encode tags, and defines the
 * encode and type codes that Data subclasses use. persistent() writes only the raw content, with
 * no length, type or encode header. resurrect() reads a stream to its end into content without
 * updating the other fields.
 */
package com.lornevo.hailstorm.data;

import com.lornevo.util.LogEx;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class HailPack {
	public final static int ENCODE_JSON = 0;
	public final static int ENCODE_JSON_GZIP = 1;
	public final static int ENCODE_JAVABINARY = 2;
	public final static int TYPE_IN_IDENTITY = 0;
	public final static int TYPE_OUT_RESULT = 1;
	public final static int TYPE_OUT_PUSHMESSAGE = 2;
	public final static int TYPE_IN_ACKMESSAGE = 3;

	private static final String TAG = "HailPack";

	private int length;
	public Integer getLength() {
		return length;
	}
	/**
	 * Unboxes into an int, so passing null throws NullPointerException.
	 */
	public void setLength(Integer length) {
		this.length = length;
	}
	private byte[] content;
	public byte[] getContent() {
		return content;
	}
	public void setContent(byte[] content) {
		this.content = content;
	}
	@Override
	public String toString(){
		StringBuffer sb = new StringBuffer();
		sb.append(" Len:");
		sb.append(length);
		sb.append(" Type:");
		sb.append(type);
		sb.append(" Encode:");
		sb.append(encode);
		return sb.toString();
	}
	
	/**
	 * type and encode stay null until set, and toString() then prints "null" for them.
	 */
	private Integer type;
	public void setType(Integer type) {
		this.type = type;
	}
	public Integer getType() {
		return type;
	}
	private Integer encode;
	public void setEncode(Integer encode) {
		this.encode = encode;
	}
	
	public Integer getEncode() {
		return encode;
	}
	
	public void persistent(OutputStream os) throws IOException  {

		if(os == null){
			LogEx.e(TAG, "persistent OutputStream is null !!!");
			return;
		}

		DataOutputStream dos = new DataOutputStream(os);
		dos.write(content);
		String str = new String(content);
		System.out.println(str);
	}
	
	/**
	 * Returns only when the stream reports end of data, reading up to 1024 bytes per call. A null
	 * stream is logged and leaves content unchanged.
	 */
	public void resurrect(InputStream is) throws IOException {
		if(is == null){
			LogEx.e(TAG, "resurrect() InputStream is null !");
			return;
		}
		LogEx.d(TAG, "resurrect() began");
		
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024];
		int len = 0;
		while( (len = is.read(buffer, 0, 1024)) != -1 ){
			out.write(buffer, 0, len);
		}
		
		content = out.toByteArray();
		String str = new String(content);
		System.out.println(str);
		
		LogEx.d(TAG, "resurrect() end");
	}
}

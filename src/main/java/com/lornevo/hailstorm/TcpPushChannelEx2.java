/*
 * Runs a push channel over one blocking TCP connection to the host and port from Conf. run() reads
 * the message terminator from Runtime, connects, and starts a TcpListener thread that drains the
 * socket input. dealWithEntitySync() then writes JSON text plus that terminator through the shared
 * output stream. connect() fills client, socket, socketIs and socketOs together, and disconnect()
 * closes and clears them; both are synchronized on this object. Writes made before a connection
 * exists are dropped with an error log, because socketOs is still null.
 */
package com.lornevo.hailstorm;

import android.content.Context;

import com.lornevo.hailstorm.data.Identity;
import com.lornevo.util.Conf;
import com.lornevo.util.ConfUtil;
import com.lornevo.util.LogEx;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.channels.SocketChannel;

import org.exception.MException;
import org.json.JSONException;

public class TcpPushChannelEx2 extends PushChannel {
	private static final String TAG = "TcpPushChannelEx2";
	private static final int TIMEOUT = 2 * 60 * 1000;
	private SocketChannel client;
	private InetSocketAddress isa;
	private DataInputStream socketIs;
	private DataOutputStream socketOs;
	private Socket socket = null;
	private boolean isInstanceExsit = false;
	private boolean isRunning;
	private String sEndFlag;

	public TcpPushChannelEx2(Context context) {
		super(context);
	}

	@Override
	public void stop() {
		disconnect();
	}

	/**
	 * Reuses a live channel and returns true without reconnecting. On any failure it calls
	 * disconnect(), which sets client to null, so the check below returns false.
	 */
	private synchronized boolean connect(){
		boolean isConnected = true;
		if ((client == null) || !client.isConnected()){
			try {
				LogEx.d(TAG, "connecting " + Conf.getHailStormHost() + ":" + Conf.getHailStormPort());
				client = SocketChannel.open();
				isa = new InetSocketAddress(Conf.getHailStormHost(), Conf.getHailStormPort());
				// Blocking mode makes connect() return only once connected and lets the plain
				// socket streams below be used.
				client.configureBlocking(true);
				client.connect(isa);
				socket = client.socket();
				LogEx.d(TAG, "connected to " + Conf.getHailStormHost() + ":" + Conf.getHailStormPort());
				socketIs = new DataInputStream(socket.getInputStream());
				socketOs = new DataOutputStream(socket.getOutputStream());
				LogEx.d(TAG, "Input/Output Stream opened to " + Conf.getHailStormHost() + ":" + Conf.getHailStormPort());
				return true;
			} catch (Exception e) {												
				e.printStackTrace();
				 disconnect();
				 LogEx.e(TAG, "Push Channel connect failed,  " + e.getMessage());
			}			
		}
		
		if ((client == null) || !client.isConnected()){
			isConnected = false;
		}
		return isConnected;
	}

	/**
	 * Closes the socket, then the channel, then the streams. Each close error is ignored so the
	 * later steps still run. The streams are closed and cleared only when both are non-null.
	 */
	private synchronized void disconnect(){
		LogEx.d(TAG, "close Socket instance.");
		if (socket != null){
			try {
				socket.close();
			} catch (IOException e) {
				//Ignore
			}
			socket = null;
		}
		
		LogEx.d(TAG, "close Socket Channel.");
		if (client != null){
			try {
				client.close();
			} catch (Exception e) {
				//Ignore
			}			
			client = null;
		}
		LogEx.d(TAG, "close Socket iostream.");
		if((socketIs != null) && (socketOs != null)){
			try {
				socketIs.close();
			} catch (Exception ex) {
				//Ignore
			}
			try {
				socketOs.close();
			} catch (IOException e) {
				//Ignore
			}
			socketIs = null;
			socketOs = null;
		}
	}

	@Override
	public void run() {
		
		// sEndFlag must be set before connect(), since every message written later ends with it.
		sEndFlag = com.lornevo.runtime.Runtime.getInstance().getTcpEndb();
		if (!connect()){
			cause = 1;
			return;
		}
		
		try{
			isRunning = true;
			startTcpListener();
		}catch(Exception ex){
			ex.printStackTrace();
			LogEx.e(TAG, ex.getMessage());
			cause = 5;
			return;
		}

		while(true){
		}
	}
	
	private void startTcpListener(){
		LogEx.d(TAG, "startTcpListener()");
		new TcpListener().start();
	}

	@Override
	public void dealWithEntitySync(final int heart) throws MException {
		// Builds {"entities":[],"token":{"android":<latest token>}} and sends it followed by
		// sEndFlag.
		JsonObject json = new JsonObject();
		JsonArray array = new JsonArray();
		json.add("entities", array);
		JsonObject tmp = new JsonObject();
		tmp.addProperty("android", ConfUtil.getLatestUpdatedAcuToken());
		json.add("token", tmp);
		
		String str = json.toString();
		writeAndflush2Server(str + sEndFlag);	
	}
	
    @Override
    public void terminated(){
    }
    
    /**
     * read() returns -1 only when the peer closes the stream, so a message is logged only after
     * the connection ends. The listener then stops.
     */
    private class TcpListener extends Thread
    {
    	
		public void run() {
			try{
				while(true)
				{
					try {
						// Reads one byte at a time and decodes the bytes as UTF-8 only at the end,
						// so multibyte characters split across reads still decode.
						ByteArrayOutputStream out = new ByteArrayOutputStream();
						int len;
			            while((len = socketIs.read()) != -1) {
			            	out.write(len);
			            }
			            LogEx.d(TAG, "TcpListener the result str == " + out.toString("utf8"));
			            // Both the end-of-stream path and the IOException path break, so the outer
			            // loop body runs once.
			            break;
				    } catch (IOException e) {
				            e.printStackTrace();
				            break;
				    }
				}				
			}catch(Exception ex){
				ex.printStackTrace();
			}
		}    	
    }
    
    private void writeAndflush2Server(String str) {
		// Copies the field to a local so a concurrent disconnect() that nulls socketOs cannot
		// cause a NullPointerException between the check and the write.
		DataOutputStream os = socketOs;
		if(os == null) {
			LogEx.e(TAG, "persistent OutputStream is null !!!");
			return;
		}
		
		try {
			// The logged length counts chars, not the bytes sent; getBytes() uses the platform
			// default charset.
			LogEx.d(TAG, "writeAndflush2Server() length == " + str.length());				
			os.write(str.getBytes());
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
    
	private String getRegistData() throws JSONException {
		Identity identity = new Identity();
		identity.setDomain(com.lornevo.runtime.Runtime.getInstance().getAcldomain());
		identity.setUserid(com.lornevo.runtime.Runtime.getInstance().getUserId());
		identity.setTerminal(com.lornevo.runtime.Runtime.getInstance().getTerminal());
		identity.setSessionid(com.lornevo.runtime.Runtime.getInstance().getSid());
		identity.setVersion(com.lornevo.runtime.Runtime.getInstance().getVersion());
		
		String str  = identity.toJsonObject().toString();		
		String ss = str + sEndFlag;
		return ss;
	}
}

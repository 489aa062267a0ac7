/*
 * Runs a TCP line server on port 8000 that answers each line a client sends. start opens the
 * shared ServerSocket once and launches an accept thread that hands each connection to a cached
 * thread pool. Each ClientHandler reads and answers a first line in its constructor on the
 * accepting thread, then its run loop answers later lines with the sender's address prefixed. stop
 * only clears the running flag, which the accept loop checks after each accept returns.
 */
package com.syvevel.im.utils;

import android.content.Context;
import android.content.Intent;

import com.log.Logger;
import com.syvevel.im.YjbApplication;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class WifiInfoServer {
	private static  final String tag = "GetWifiInfo";
	/**
	 * Static, so every instance shares one listening socket; it is created only while null.
	 */
	private static volatile ServerSocket serverSocket = null;
	private static ExecutorService threadPool = null;
	public static Socket currentSocket = null;
	/**
	 * Tracks connected sockets; a handler removes its own socket on "exit".
	 */
	private static List<Socket> clientSockets = new ArrayList<Socket>();
	private Context context = null;
	private Intent intent = null; 
	private boolean running = false;
	private String message = "";
	private SharePreferenceUtil spUtil;
	
	public WifiInfoServer(Context context) {
		Logger.log(tag, "GetWifiInfo(()");
		this.context = context;
		spUtil = YjbApplication.getInstance().getSpUtil();
	}
	
	public void start() {
		running = true;
		if (null == serverSocket) {

			try {
				serverSocket = new ServerSocket(8000);
			} catch (IOException e) {
			}
		}
		// acceptThread is one Thread per instance, so a second start on the same instance throws
		// IllegalThreadStateException.
		acceptThread.start();
	}

	public void stop() {
		running = false;	
	}
	
	Thread acceptThread = new Thread() {
		@Override
		public void run() {
			threadPool = Executors.newCachedThreadPool();

			while(running) {
				Logger.log(tag, "START accept....");
				try {
					// Blocks until a client connects, so after stop the loop ends only once
					// another connection arrives or accept fails.
					currentSocket = serverSocket.accept();
					clientSockets.add(currentSocket);
					threadPool.execute(new ClientHandler(currentSocket));

				} catch (IOException e) {
				} 
			}

			running = false;
		}
	};
	
	public static class ClientHandler implements Runnable {

		private Socket socket;
		private BufferedReader reader = null;
		private String line = "";

		/**
		 * The first line is read and answered here, on the accept thread, so a client that
		 * connects without sending a line holds up further accepts.
		 */
		public ClientHandler(Socket socket) {
			this.socket = socket;
			try {
				reader = new BufferedReader(new InputStreamReader(socket.getInputStream()));
				line = reader.readLine();

				reply(line);
				Logger.log(tag, line);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		private void reply(String msg) {
			System.out.println(line);
			try {
				PrintWriter pWriter = new PrintWriter(new BufferedWriter( new OutputStreamWriter( socket.getOutputStream())),true);
				pWriter.println(line);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		@Override
		public void run() {
			try {
				while (true) {
					if ((line = reader.readLine()) != null) {
						// "exit" removes the socket from the shared list and closes the reader and
						// the socket before the loop ends.
						if (line.equals("exit")) {
							clientSockets.remove(socket);
							reader.close();
							line = "user:" + socket.getInetAddress()+ "exit total:" + clientSockets.size();
							socket.close();
							reply("");
							break;
						}

						line = socket.getInetAddress() + ":" + line;
						// readLine returning null in the else branch means the client closed its
						// end of the connection.
						reply("YJB:"+line);
					} else {
						// 客户端已断开连接
						break;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				
			}
		}
	}
}

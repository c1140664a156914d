/*
 * Keeps pre-connected sockets to one address: a background thread opens MAX_PP_SOCK_NUM
 * connections, holds them CLEAR_TIMEOUT ms, closes any left, and repeats while DMFLAG is set;
 * getSocket takes one and wakes the thread.
 */
package com.lordara.android.sfilter.client;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.Stack;

@Deprecated
public class PrepareSocketPool {
	boolean DMFLAG=false;
	int MAX_PP_SOCK_NUM=1;
	int CLEAR_TIMEOUT=5000;
	InetSocketAddress inetSockAddr;
	int connectTimeout=0;
	Stack<Socket> socksObjStack=null;
	Thread workerThread=null;
	public PrepareSocketPool(InetSocketAddress _inetSockAddr,int _connectTimeout){
		this.inetSockAddr=_inetSockAddr;
		this.connectTimeout=_connectTimeout;
		this.socksObjStack = new Stack<Socket>();
		DMFLAG=true;
		workerThread = getPrepareWorker();
		workerThread.start();
	}
	Thread getPrepareWorker(){
		return new Thread(){
			public void run(){
				while(DMFLAG){
					
					for(int i=0;i<MAX_PP_SOCK_NUM;i++){
						
						try {
							Socket mySock = new Socket();
							// Port 0 lets the system pick a free local port before connecting.
							mySock.bind(new InetSocketAddress(0));
							mySock.connect(inetSockAddr, connectTimeout);
							
							socksObjStack.push(mySock);
						} catch (Exception e) {
							e.printStackTrace();
							
						}
	
					}
					// An interrupt from getSocket ends this sleep and skips the close loop, so the
					// next pass opens new sockets at once.
					try {
						Thread.sleep(CLEAR_TIMEOUT);
						while(socksObjStack.size()>0){
							Socket sock = socksObjStack.pop();
							sock.close();
						}
					} catch (InterruptedException e) {
					}catch(Exception ioe){
						ioe.printStackTrace();
					}
				}
			}
		};
	}
	public Socket getSocket() throws IOException{
		Socket newSock=null;
		// Stack.pop throws when empty; catching it makes the method return null without waiting.
		try{
			newSock=socksObjStack.pop();
		}catch(Exception e){}
		if(newSock!=null){
			workerThread.interrupt();
		}
		return newSock;
	}
}

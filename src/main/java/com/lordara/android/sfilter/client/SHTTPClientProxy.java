package com.lordara.android.sfilter.client;

import com.lordara.android.sfilter.core.DefaultSHTTPClient;
import com.lordara.android.sfilter.core.DomainSingleSessionStore;
import com.lordara.android.sfilter.core.LocalSocketAcceptor;
import com.lordara.android.sfilter.core.Logger;
import com.lordara.android.sfilter.core.MiscContentsManager;
import com.lordara.android.sfilter.core.PluginManager;
import com.lordara.android.sfilter.core.SHTTPClient;
import com.lordara.android.sfilter.core.SHTTPConstant;
import com.lordara.android.sfilter.core.SessionStore;
import com.lordara.android.sfilter.core.SocketAcceptor;
import com.lordara.android.sfilter.thread.ThreadPool;
import com.lordara.android.sfilter.thread.ThreadPoolException;
import com.lordara.android.sfilter.thread.ThreadPoolItem;
import com.lordara.provider.crypto.LordaraProvider;

import java.io.IOException;
import java.net.Socket;
import java.net.SocketException;

import org.apache.http.ConnectionReuseStrategy;
import org.apache.http.HttpException;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.HttpResponseFactory;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.ConnectionKeepAliveStrategy;
import org.apache.http.conn.params.ConnManagerPNames;
import org.apache.http.conn.params.ConnPerRoute;
import org.apache.http.conn.routing.HttpRoute;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.impl.DefaultHttpRequestFactory;
import org.apache.http.impl.DefaultHttpResponseFactory;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HttpContext;
import org.apache.http.protocol.HttpProcessor;

/**
 * SecureFilter client(PP) proxy instance .
 */
public class SHTTPClientProxy  {
	boolean LOOP_FLAG=false;
	DefaultHttpRequestFactory reqFact = new DefaultHttpRequestFactory();
	SocketAcceptor acpt=null;
	SHTTPClient shttpClient=null;
	ThreadPool trdPool=null;
	SHTTPRequestProcessor[] processor=null;
	Thread acceptThread=null;
	SHTTPClientProxyConfig config=null;
	SHTTPClient extClient=null;
	
	AuthenticateProcess authProc;
	/**
	 * Constructor.
	 * @param config {@link SHTTPClientProxyConfig Configuration object for proxy.}
	 * @throws IOException
	 */
	public SHTTPClientProxy(SHTTPClientProxyConfig config) throws IOException{
		this.config=config;
		this.authProc=new AuthenticateProcess();
		this.authProc.setEnabled(config.isAuthProxyEnabled());
		// Port 0 or a taken port may give a different port, so the real one is written back into
		// the config.
		acpt = new LocalSocketAcceptor(config.getLocalServerPort());
		config.setLocalServerPort(acpt.getPort());
		
		initSystem();
		// Must run after initSystem, which creates shttpClient.
		shttpClient.getParams().setIntParameter("SHTTPLocalProxyPort", acpt.getPort());
		
	}
	
	/**
	 * Create accept thread
	 * 
	 * @return Thread
	 */
	private Thread createAcceptThread(){
		return new Thread(){
			public void run(){
				while (LOOP_FLAG) {
					try {
						Socket sock = acpt.accept();
						
						// Waits up to about 100 × 50 ms = 5 s; on a null result the connection is
						// closed and the accept loop goes on.
						ThreadPoolItem pldot = getIdleThread(100,50);
						if(pldot==null){
							sock.close();
							continue;
						}
						SHTTPRequestProcessor hrp= processor[pldot.getIndex()];
						
						hrp.setSock(sock);
								
						pldot.setRunnable(hrp);
						pldot.awake();
					}catch(SocketException se){
						// This message is the one expected when shutdown closes the acceptor, so
						// it is not logged as an error.
						if(!"The system call was cancelled".equals(se.getMessage())){
							Logger.error("SHTTPClientProxy", "run", "acceptError2",se);
						}
						LOOP_FLAG=false;
						break;
					}catch(Exception e){
						Logger.error("SHTTPClientProxy", "run", "acceptError3",e);
						LOOP_FLAG=false;
						break;
					}
				}
			}
			
		};
	}
	/**
	 * Create SessionStore instance which to make S-http session cookie.
	 * @return {@link SessionStore SessionStore object which to suitable.}
	 */
	private SessionStore createSessionStore(){
		// One store per target host name; any previous session is removed so each proxy starts
		// without a session.
		SessionStore storeRs = DomainSingleSessionStore.getInstance(this.config.getProxyTargetHost().getHostName());
		storeRs.removeSession();
		return storeRs;
	}
	/**
	 * Create SHTTPRequestProcessor instances for assigning socket.
	 * @param poolSize Instance number.
	 * @return {@link SHTTPRequestProcessor The array of SHTTPRequestProcessor object.}
	 */
	private SHTTPRequestProcessor[] cretaeRequestProcessor(
			int poolSize
			,AuthenticateProcess authProc
			,HttpContext context
			,HttpParams params
			,HttpProcessor httpproc
			,ConnectionReuseStrategy connStrategy
			,HttpResponseFactory responseFactory
			, SHTTPClient shttpClient
			){
		// One processor per pool thread; all of them share the same AuthenticateProcess, context,
		// params and client.
		SHTTPRequestProcessor[] processor = new SHTTPRequestProcessor[poolSize];
		for(int i=0;i<processor.length;i++){
			processor[i]=new SHTTPRequestProcessor(
					config
					,authProc
					,context
					,params
					,httpproc
					,connStrategy
					,responseFactory
					,shttpClient
					);
		}
		return processor;
		
	}
	/**
	 * 시스템의 공통 정보와 {@link DefaultSHTTPClient} 객체, 쓰래드 풀을 생성한다.
	 */
	private void initSystem(){

		LordaraProvider.addAsProvider();
		LordaraProvider.changeMode();
		
		EmptyContext context = new EmptyContext();
		HttpProcessor httpproc = new HttpProcessor(){
			public void process(HttpRequest request, HttpContext context)
					throws HttpException, IOException {
			}
			public void process(HttpResponse response, HttpContext context)
					throws HttpException, IOException {
			}
			
		};
		
		// Each local connection is closed after one exchange.
		ConnectionReuseStrategy connStrategy = new ConnectionReuseStrategy(){

			@Override
			public boolean keepAlive(HttpResponse response, HttpContext context) {
				return false;
			}
			
		};
		DefaultHttpResponseFactory responseFactory = new DefaultHttpResponseFactory(); 


		// extClient is always null at this point, so a DefaultSHTTPClient is always created.
		if(extClient!=null){
			this.shttpClient=extClient;
		}else{
			this.shttpClient=new DefaultSHTTPClient(this.config.getProxyTargetHost(),createSessionStore()){
				protected org.apache.http.conn.ClientConnectionManager createClientConnectionManager() {
					SchemeRegistry supportedSchemes = new SchemeRegistry();

					org.apache.http.conn.scheme.SocketFactory sf = MEPoolSocketFactory.getSocketFactory();
					supportedSchemes.register(new org.apache.http.conn.scheme.Scheme("http", sf,80));

					org.apache.http.conn.ssl.SSLSocketFactory sf2 = org.apache.http.conn.ssl.SSLSocketFactory.getSocketFactory();
					sf2.setHostnameVerifier(org.apache.http.conn.ssl.SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);
					supportedSchemes.register(new org.apache.http.conn.scheme.Scheme("https", sf2,443));

					HttpParams params = this.getParams();
					// The total and per-route connection limits both equal the thread count,
					// because every route goes to the single target host.
					params.setIntParameter(ConnManagerPNames.MAX_TOTAL_CONNECTIONS, config.getMultiThreadNum());
	
					ConnPerRoute connPerRoute = new ConnPerRoute(){
						public int getMaxForRoute(HttpRoute route) {
							return config.getMultiThreadNum();
						}
					};
					params.setParameter(ConnManagerPNames.MAX_CONNECTIONS_PER_ROUTE, connPerRoute);
					
					HttpConnectionParams.setStaleCheckingEnabled(params, false);
					HttpConnectionParams.setConnectionTimeout(params, 30000);
					HttpConnectionParams.setSocketBufferSize(params, 8192);
					HttpConnectionParams.setTcpNoDelay(params, true);
					HttpConnectionParams.setSoTimeout(params, 60000);
					// This is the wait for a free pooled connection, 60,000 ms.
					params.setLongParameter(ConnManagerPNames.TIMEOUT, 60*1000);
					
					ClientConnectionManager ccm = new ThreadSafeClientConnManager(getParams(), supportedSchemes);
					return ccm;
				}
				@Override
				protected ConnectionKeepAliveStrategy createConnectionKeepAliveStrategy() {
					if(config.isKeepAliveEnabled()==false){
						return new ConnectionKeepAliveStrategy(){

							@Override
							public long getKeepAliveDuration(
									HttpResponse response,
									HttpContext context) {
								// A negative duration means the connection is never kept alive.
								return -1;
							}
						};
					}else{
						return super.createConnectionKeepAliveStrategy();
					}
				}
				@Override
				protected ConnectionReuseStrategy createConnectionReuseStrategy() {
					if(config.isKeepAliveEnabled()==false){
						return new ConnectionReuseStrategy(){
	
							@Override
							public boolean keepAlive(HttpResponse response,
									HttpContext context) {
								return false;
							}
							
						};
					}else{
						return super.createConnectionReuseStrategy();
					}
				}
			};
		}
		HttpParams params = new BasicHttpParams();
		params
		.setIntParameter(CoreConnectionPNames.SO_TIMEOUT, 60*1000)
				.setIntParameter(CoreConnectionPNames.SOCKET_BUFFER_SIZE, 8 * 1024)
				.setBooleanParameter(CoreConnectionPNames.STALE_CONNECTION_CHECK, false)
				.setBooleanParameter(CoreConnectionPNames.TCP_NODELAY, true);
		this.processor = cretaeRequestProcessor(
				this.config.getMultiThreadNum()
				,authProc
				,context
				,params
				,httpproc
				,connStrategy
				,responseFactory
				,this.shttpClient
			);
		// The guard stops a second pool being created if initSystem runs again.
		if(trdPool==null){
			trdPool = new ThreadPool(this.config.getMultiThreadNum(),"SFilterClientProxy");
			trdPool.startPool();
		}
	}

	@Override
	public void finalize(){
		shutdown();
	}
	/**
	 * Callback auto-ping setting flag.
	 * @return boolean auto-ping enabled flag
	 */
	public boolean getAutoPingEnabled(){
		return this.shttpClient.getAutoPingEnabled();
	}

	/**
	 * Rational get idle Socket processing thread.
	 * @param tryCount The trying count to get thread.
	 * @param waitTime If not exist Idle thread, thread be sleep fot waitTime.
	 * @return Any idle thread.
	 */
	protected ThreadPoolItem getIdleThread(int tryCount,long waitTime){
		int cnt=0;
		while(true){
			// A value of -1 retries forever; otherwise the method returns null after tryCount
			// failed attempts.
			if(tryCount!=-1){
				if(cnt++ < tryCount){
				}else{
					return null;
				}
			}
			try{
				return trdPool.getIdle();

			}catch(ThreadPoolException re){
				Logger.info("SHTTPClientProxy", "getIdleThread", "Not exist idle thread");
				try{

					Thread.sleep(waitTime);
				}catch(Exception e2){}
			}
		}
	}
	/**
	 * Callback misc data manager by userSession
	 * @param userSession
	 * @return {@link MiscContentsManager}
	 */
	public MiscContentsManager getMiscContentsManager(String userSession){
		return this.shttpClient.getMiscContentsManager(userSession);
	}

	/**
	 * Get Parameter object for proxy object.
	 * @return Param
	 */
	public HttpParams getParams(){
		return this.shttpClient.getParams();
	}
	
	/**
	 * {@link PluginManager Callback plugin manager of the client.}
	 * @return {@link PluginManager}
	 */
	public PluginManager getPluginManager(){
		return this.shttpClient.getPluginManager();
	}
	/**
	 * Get socket local port.
	 * @return port
	 */
	public int getPort(){
		return acpt.getPort();
	}
	/**
	 * Callback Proxy configuration data object.
	 * @return {@link SHTTPClientProxyConfig}
	 */
	public SHTTPClientProxyConfig getProxyConfig(){
		return config;
	}
	/**
	 * Callback SHTTPClient object <code>(DefaultSHTTPClient)</code>.
	 * @return {@link SHTTPClient}
	 */
	public SHTTPClient getSHTTPClient(){
		return this.shttpClient;
	}
	/**
	 * Check proxy is alive.
	 * @return status (true or false).
	 */
	public boolean isAliveProxy(){
		return this.LOOP_FLAG;
	}
	
	/**
	 * Send ping message to S-filter server. 
	 */
	public void ping() {
		long puttingTS = 0L;
		try {
			puttingTS=System.currentTimeMillis();
			this.shttpClient.ping();
		} catch (Exception e) {
			Logger.debug("SHTTPClientProxy", "ping","ping error",e);
		}finally{
			
			// Runs even when the ping fails, so the duration is logged in both cases.
			Logger.debug("SHTTPClientProxy", "ping","ping duration : "+(System.currentTimeMillis() - puttingTS)+"ms");
		}
		
		
	}
	/**
	 * Set auto-ping flag.
	 * @param enabled active auto ping service.
	 */
	public void setAutoPingEnabled(boolean enabled){
		this.shttpClient.setAutoPingEnabled(enabled);
	}
	/**
	 * Register misc data manager
	 * @param variableScope String
	 * @param micManager
	 */
	public void setMiscContentsManager(String variableScope,MiscContentsManager micManager){
		this.shttpClient.setMiscContentsManager(variableScope, micManager);
	}
		
	/**
	 * Close and shutdown the system.
	 */
	public void shutdown(){
		// Clear the flag before closing the acceptor so that the accept thread stops instead of
		// looping.
		LOOP_FLAG=false;
		try{
			acpt.close();
		}catch(Exception se){
			Logger.error("SHTTPClientProxy", "shutdown", "serverSock.close",se);
		}
		if(trdPool!=null){
			trdPool.stopPool();
		}
		Logger.info("SHTTPClientProxy", "shutdown", "Proxy stoped ("+config.getLocalServerPort()+")");
	}
	/**
	 * Start proxy instance.
	 */
	public void startup(){
		this.LOOP_FLAG=true;
		acceptThread=createAcceptThread();
		acceptThread.setName("SFilterClientProxy");
		acceptThread.start();
		Logger.info("SHTTPClientProxy", "startup", "Proxy started ("+config.getLocalServerPort()+")");
	}
	/**
	 * 타겟 호스트를 로컬 프록시 주소로 바꾼 URL String 을 리턴한다.
	 * 인증이 필요한 경우 접근 토큰을 쿼리에 추가한다.
	 * @param url
	 * @return 프록시용 URL String (오류 시 원래 url)
	 */
	public String toShttpUrl(String url){
		try{
			StringBuffer root = new StringBuffer();
			String shttpHost = "localhost:"+acpt.getPort(); 
			String replacedURL;
			// A non-default port is replaced together with its host and port; on port 80 the
			// host:80 form is replaced first, then the bare host.
			if(shttpClient.getTargetHost().getPort()!=-1 && shttpClient.getTargetHost().getPort()!=80){
				// replaceAll treats the host name as a regex, so each dot matches any character.
				replacedURL=url.replaceAll(shttpClient.getTargetHost().getHostName()+":"+shttpClient.getTargetHost().getPort(),shttpHost);
				root.append(replacedURL);
			}else{
				String targetHost=shttpClient.getTargetHost().getHostName();
				//regard port 80
				replacedURL=url.replaceAll(targetHost+":80",shttpHost);
				replacedURL=replacedURL.replaceAll(targetHost,shttpHost);
				root.append(replacedURL);
			}
			// javascript: URLs and already-authenticated clients get no token.
			if(url.startsWith("javascript:") || this.authProc.isAuthenticated() || this.config.isAuthProxyEnabled()==false){
				return root.toString();
			}else{
				// The token goes before any fragment part, which is never sent.
				String fragment="";
				int hashIdx=root.indexOf("#");
				if(hashIdx!=-1){
					fragment=root.substring(hashIdx);
					root.setLength(hashIdx);
				}
				if(root.indexOf("?")!=-1){
					root.append("&"+SHTTPConstant.TOKEN_QUERY_NAME+"="+this.authProc.getToken());	
				}else{
					root.append("?"+SHTTPConstant.TOKEN_QUERY_NAME+"="+this.authProc.getToken());
				}
				root.append(fragment);
				
			}
			
			return root.toString();
		}catch(Exception e){
			Logger.error("SHTTPClientProxy","toShttpUrl" ,url,e);
			// On any failure, including a missing SHA1PRNG, the unmodified url is returned.
			return url;
		}
		
	}
	

}

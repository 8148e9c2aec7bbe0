package com.cyrabex.qpossdk.network;

import android.os.Bundle;

import java.util.Map;

final class RequestThread extends Thread {
	
	final AbstractNet owner;
	
	private Map params;
	
	private HttpHelper httpHelper;
	
	private boolean finished;

	public RequestThread(AbstractNet executor, Map param) {
		
		owner = executor;
		params = null;
		httpHelper = null;
		finished = false;
		
		params = param;
	}

	@Override
	public final void run() {
		// With no params, the thread returns at once and the owner is never notified.
		if( params == null ) {
			return;
		}
		
		Bundle bundle = null;
		httpHelper = new HttpHelper();
		
		String url = String.valueOf(params.get( "request_url" ));
		String method = String.valueOf(params.get("http_method"));
		// Routing keys are removed so they are not sent as request fields. This changes the
		// caller's map.
		params.remove( "request_url" );
		params.remove( "response" );
		params.remove( "http_method" );
		
		// HttpsPost uses the same post call as post. An unknown method leaves bundle null, and
		// that null is still passed to handleResponse.
		if ("post".equals(method)) {
			
			bundle = httpHelper.post(url, params);
			
		} else if( "get".equals( method ) ) {
			
			bundle = httpHelper.get( url, params );
			
		} else if( "HttpsPost".equals( method ) ) {
			bundle = httpHelper.post(url, params);
		} else if( "FXPOST".equals( method )) {
			
			bundle = httpHelper.fxPost(url, params);
		}
		
		owner.handleResponse(bundle);
		finished = true;
	}

	// Called by AbstractNet.stop, which has already set stopped, so handleResponse answers 6.
	final void stopNet() {
		interrupt();
	}

}

package com.dataeye.cache;

import java.io.IOException;

import org.apache.http.client.HttpRequestRetryHandler;
import org.apache.http.protocol.HttpContext;

class RetryHandler implements HttpRequestRetryHandler {

	@Override
	public boolean retryRequest(IOException exception, int executionCount, HttpContext context) {
		// Do not retry if over max retry count
		return (executionCount < UploadSwitch.getRetryTime());
	}

}

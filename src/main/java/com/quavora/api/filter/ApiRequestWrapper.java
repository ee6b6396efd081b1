/*
 * Wraps an HTTP request so that its body is read once into memory and can be replayed, then parses
 * parameters into a per-thread map. The constructor buffers the body for non-GET requests.
 * doProcess clears the thread's map, stores the wrapper under "request", and picks a parser from
 * the method and content type. Each parser fills the shared PARAMS map from the body and the query
 * string. getInputStream and getReader serve fresh readers over the buffered bytes, so later
 * consumers still see the body.
 */
package com.quavora.api.filter;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.parser.Feature;
import com.google.common.base.Splitter;
import com.google.common.collect.Maps;
import com.quavora.z1.core.context.Context;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.servlet.ReadListener;
import javax.servlet.ServletInputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;

import org.apache.commons.lang3.StringUtils;
import org.springframework.http.MediaType;
import org.springframework.util.MultiValueMap;
import org.springframework.web.multipart.MultipartFile;
import org.springframework.web.multipart.MultipartHttpServletRequest;
import org.springframework.web.multipart.MultipartResolver;

public class ApiRequestWrapper extends HttpServletRequestWrapper {
	/**
	 * This map is kept per thread, and a pooled thread keeps it between requests, so doProcess
	 * must clear it before filling it.
	 */
	public static ThreadLocal<Map<String, Object>> PARAMS = ThreadLocal.withInitial(HashMap::new);

	private byte[] mBody;

	public ApiRequestWrapper(HttpServletRequest request){
		super(request);
		// Only non-GET requests have their body consumed and buffered; for GET, mBody stays null.
		if (!request.getMethod().equalsIgnoreCase("get")) {
			mBody = getBody(request);
		}
	}
	private byte[] getBody(HttpServletRequest request) {
		return HttpContextUtils.getBodyBytes(request);
	}
	public String getBody() {
		return new String(this.mBody, StandardCharsets.UTF_8);
	}
	public Map<String, String> getParameterMapAll(){
		return HttpContextUtils.getParameterMapAll(this);
	}
	@Override
	public BufferedReader getReader() throws IOException {
		// Decodes the buffered bytes as UTF-8, whatever charset the request declares.
		return new BufferedReader(new InputStreamReader(getInputStream(), StandardCharsets.UTF_8));
	}

	/**
	 * 解析参数
	 * @throws IOException 
	 */
	public void doProcess() throws IOException {
		Map<String, Object> threadLocalParam = PARAMS.get();
		threadLocalParam.clear();
		threadLocalParam.put("request", this);

		if ("GET".equalsIgnoreCase(this.getMethod())) {
			doQueryStringParam();
		} else if (this.getContentType() != null) {
			if (this.getContentType().contains(MediaType.APPLICATION_FORM_URLENCODED_VALUE)) {
				doFormUrlEncoded();
			} else if (this.getContentType().contains(MediaType.APPLICATION_JSON_VALUE)) {
				doJson();
			} else if (this.getContentType().contains(MediaType.TEXT_HTML_VALUE)) {
				doTextHtml();
			} else if (this.getContentType().contains(MediaType.MULTIPART_FORM_DATA_VALUE)) {
				doMultipart();
			}
		}
	}

	public void doTextHtml() throws UnsupportedEncodingException {
		doQueryStringParam();
	}
	public void doMultipart() throws IOException {
		MultipartResolver resolver = Context.getInstance().getBean(MultipartResolver.class);

		// Each form field name maps to the full list of files uploaded under that name.
		if(resolver.isMultipart(this)) {
			MultipartHttpServletRequest multiRequest = resolver.resolveMultipart(this);
			MultiValueMap<String, MultipartFile> fileParams = multiRequest.getMultiFileMap();
			Iterator<String> filenames = fileParams.keySet().iterator();
			while(filenames.hasNext()) {
				String fileParam = filenames.next();
				List<MultipartFile> files = fileParams.get(fileParam);
				PARAMS.get().put(fileParam, files);
				System.out.println(files.get(0).getOriginalFilename());
			}
		}  
		
		doQueryStringParam();
	}

	@SuppressWarnings("unchecked")
	protected void doJson() throws UnsupportedEncodingException {
		String body = this.getBody();
		if (StringUtils.isNotEmpty(body)) {
			// A JSON object merges its keys into the map, and a top-level array is kept whole
			// under "body"; any other JSON value adds nothing. The query string is parsed
			// afterwards, so a query parameter overrides a body key of the same name.
			Object obj = JSON.parse(body, Feature.DisableSpecialKeyDetect);
			if (obj instanceof Map<?, ?>) {
				PARAMS.get().putAll((Map<String, Object>)obj);
			} else if (obj instanceof JSONArray) {
				PARAMS.get().put("body", obj);
			}
		}
		doQueryStringParam();
	}

	protected void doFormUrlEncoded() throws UnsupportedEncodingException {
		Map<String, Object> tmpParams = Maps.newHashMap();
		String body = this.getBody();
		if (StringUtils.isNotEmpty(body)) {
			
			List<String> formParam = Splitter.on("&").trimResults().omitEmptyStrings().splitToList(body);
			for (String fparam :formParam) {
				// split only at the first '=' so values may contain '='
				List<String> keyValue = Splitter.on("=").limit(2).trimResults().splitToList(fparam);
				// Only the value is URL-decoded and the key is kept raw, so the body a=1&b=x%3Dy&c
				// gives a="1", b="x=y" and c="". A repeated key keeps its last value.
				String val = keyValue.size() > 1 ? URLDecoder.decode(keyValue.get(1), "UTF-8") : "";
				tmpParams.put(keyValue.get(0), val);
			}
		}
		
		doQueryStringParam();
		
		if (tmpParams.size() > 0) {
			//URL和Body中存在相同的参数, 以Body中为准
			PARAMS.get().putAll(tmpParams);
		}
	}
	
	protected void doQueryStringParam() throws UnsupportedEncodingException {
		Map<String, Object> tmpParams = Maps.newHashMap();
		String queryString = this.getQueryString();
		if (StringUtils.isNotEmpty(queryString)) {

			List<String> queryStringParam = Splitter.on("&").trimResults().omitEmptyStrings().splitToList(queryString);
			for (String fparam :queryStringParam) {
				// split only at the first '=' so values may contain '='
				List<String> keyValue = Splitter.on("=").limit(2).trimResults().splitToList(fparam);
				String val = keyValue.size() > 1 ? URLDecoder.decode(keyValue.get(1), "UTF-8") : "";
				tmpParams.put(keyValue.get(0), val);
			}
		}
		if (tmpParams.size() > 0) {
			PARAMS.get().putAll(tmpParams);
		}
	}
	
	@Override
	public ServletInputStream getInputStream() throws IOException {
		// Each call builds a new stream over the same buffered bytes, so any later consumer can
		// read the body again; read returns -1 once the bytes are used up.
		ByteArrayInputStream bais = new ByteArrayInputStream(mBody);

		return new ServletInputStream() {
			@Override
			public boolean isFinished() {
				return false;
			}

			@Override
			public boolean isReady() {
				return false;
			}

			@Override
			public void setReadListener(ReadListener readListener) {

			}

			@Override
			public int read() throws IOException {
				return bais.read();
			}
		};
	}
}

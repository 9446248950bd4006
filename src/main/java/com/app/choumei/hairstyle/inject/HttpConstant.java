/*
 * Holds shared HTTP settings: 15-second read and connect timeouts in milliseconds, the UTF-8
 * charset for encoding and decoding, and the network-type and header names used for CMWAP
 * connections.
 */
package com.app.choumei.hairstyle.inject;

public class HttpConstant {
	
	/**
	 * 读取超时
	 */
	public static final int SO_TIME_OUT = 15 * 1000;
	
	/**
	 * 连接超时
	 */
	public static final int CONN_TIME_OUT = 15 * 1000;
	/**
	 * WIFI网络标识
	 */
	public static final String NETWORK_WIFI = "WIFI";
	/**
	 * 移动联通CMWAP网络标识
	 */
	public static final String NETWORK_CMWAP = "cmwap";
	
	/**
	 * 接口字符编码
	 */
	public static final String ENCODE_CHARSET = "utf-8";
	
	/**
	 * 接口字符解码
	 */
	public static final String DECODE_CHARSET = "utf-8";
	
	/*
	 * CMWAP 网络系统参数
	 */
	public static final String NETWORK_HEADER_HOST = "Host";
	public static final String NETWORK_CMWAP_HEADER = "X-Online-Host";
	
	
}

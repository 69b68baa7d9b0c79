/*
 * Per-request connection settings; with no proxy set, the request connects directly over
 * "internet".
 */
package com.belnerel.http;

/**
 * WEB 接口的连接信息类
 */
public class ConnectBean {
	public boolean beProxy = false;
	public String proxy = null;
	public String port  = null;
	public String apType = "internet";
	public String authentication = null;
}

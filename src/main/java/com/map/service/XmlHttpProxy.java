package com.map.service;

/**
 * 代理的调试开关
 */
public class XmlHttpProxy
{
	/**
	 * 调试模式，配置项 debug 为 "true"（不分大小写）时打开，类加载时读一次
	 */
	public static boolean bIsDebug = Boolean.parseBoolean( proxConf.getProperty( proxConf.Key_debug ) );
}

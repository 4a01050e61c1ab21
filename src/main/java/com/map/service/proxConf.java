/*
 * Holds the proxy settings in a static Properties table loaded from the classpath resource
 * /proxConf.properties, together with the key names and default values used to read it. The
 * no-argument constructor loads the resource only while the table is still null, and the file-path
 * constructor always replaces the table, so getProperty reads whatever was loaded last.
 * getProperty creates the shared instance on first use to trigger loading, and saveConf writes the
 * table back to the resource's file location. main prints class-loader and working-directory
 * paths, then saves.
 */
package com.map.service;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class proxConf
{
	/**
	 * Shared by every instance and by the static getProperty; null until a constructor runs.
	 */
	private static java.util.Properties properties = null;

	/**
	 * 电力地图服务 URL
	 */
	public static final String Key_bjMapurl = "bjMapurl";

	/**
	 * 城市地图服务
	 */
	public static final String Key_ezserverurl = "ezserverurl";

	/**
	 * 城市服务参数
	 */
	public static final String Key_ezmappara = "ezmappara";

	/**
	 * 电力地图服务用户名
	 */
	public static final String Key_user = "user";

	/**
	 * 电力地图服务用户密码
	 */
	public static final String Key_password = "password";

	/**
	 * 电力地图服务用户的IP
	 */
	public static final String Key_outerip = "outerip";

	/**
	 * 不输出日记
	 */
	public static final String Key_nolog = "nolog";

	/**
	 * 调试模式，主要是输出代理经过的URL
	 */
	public static final String Key_debug = "debug";

	/**
	 * 电力地图服务URL默认值
	 */
	public static final String Key_bjMapurl_default = "http://172.26.15.7/service/MapEngine?";

	/**
	 * 城市地图服务
	 */
	public static final String Key_ezserverurl_default = "http://172.26.15.43/EzServer/js/EzMapAPI.jsp";

	/**
	 * 城市服务参数
	 */
	public static final String Key_ezmappara_default = "provider=easymap";

	/**
	 * 配置文件的路径字符串
	 */
	private static final String strConf = "/proxConf.properties";

	/**
	 * 实例
	 */
	private static proxConf instance = null;

	/**
	 * Creating the instance is what loads the properties, through the no-argument constructor.
	 */
	public static proxConf getInstance( )
	{
		if( instance == null )
		{
			instance = new proxConf( );
		}
		return instance;
	}

	public proxConf( )
	{
		try
		{
			// Loads only once; later instances reuse the existing table even if loading left it
			// empty.
			if( properties == null )
			{
				properties = new java.util.Properties( );
				// The leading "/" resolves the name from the classpath root rather than this
				// package; when the resource is absent the stream is null, load throws, and the
				// exception is caught, leaving an empty table in which every key reads as null.
				InputStream pIn = getClass( ).getResourceAsStream( strConf );
				properties.load( pIn );
				pIn.close( );

			}
		}
		catch( Exception Err )
		{}
	}//构造方法

	public void saveConf( )
	{
		try
		{
			java.net.URL pURL = getClass( ).getResource( strConf );
			// The resource URL's file part is used as a disk path, so saving needs the resource to
			// be a plain file; otherwise the exception is printed and nothing is written.
			OutputStream pOut = new FileOutputStream( pURL.getFile( ) );
			if( properties != null )
			{
				System.out.println( "save..." );
				properties.store( pOut, "" );
			}
			pOut.close( );
		}
		catch( Exception Err )
		{
			Err.printStackTrace( );
		}
	}

	/**
	 * 构造函数
	 * @param strFile
	 */
	public proxConf( String strFile )
	{
		// Replaces the shared table unconditionally, so later getProperty calls read this file
		// instead.
		properties = new java.util.Properties( );
		try
		{
			InputStream pIn = new FileInputStream( strFile );
			properties.load( pIn );
			pIn.close( );
		}
		catch( Exception Err )
		{
			Err.printStackTrace( );
		}
	}

	/**
	 * 得到properties的Key对应值
	 * @param strProp
	 */
	public static String getProperty( String strProp )
	{
		String strValue = "";
		try
		{
			// The no-argument constructor skips loading when a table already exists, so a table
			// loaded from a file path is kept.
			if( instance == null )
			{
				instance = new proxConf( );
			}
			// An absent key yields null, which lets bjManager.getURL fall back to its default; the
			// empty string is returned only when an exception is caught.
			strValue = properties.getProperty( strProp );
		}
		catch( Exception Err )
		{
			System.out.println( new StringBuffer( "getProperty(" ).append( strProp ).append( "):" ).append(
							Err.getMessage( ) ).toString( ) );

		}
		return strValue;
	}

	/**
	 * 测试用
	 * @param args
	 */
	public static void main( String[] args )
	{

		// class namespace test ...

		System.out.println( Thread.currentThread( ).getContextClassLoader( ).getResource( "" ) );
		System.out.println( proxConf.class.getClassLoader( ).getResource( "" ) );
		System.out.println( ClassLoader.getSystemResource( "" ) );
		System.out.println( proxConf.class.getResource( "" ) );
		System.out.println( proxConf.class.getResource( "/" ) );
		System.out.println( new java.io.File( "" ).getAbsolutePath( ) );
		System.out.println( System.getProperty( "user.dir" ) );
		java.net.URL pURL = proxConf.class.getResource( strConf );
		System.out.println( pURL.getFile( ) );

		// File test...
		proxConf pServiceConfBean = new proxConf( );
		pServiceConfBean.saveConf( );

	}
}

/*
 * Sends permission-check and log-write requests to the map service as URL query strings and reads
 * the answer from an attribute of the first MapEngine element in the XML reply. Both public
 * methods build the request from getURL's base plus URL-encoded parameters, fetch and parse it in
 * one DocumentBuilder call, and return false when the request or the reply handling throws. getURL
 * reads the base from proxConf once and keeps it in a static field shared by every instance. main
 * runs the check, and optionally the log call, from the command line.
 */
package com.map.service;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;

/**
 * 检查权限、写日志
 */
public class bjManager
{
	/**
	 * Stays null until the first getURL call; static, so later changes to the properties are not
	 * seen afterwards.
	 */
	private static String strURL = null;

	public bjManager( )
	{
	}

	/**
	 * 验证合法性
	 * @param strUserName
	 * @param strPassword
	 * @param strIP
	 */
	public boolean isValid( String strUserName, String strPassword, String strIP )
	{
		boolean flag = false;
		String url = getURL( );
		String strEncPassword = encodeParam( strPassword );
		// Parameters are appended straight after the base, so the base must end with "?" or "&",
		// as the default does; for example, a user name "a b" is sent as "a+b".
		String QueryString = new StringBuffer( url ).append( "request=checkpermission&IP=" ).append( encodeParam( strIP ) ).append(
						"&username=" ).append( encodeParam( strUserName ) ).append( "&password=" ).append( strEncPassword ).toString( );
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance( );
		dbf.setValidating( false );
		try
		{
			// 不解析外部实体
			dbf.setFeature( "http://xml.org/sax/features/external-general-entities", false );
			dbf.setFeature( "http://xml.org/sax/features/external-parameter-entities", false );
			DocumentBuilder db = dbf.newDocumentBuilder( );
			if( XmlHttpProxy.bIsDebug )
			{
				// The password is masked by replacing its encoded form, so the printed request
				// never shows it.
				System.out.println( new StringBuffer( "验证请求==>:" ).append(
								QueryString.replace( "&password=" + strEncPassword, "&password=***" ) ).toString( ) );
			}
			// parse(String) treats the argument as a URI, so this single call performs the HTTP
			// request and parses its reply.
			Document doc = db.parse( QueryString );
			// A missing element or attribute raises NullPointerException, which is caught below
			// and leaves the result false; "true" in any letter case is the only accepted value.
			String strTmp = doc.getElementsByTagName( "MapEngine" ).item( 0 ).getAttributes( ).getNamedItem(
							"checkPermission" ).getNodeValue( );
			if( strTmp != null && strTmp.equalsIgnoreCase( "true" ) )
			{
				flag = true;
			}
		}
		catch( Exception e )
		{
			System.out.println( e.getMessage( ) );
		}
		return flag;
	}

	/**
	 * 记录日志
	 * @param strIP
	 * @param strUserName
	 * @param strPassword
	 * @param strInfo
	 */
	public boolean writeLog( String strIP, String strUserName, String strPassword, String strInfo )
	{
		String url = getURL( );
		String strEncPassword = encodeParam( strPassword );
		String QueryString = new StringBuffer( url ).append( "request=writelog&IP=" ).append( encodeParam( strIP ) ).append(
						"&username=" ).append( encodeParam( strUserName ) ).append( "&password=" ).append( strEncPassword ).append(
						"&loginfo=" ).append( encodeParam( strInfo ) ).toString( );
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance( );
		dbf.setValidating( false );
		boolean flag = false;
		// Starts empty rather than null so the checks after the try block still run when the
		// request fails.
		String sflag = "";
		try
		{
			// 不解析外部实体
			dbf.setFeature( "http://xml.org/sax/features/external-general-entities", false );
			dbf.setFeature( "http://xml.org/sax/features/external-parameter-entities", false );
			DocumentBuilder db = dbf.newDocumentBuilder( );
			if( XmlHttpProxy.bIsDebug )
			{
				System.out.println( new StringBuffer( "日记请求==>:" ).append(
								QueryString.replace( "&password=" + strEncPassword, "&password=***" ) ).toString( ) );
			}
			Document doc = db.parse( QueryString );
			sflag = doc.getElementsByTagName( "MapEngine" ).item( 0 ).getAttributes( ).getNamedItem( "writeLog" )
							.getNodeValue( );
		}
		catch( Exception e )
		{
			System.out.println( e.getMessage( ) );
		}
		// Only the exact value "SUCCESS" gives true; "FAILURE", any other value or a failed
		// request all return false.
		if( sflag.equals( "SUCCESS" ) )
		{
			flag = true;
		}
		else if( sflag.equals( "FAILURE" ) )
		{
			flag = false;
		}
		return flag;
	}

	private static String encodeParam( String strValue )
	{
		// Null passes through, and the StringBuffer then appends the text "null" for that
		// parameter.
		if( strValue == null )
		{
			return null;
		}
		try
		{
			return URLEncoder.encode( strValue, "UTF-8" );
		}
		catch( UnsupportedEncodingException e )
		{
			// Every Java platform must support UTF-8, so this wraps an exception that cannot
			// arise.
			throw new IllegalStateException( e );
		}
	}

	/**
	 * 得到代理URL
	 */
	public static String getURL( )
	{
		if( strURL == null )
		{
			// Falls back to the built-in default when the key is absent, which includes the case
			// where the properties resource could not be read.
			strURL = proxConf.getProperty( proxConf.Key_bjMapurl );
			if( strURL == null )
			{
				strURL = proxConf.Key_bjMapurl_default;
			}
		}
		return strURL;
	}

	public void test( )
	{
		System.out.println( "test...." );
	}

	/**
	 * 命令行: bjManager USER PASSWORD IP [INFO]，打印 isValid 的结果，给出 INFO 时再打印 writeLog 的结果
	 * @param args
	 */
	public static void main( String[] args )
	{
		if( args.length < 3 )
		{
			System.out.println( "Usage: bjManager USER PASSWORD IP [INFO]" );
			return;
		}
		bjManager pManager = new bjManager( );
		System.out.println( pManager.isValid( args[0], args[1], args[2] ) );
		if( args.length > 3 )
		{
			// writeLog takes the IP first, so the arguments are reordered from USER PASSWORD IP.
			System.out.println( pManager.writeLog( args[2], args[0], args[1], args[3] ) );
		}
	}
}

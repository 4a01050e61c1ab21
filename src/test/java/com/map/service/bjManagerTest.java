/*
 * The tests start an HTTP server on a free loopback port whose one handler records the raw query
 * of each request and answers with the current strReply, then load a temporary properties file
 * that points bjMapurl at that server and sets debug. Each test sets strReply before calling
 * bjManager, then checks the boolean it returns and the query the server recorded.
 */
package com.map.service;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.sun.net.httpserver.HttpServer;

/**
 * 对本机的小服务验证权限、写日志；配置来自指定文件
 */
class bjManagerTest
{
	/**
	 * One server serves every test in the class and is stopped only in stopServer.
	 */
	private static HttpServer pServer;

	/**
	 * Ends with "?" so the request parameters can follow it directly; the same string is written
	 * to the config as bjMapurl and compared with getURL.
	 */
	private static String strURL;

	/** 服务的回答 */
	private static String strReply;

	/** 服务收到的查询串 */
	private static String strQuery;

	@BeforeAll
	static void startServer( ) throws Exception
	{
		// Port 0 lets the system pick a free port, which is read back to build strURL.
		pServer = HttpServer.create( new InetSocketAddress( "127.0.0.1", 0 ), 0 );
		pServer.createContext( "/service/MapEngine", pExchange ->
		{
			// Kept undecoded so the tests can compare the exact percent-encoding that bjManager
			// sends.
			strQuery = pExchange.getRequestURI( ).getRawQuery( );
			// strReply is read on each request, so the value a test sets just before its call is
			// the one returned.
			byte[] pBody = strReply.getBytes( StandardCharsets.UTF_8 );
			pExchange.sendResponseHeaders( 200, pBody.length );
			try( OutputStream pOut = pExchange.getResponseBody( ) )
			{
				pOut.write( pBody );
			}
		} );
		pServer.start( );
		strURL = "http://127.0.0.1:" + pServer.getAddress( ).getPort( ) + "/service/MapEngine?";
		Path pFile = Files.createTempFile( "proxConf", ".properties" );
		Files.writeString( pFile, "bjMapurl=" + strURL + "\ndebug=TRUE\n" );
		// namedFileReplacesClasspathConf relies on this call: afterwards, getURL and getProperty
		// must return this file's values.
		new proxConf( pFile.toString( ) );
	}

	@AfterAll
	static void stopServer( )
	{
		pServer.stop( 0 );
	}

	@Test
	void namedFileReplacesClasspathConf( )
	{
		assertEquals( strURL, bjManager.getURL( ) );
		assertEquals( "TRUE", proxConf.getProperty( proxConf.Key_debug ) );
	}

	@Test
	void isValidSendsEncodedQuery( )
	{
		strReply = "<MapEngine checkPermission=\"TRUE\"/>";
		assertTrue( new bjManager( ).isValid( "a b&c", "p&w d", "127.0.0.1" ) );
		// Spaces become "+" and "&" becomes "%26", and the parameters arrive in the order request,
		// IP, username, password.
		assertEquals( "request=checkpermission&IP=127.0.0.1&username=a+b%26c&password=p%26w+d", strQuery );
	}

	@Test
	void isValidDeniesOtherReplies( )
	{
		// Covers an explicit false, a missing attribute and a body that is not XML; each must give
		// false.
		for( String strTmp : new String[] { "<MapEngine checkPermission=\"false\"/>", "<MapEngine/>", "not xml" } )
		{
			strReply = strTmp;
			assertFalse( new bjManager( ).isValid( "u", "p", "127.0.0.1" ), strTmp );
		}
	}

	@Test
	void writeLogSendsInfoAndReadsResult( )
	{
		bjManager pManager = new bjManager( );
		strReply = "<MapEngine writeLog=\"SUCCESS\"/>";
		// Non-ASCII log text is expected as percent-encoded UTF-8 bytes.
		assertTrue( pManager.writeLog( "127.0.0.1", "u", "p", "登录 a&b" ) );
		assertEquals( "request=writelog&IP=127.0.0.1&username=u&password=p&loginfo=%E7%99%BB%E5%BD%95+a%26b", strQuery );
		strReply = "<MapEngine writeLog=\"FAILURE\"/>";
		assertFalse( pManager.writeLog( "127.0.0.1", "u", "p", "x" ) );
	}

	@Test
	void debugLineHidesPassword( )
	{
		strReply = "<MapEngine checkPermission=\"true\"/>";
		ByteArrayOutputStream pBuffer = new ByteArrayOutputStream( );
		PrintStream pOld = System.out;
		// The debug line goes to System.out, so it is captured here; the finally block restores
		// System.out even when the call throws.
		System.setOut( new PrintStream( pBuffer, true, StandardCharsets.UTF_8 ) );
		try
		{
			new bjManager( ).isValid( "u", "secret", "127.0.0.1" );
		}
		finally
		{
			System.setOut( pOld );
		}
		String strOut = pBuffer.toString( StandardCharsets.UTF_8 );
		assertTrue( strOut.contains( "&username=u&password=***" ), strOut );
		assertFalse( strOut.contains( "secret" ), strOut );
	}
}

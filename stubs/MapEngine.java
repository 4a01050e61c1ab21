/*
 * MapEngine 的替身（stand-in）：不是真正的电力地图服务，只在本机回答 bjManager 的两个请求。
 * 用法: java stubs/MapEngine.java [PORT] [USERS FILE] [LOG FILE]
 * 用户文件每行一个 "USER PASSWORD IP"；writelog 通过检查后向日志文件追加一行。
 */
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class MapEngine
{
	private static Path pUsers;

	private static Path pLog;

	public static void main( String[] args ) throws Exception
	{
		int nPort = args.length > 0 ? Integer.parseInt( args[0] ) : 8090;
		pUsers = Paths.get( args.length > 1 ? args[1] : "stubs/users.txt" );
		pLog = Paths.get( args.length > 2 ? args[2] : "stubs/MapEngine.log" );
		HttpServer pServer = HttpServer.create( new InetSocketAddress( "127.0.0.1", nPort ), 0 );
		pServer.createContext( "/service/MapEngine", MapEngine::handle );
		pServer.start( );
		System.out.println( "MapEngine stand-in on http://127.0.0.1:" + nPort + "/service/MapEngine?" );
	}

	private static void handle( HttpExchange pExchange ) throws java.io.IOException
	{
		// 参数按 UTF-8 解码
		Map<String, String> pParams = new HashMap<>( );
		String strQuery = pExchange.getRequestURI( ).getRawQuery( );
		for( String strPair : ( strQuery == null ? "" : strQuery ).split( "&" ) )
		{
			int nIndex = strPair.indexOf( '=' );
			if( nIndex > 0 )
			{
				pParams.put( strPair.substring( 0, nIndex ), URLDecoder.decode( strPair.substring( nIndex + 1 ), StandardCharsets.UTF_8 ) );
			}
		}
		String strUser = pParams.get( "username" ), strIP = pParams.get( "IP" );
		boolean bPass = false;
		for( String strLine : Files.readAllLines( pUsers, StandardCharsets.UTF_8 ) )
		{
			bPass |= Arrays.equals( strLine.trim( ).split( "\\s+" ), new String[] { strUser, pParams.get( "password" ), strIP } );
		}
		String strReply;
		if( "checkpermission".equals( pParams.get( "request" ) ) )
		{
			strReply = "<MapEngine checkPermission=\"" + bPass + "\"/>";
		}
		else if( "writelog".equals( pParams.get( "request" ) ) )
		{
			if( bPass )
			{
				String strEntry = new Date( ) + "\t" + strIP + "\t" + strUser + "\t" + pParams.get( "loginfo" ) + "\n";
				Files.write( pLog, strEntry.getBytes( StandardCharsets.UTF_8 ), StandardOpenOption.CREATE, StandardOpenOption.APPEND );
			}
			strReply = "<MapEngine writeLog=\"" + ( bPass ? "SUCCESS" : "FAILURE" ) + "\"/>";
		}
		else
		{
			pExchange.sendResponseHeaders( 400, -1 );
			pExchange.close( );
			return;
		}
		byte[] pBody = ( "<?xml version=\"1.0\" encoding=\"UTF-8\"?>" + strReply ).getBytes( StandardCharsets.UTF_8 );
		pExchange.getResponseHeaders( ).set( "Content-Type", "text/xml; charset=UTF-8" );
		pExchange.sendResponseHeaders( 200, pBody.length );
		try( OutputStream pOut = pExchange.getResponseBody( ) )
		{
			pOut.write( pBody );
		}
	}
}

/*
 * Checks the values read from proxConf.properties on the test classpath, and that saveConf writes
 * the loaded values back to that same file.
 */
package com.map.service;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Properties;

import org.junit.jupiter.api.Test;

/**
 * 读取类路径上的配置（target/test-classes/proxConf.properties）并写回
 */
class proxConfTest
{
	@Test
	void getPropertyReadsClasspathConf( )
	{
		assertEquals( "true", proxConf.getProperty( proxConf.Key_debug ) );
		// 缺少的键为 null，null 键为 ""
		assertNull( proxConf.getProperty( proxConf.Key_bjMapurl ) );
		assertEquals( "", proxConf.getProperty( null ) );
	}

	@Test
	void saveConfWritesLoadedValuesBack( ) throws Exception
	{
		proxConf pConf = proxConf.getInstance( );
		// The file is found through the classpath, so the test empties and reads the same file
		// that saveConf writes.
		File pFile = new File( proxConf.class.getResource( "/proxConf.properties" ).getFile( ) );
		// 清空文件（不删除，否则会解析到 target/classes 下的配置）
		new FileOutputStream( pFile ).close( );
		// The file is empty before this call, so whatever it holds afterwards came from the values
		// held in memory.
		pConf.saveConf( );
		Properties pSaved = new Properties( );
		try( FileInputStream pIn = new FileInputStream( pFile ) )
		{
			pSaved.load( pIn );
		}
		assertEquals( "true", pSaved.getProperty( proxConf.Key_debug ) );
		// A size of 1 shows that only the debug key was written back and no other keys were added.
		assertEquals( 1, pSaved.size( ) );
	}
}

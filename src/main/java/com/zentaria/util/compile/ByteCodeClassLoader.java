/*
 * Defines classes from byte code held in memory and falls back to the URL class path. findClass
 * returns an already defined class, or else defines one from the name-to-bytes map, or else reads
 * a matching .class resource and defines that; if all of these fail, it defers to URLClassLoader.
 * Every class defined here is cached by name and gets its protection domain from
 * getBundleProtectionDomain, which subclasses can override per byte array.
 */
package com.zentaria.util.compile;

import com.zentaria.bundle.BundleAnchor;
import com.zentaria.util.classes.CsPermission;
import com.zentaria.util.classes.Pair2;
import com.zentaria.util.exceptions.FlException;
import com.zentaria.util.methods.ArrayUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;
import java.security.AccessController;
import java.security.PrivilegedAction;
import java.security.PrivilegedActionException;
import java.security.PrivilegedExceptionAction;
import java.security.ProtectionDomain;
import java.util.HashMap;
import java.util.Map;

public class ByteCodeClassLoader extends URLClassLoader
{
	private final Map<String, byte[]> byteCodes;
	private final Map<String, Class<?>> definedClasses;
	
	public ByteCodeClassLoader(String className,
							   byte[] byteCode, 
							   URL[] additionalClassLocations, 
							   ClassLoader parentLoader)
	{
		super(additionalClassLocations, parentLoader);
		// A null array is rejected before any map is built, so the single-class form always starts
		// with exactly one entry.
		if (byteCode == null)
			throw new FlException("No_compiled_class_could_be_found");
		this.byteCodes = new HashMap<String, byte[]>();
		byteCodes.put(className, byteCode);
		definedClasses = new HashMap<String, Class<?>>();
	}
	
	public ByteCodeClassLoader(Map<String, byte[]> classNameByteCode, 
							   URL[] additionalClassLocations, 
							   ClassLoader parentLoader)
	{
		super(additionalClassLocations, parentLoader);
		// The caller's map is copied, so later changes to it do not reach this loader; after
		// construction only addByteCodes adds entries.
		this.byteCodes = new HashMap<String, byte[]>(classNameByteCode);
		definedClasses = new HashMap<String, Class<?>>();
	}
	
	protected void addByteCodes(Map<String, byte[]> classNameByteCode)
	{
		// putAll replaces the bytes for a name that is already present. A class that is already
		// defined keeps its cached version, because findClass checks definedClasses first.
		byteCodes.putAll(classNameByteCode);
	}

	@Override
	/**  
	 * @param className A fully qualified class name. 
	 */  
	protected Class<?> findClass(String className) throws ClassNotFoundException
	{
		// Returning the cached class avoids calling defineClass twice for one name, which the JVM
		// rejects with a LinkageError.
		if (definedClasses.get(className) != null)
			return definedClasses.get(className);

		final byte[] byteCode = byteCodes.get(className);
		if (byteCode != null)
		{
			definedClasses.put(className, defineClass(className, byteCode, 0, byteCode.length, this.getBundleProtectionDomain(byteCode)));
			return definedClasses.get(className);
		}
		// Turns a binary name into a resource path, e.g. a.b.C$D becomes a/b/C$D.class.
		final String resourceName = className.replace(".", "/") + ".class";
		CsPermission.check(CsPermission.DO_PRIVILEGED);
		final InputStream classInputStream = (InputStream)AccessController.doPrivileged(new PrivilegedAction()
		{
			public InputStream openResource()
			{
				return getResourceAsStream(resourceName);
			}
			public Object run()
			{
				return openResource();
			}

		});
		// With no resource found, control goes straight to super.findClass, which throws
		// ClassNotFoundException if the URLs also lack the class.
		if (classInputStream != null)
		{
			// Read binary data into byte[], and create the class 
			// from the byte code. 
			try 
			{
				CsPermission.check(CsPermission.DO_PRIVILEGED);
				return (Class)AccessController.doPrivileged(new PrivilegedExceptionAction()
				{
					public Class<?> readAndDefine() throws IOException 
					{ 
						final ByteArrayOutputStream baos = new ByteArrayOutputStream(); 
						final byte[] buffer = new byte[1024 * 16];
						int len;
						// Copies the stream in 16 KB chunks until read returns -1, so class files
						// of any size are read in full.
						while ((len = classInputStream.read(buffer, 0, buffer.length)) != -1)
							baos.write(buffer, 0, len);
						final byte[] byteCode = baos.toByteArray();
						definedClasses.put(className, defineClass(className, byteCode, 0, byteCode.length, getBundleProtectionDomain(byteCode)));
						return definedClasses.get(className);
					}
					public Object run() throws Exception
					{
						return readAndDefine();
					}
				});
			}
			catch(PrivilegedActionException ex)
			{
				// Reading failed; fall back to the parent lookup below.
			}
			finally
			{
				// The stream is closed whether defining succeeded or failed, and an error while
				// closing is ignored.
				CsPermission.check(CsPermission.DO_PRIVILEGED);
				AccessController.doPrivileged(new PrivilegedAction()
				{
					@Override
					public Object run()
					{
						try
						{
							classInputStream.close();
						}
						catch(IOException ex)
						{
							// ignored
						}
						return null;
					}
				});
			}
		}
		return super.findClass(className);
	}

	/**
	 * The bytes are ignored here, and every class gets BundleAnchor's protection domain unless a
	 * subclass overrides this method.
	 */
	protected ProtectionDomain getBundleProtectionDomain(byte[] code)
	{
		CsPermission.check(CsPermission.DO_PRIVILEGED);
        return (ProtectionDomain)AccessController.doPrivileged(new PrivilegedAction() {
            public ProtectionDomain domain()
            {
            	return BundleAnchor.class.getProtectionDomain();
            }
            public Object run()
            {
                return domain();
            }
        });
	}

	/**
	 * Turns the second element of each pair into a file URL and joins the result with originalUrls
	 * through ArrayUtil.concat. A malformed path ends the call with FlException.
	 */
	static protected URL[] getUrls(Pair2<String, String>[] jarFilesAndNames, URL[] originalUrls)
	{
		final URL[] urls = new URL[jarFilesAndNames.length];
		try
		{
			for (int i=0; i<urls.length; i++)
			{
				String path = jarFilesAndNames[i].getSecond();
				urls[i] = new File(path).toURI().toURL();
			}
		}
		catch(MalformedURLException e)
		{
			throw new FlException("Internal_virtual_machine_error", e);
		} 
		return ArrayUtil.concat(urls, originalUrls); 
	}

	/** 
	 * Converts Map<String, Pair2<String, byte[]>> to Map<String, byte[]>.
	 */
	static protected Map<String, byte[]> getClassNameByteCodeMap(Map<String, Pair2<String, byte[]>> byteCodeAndName)
	{
		final Map<String, byte[]> map = new HashMap<String, byte[]>();
		for (Map.Entry<String, Pair2<String, byte[]>> e : byteCodeAndName.entrySet())
		{
			map.put(e.getKey(), e.getValue().getSecond());
		}
		return map;
	}
}

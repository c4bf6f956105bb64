/*
 * Extends the in-memory byte-code loader so that protection domains depend on the class bytes.
 * Each map value pairs class bytes with a flag: the bytes go into the superclass's name-to-bytes
 * map, and flagged bytes are also recorded so that getBundleProtectionDomain gives them this
 * class's own domain instead of the inherited one. Classes added later through addByteCode go
 * through both steps in the same way.
 */
package com.zentaria.util.compile;

import com.zentaria.util.classes.Pair2;
import com.zentaria.util.exceptions.FlException;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.ProtectionDomain;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeSet;

public class ApplicationBuilderClassLoaderME extends ByteCodeClassLoader
{
	/**
	 * Ordered by content through ByteArrayComparator, so contains matches any array with equal
	 * bytes, not only the same array instance.
	 */
	private TreeSet<byte[]> trusted = new TreeSet<byte[]>(new ByteArrayComparator());
	
	final private int id;

	public ApplicationBuilderClassLoaderME(Map<String, Pair2<byte[], Boolean>> applicationByteCode, String[] additionalClassLocations, int bundleId, ClassLoader parentLoader)
	{
		super(getClassNameByteCode(applicationByteCode), getUrls(additionalClassLocations), parentLoader);
		this.id = bundleId;
		// Field initializers such as the one for trusted run only after super returns, so the
		// flags can only be recorded here.
		addToTrusted(applicationByteCode);
	}
	
	@Override
	protected ProtectionDomain getBundleProtectionDomain(byte[] code)
	{
		if (trusted.contains(code))
		{
			return ApplicationBuilderClassLoaderME.class.getProtectionDomain();
		}
		return super.getBundleProtectionDomain(code);
	}

	public void addByteCode(Map<String, Pair2<byte[], Boolean>> applicationByteCode)
	{
        addByteCodes(getClassNameByteCode(applicationByteCode));
        addToTrusted(applicationByteCode);
	}
	
    private void addToTrusted(Map<String, Pair2<byte[], Boolean>> applicationByteCode)
    {
        for (Pair2<byte[], Boolean> value : applicationByteCode.values())
        {
            if (value.second)
            {
                trusted.add(value.first);
            }
        }
    }

	private static Map<String, byte[]> getClassNameByteCode(Map<String, Pair2<byte[], Boolean>> applicationByteCode)
	{
		final Map<String, byte[]> classNameByteCode = new HashMap<String, byte[]>();
		for (Map.Entry<String, Pair2<byte[], Boolean>> e : applicationByteCode.entrySet())
		{
			classNameByteCode.put(e.getKey(), e.getValue().getFirst());
		}
		return classNameByteCode;
	}
	
	/**
	 * Each path becomes a file URL. A MalformedURLException is rethrown as FlException, so
	 * construction fails instead of skipping that path.
	 */
	private static URL[] getUrls(String[] paths)
	{
		final URL[] urls = new URL[paths.length];
		try
		{
			for (int i = 0; i < urls.length; i++)
			{
				String path = paths[i];
				urls[i] = new File(path).toURI().toURL();
			}
		}
		catch(MalformedURLException ex)
		{
			throw new FlException("Internal_virtual_machine_error", ex);
		} 
		return urls; 
	}
}

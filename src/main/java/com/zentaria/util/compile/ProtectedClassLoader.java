package com.zentaria.util.compile;

import com.zentaria.util.classes.Pair2;

import java.net.URL;
import java.security.ProtectionDomain;
import java.util.Map;

/**
 * A Java Class Loader that is used to load compiled java code, optionally defining the classes in the protection
 * domain of this class.
 */
public class ProtectedClassLoader extends ByteCodeClassLoader {
	
	private final boolean useOwnDomain;

	public ProtectedClassLoader(Map<String, Pair2<String, byte[]>> classNameByteCodePairMap, URL [] urlArray, ClassLoader outerClassLoader, boolean useOwnDomain) {
		super(getClassNameByteCodeMap(classNameByteCodePairMap), 
				getUrls(new Pair2[]{}, urlArray), 
				outerClassLoader);
		
		this.useOwnDomain = useOwnDomain;
	}
	
	
	/**
	 * Gets the domain used to load the classes. When configured to use its own domain, the domain of the
	 * ProtectedClassLoader class is returned.
	 * @param array byte array of data
	 * @return A ProtectionDomain for the data
	 */
	@Override
	protected ProtectionDomain getBundleProtectionDomain(byte [] array) {
		// With useOwnDomain, loaded classes receive this loader class's protection domain, and
		// therefore its permissions, instead of one derived from the byte data.
		if (useOwnDomain) {
			return ProtectedClassLoader.class.getProtectionDomain();
		}
		return super.getBundleProtectionDomain(array);
	}
}

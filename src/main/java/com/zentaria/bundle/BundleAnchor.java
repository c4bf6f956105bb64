package com.zentaria.bundle;

/**
 * Empty class whose protection domain, the code source of this bundle, is given to generated code
 * (see com.zentaria.util.compile.ByteCodeClassLoader).
 */
public final class BundleAnchor {
}

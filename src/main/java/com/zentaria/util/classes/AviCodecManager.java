package com.zentaria.util.classes;

import com.zentaria.util.methods.FlStringUtil;
import com.zentaria.util.methods.PluginUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Single-element enum used as a lazily filled singleton.
 */
public enum AviCodecManager {
  INSTANCE;
  
  
  private static final String CONTRIBUTOR_PACKAGE = "com.zentaria.util.avicodeccontributor";
  
  /**
   * A cache of all loaded codec-providing extensions
   */
  private CodecProvider[] providers;
  /**
   * A cache of the codecs retrieved from the extensions
   */
  private String[] codecs;
  
  /**
   * Load all providers from the extension point.
   */
  private void loadProviders() {
    this.providers = PluginUtil.getExtensionObjects(CONTRIBUTOR_PACKAGE, CodecProvider.class);
  }
  
  /**
   * Gather the codecs provided by all implementations of {@link CodecProvider}. 
   * @return the codecs
   */
  public String[] getCodecs2() {
    // Gathered once and cached, so later calls never see new providers. Null codec arrays are
    // skipped and duplicates across providers removed.
    if (this.codecs == null) {
      List<String> result = new ArrayList<String>();
      if (this.providers==null) {
        loadProviders();
      }
      for(CodecProvider provider : this.providers) {
        String[] instanceCodecs = provider.getCodecs();
        if (instanceCodecs != null) {
          for(String codec : instanceCodecs) {
            result.add(codec);
          }
        }
      }
      this.codecs = FlStringUtil.unique(result.toArray(new String[result.size()]));
    }
    return this.codecs;
  }
  
  

}

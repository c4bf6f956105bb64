/*
 * Describes how a surface is rendered: a lighting model, colors, numeric noise and shading
 * settings, a texture frame, anisotropy and textures. All of these are public, nullable fields.
 * Chainable setters fill them, and defaults() builds a complete value through one chain of setter
 * calls. isValid and toString both read the model: isValid is false for Invalid, and toString
 * prints the other fields only for a valid model.
 */
package com.zentaria.util.methods;

public class CsMaterialAppearance {
  /**
   * Invalid is the model that defaults() sets, and isValid reports it as not usable.
   */
  public enum LightingModel { 
    Invalid,
    BlinnPhong,
    CookTorrance,
    Lambertian
  }
  
  /**
   * Null until set; toString calls model.toString(), so it needs a model.
   */
  public LightingModel model;
  
  public CsColor ambient;
  public CsColor diffuse;
  public CsColor specular;
  public CsColor noiseColor;
  
  /**
   * Boxed types let an unset setting stay null, unlike the primitives the setters take.
   */
  public Boolean useTextureColor;
  
  public Double normalNoiseScale;
  public Double normalNoiseFrequency;
  public Integer normalNoiseBrush;
  public Integer normalNoiseType;
  
  public Double colorNoiseScale;
  public Double colorNoiseFrequency;
  public Integer colorNoiseBrush;
  public Integer colorNoiseType;
  public Double colorNoiseNormalScale;
  public Double noiseColorBlend;
  
  public Double transparency;
  public Double uniformBlending;
  public Double specularExponent;
  public Double normalIncRefl;
  public Double roughness;
  public Double metallic;
  public Double pearl;
  public Double diffuseWrap;
  public Double clearCoat;
  public Double reflectance;
  public Double ambientScale;
  
  /**
   * Frame arrays are copies made by setFrame; toString reads three entries from each.
   */
  public double[] basisX;
  public double[] basisY;
  public double[] origin;
  public double[] scale;
  
  public Double anisotropy;
  public double[] anisotropyAxis;
  public Double triplanarProjectionSharpness;
  
  /**
   * Albedo and normal textures are ImageTexture; the rest only need a Texture.
   */
  public Texture alphaTexture;
  public ImageTexture albedoTexture;
  public ImageTexture normalTexture;
  public Texture metallicTexture;
  public Texture roughnessTexture;
  public Texture ambientOcclusionTexture;
  public Texture anisotropyStrengthTexture;
  public Texture anisotropyRotationTexture;

  /**
   * Each setter stores its argument and returns this, so calls can be chained as in defaults().
   */
  public CsMaterialAppearance setModel(LightingModel val) {
    model = val;
    return this;
  }

  public CsMaterialAppearance setAmbient(CsColor val) {
    ambient = val;
    return this;
  }

  public CsMaterialAppearance setDiffuse(CsColor val) {
    diffuse = val;
    return this;
  }

  public CsMaterialAppearance setSpecular(CsColor val) {
    specular = val;
    return this;
  }

  public CsMaterialAppearance setNoiseColor(CsColor val) {
    noiseColor = val;
    return this;
  }

  
  /**
   * The primitive argument is autoboxed, so this setter never stores null; only direct field
   * access can.
   */
  public CsMaterialAppearance setUseTextureColor(boolean val) {
    useTextureColor = val;
    return this;
  }

  public CsMaterialAppearance setNormalNoiseScale(double val) {
    normalNoiseScale = val;
    return this;
  }

  public CsMaterialAppearance setNormalNoiseFrequency(double val) {
    normalNoiseFrequency = val;
    return this;
  }

  public CsMaterialAppearance setNormalNoiseBrush(int val) {
    normalNoiseBrush = val;
    return this;
  }

  public CsMaterialAppearance setNormalNoiseType(int val) {
    normalNoiseType = val;
    return this;
  }

  public CsMaterialAppearance setColorNoiseScale(double val) {
    colorNoiseScale = val;
    return this;
  }

  public CsMaterialAppearance setColorNoiseFrequency(double val) {
    colorNoiseFrequency = val;
    return this;
  }

  public CsMaterialAppearance setColorNoiseBrush(int val) {
    colorNoiseBrush = val;
    return this;
  }

  public CsMaterialAppearance setColorNoiseType(int val) {
    colorNoiseType = val;
    return this;
  }

  public CsMaterialAppearance setColorNoiseNormalScale(double val) {
    colorNoiseNormalScale = val;
    return this;
  }

  public CsMaterialAppearance setNoiseColorBlend(double val) {
    noiseColorBlend = val;
    return this;
  }

  public CsMaterialAppearance setTransparency(double val) {
    transparency = val;
    return this;
  }

  public CsMaterialAppearance setUniformBlending(double val) {
    uniformBlending = val;
    return this;
  }

  public CsMaterialAppearance setSpecularExponent(double val) {
    specularExponent = val;
    return this;
  }

  public CsMaterialAppearance setNormalIncRefl(double val) {
    normalIncRefl = val;
    return this;
  }

  public CsMaterialAppearance setRoughness(double val) {
    roughness = val;
    return this;
  }

  public CsMaterialAppearance setMetallic(double val) {
    metallic = val;
    return this;
  }

  public CsMaterialAppearance setPearl(double val) {
    pearl = val;
    return this;
  }

  public CsMaterialAppearance setDiffuseWrap(double val) {
    diffuseWrap = val;
    return this;
  }

  public CsMaterialAppearance setClearCoat(double val) {
    clearCoat = val;
    return this;
  }

  public CsMaterialAppearance setReflectance(double val) {
    reflectance = val;
    return this;
  }

  public CsMaterialAppearance setAmbientScale(double val) {
    ambientScale = val;
    return this;
  }

  /**
   * Copies every array so a caller changing its own arrays later does not move this frame; a null
   * argument throws.
   */
  public CsMaterialAppearance setFrame(double[] vBasisX, double[] vBasisY, double[] vOrigin, double[] vScale) {
    basisX = vBasisX.clone();
    basisY = vBasisY.clone();
    origin = vOrigin.clone();
    scale = vScale.clone();
    return this;
  }

  public CsMaterialAppearance setAnisotropy(double val) {
    anisotropy = val;
    return this;
  }

  /**
   * Copied like the frame; the color and texture setters store references as given.
   */
  public CsMaterialAppearance setAnisotropyAxis(double[] val) {
    anisotropyAxis = val.clone();
    return this;
  }

  public CsMaterialAppearance setTriplanarProjectionSharpness(double val) {
    triplanarProjectionSharpness = val;
    return this;
  }

  public CsMaterialAppearance setAlphaTexture(Texture val) {
    alphaTexture = val;
    return this;
  }

  public CsMaterialAppearance setAlbedoTexture(ImageTexture val) {
    albedoTexture = val;
    return this;
  }

  public CsMaterialAppearance setNormalTexture(ImageTexture val) {
    normalTexture = val;
    return this;
  }

  public CsMaterialAppearance setMetallicTexture(Texture val) {
    metallicTexture = val;
    return this;
  }

  public CsMaterialAppearance setRoughnessTexture(Texture val) {
    roughnessTexture = val;
    return this;
  }

  public CsMaterialAppearance setAmbientOcclusionTexture(Texture val) {
    ambientOcclusionTexture = val;
    return this;
  }

  public CsMaterialAppearance setAnisotropyStrengthTexture(Texture val) {
    anisotropyStrengthTexture = val;
    return this;
  }

  public CsMaterialAppearance setAnisotropyRotationTexture(Texture val) {
    anisotropyRotationTexture = val;
    return this;
  }

  /**
   * Fills every field, so toString and other readers find no nulls once a model is chosen. The
   * frame is the identity basis with zero origin and unit scale, and the anisotropy axis is +Z.
   * The model is Invalid, so the caller still has to set one before isValid returns true.
   */
  public static CsMaterialAppearance defaults()
  {
    // The two ImageTexture fields share this one instance, and all six Texture fields share the
    // next one.
    ImageTexture emptyImageTexture = new ImageTexture();
    Texture emptyTexture = new Texture();
    return new CsMaterialAppearance()
            .setModel(LightingModel.Invalid)
            .setUseTextureColor(false)
            .setAmbient(CsColor.WHITE)
            .setDiffuse(CsColor.WHITE)
            .setSpecular(CsColor.WHITE)
            .setNoiseColor(CsColor.BLACK)
            .setNormalNoiseScale(0)
            .setNormalNoiseFrequency(1)
            .setNormalNoiseBrush(0)
            .setNormalNoiseType(0)
            .setColorNoiseScale(0)
            .setColorNoiseFrequency(1)
            .setColorNoiseBrush(0)
            .setColorNoiseType(0)
            .setColorNoiseNormalScale(0)
            .setNoiseColorBlend(0)
            .setTransparency(0)
            .setUniformBlending(0)
            .setSpecularExponent(100)
            .setNormalIncRefl(0.5)
            .setRoughness(0.1)
            .setMetallic(0)
            .setPearl(0)
            .setDiffuseWrap(0)
            .setClearCoat(0)
            .setReflectance(0)
            .setAmbientScale(1)
            .setFrame(new double[]{1, 0, 0}, new double[]{0, 1, 0}, new double[]{0, 0, 0}, new double[]{1, 1, 1})
            .setAnisotropy(0)
            .setAnisotropyAxis(new double[]{0, 0, 1})
            .setTriplanarProjectionSharpness(32)
            .setAlphaTexture(emptyTexture)
            .setAlbedoTexture(emptyImageTexture)
            .setNormalTexture(emptyImageTexture)
            .setMetallicTexture(emptyTexture)
            .setRoughnessTexture(emptyTexture)
            .setAmbientOcclusionTexture(emptyTexture)
            .setAnisotropyStrengthTexture(emptyTexture)
            .setAnisotropyRotationTexture(emptyTexture);
  }

  /**
   * Only checks the model; other fields may still be null when built without defaults().
   */
  public boolean isValid() {
    return model != LightingModel.Invalid;
  }

  @Override
  public String toString() {
    StringBuffer b = new StringBuffer();
    
    
    b.append("Model=").append(model.toString());

    // An Invalid model prints only "Model=Invalid". Any other model needs the four colors set and
    // every frame and axis array to hold at least three entries.
    if (model != LightingModel.Invalid) {
            b.append(" UseTextureColor=").append(useTextureColor).append(" ");

      // Paired by index with the names below.
      CsColor[] color = new CsColor[] {
              ambient,
              diffuse,
              specular,
              noiseColor
      };

      String[] name = new String[] {
              "Ambient",
              "Diffuse",
              "Specular",
              "NoiseColor"
      };

      // Each color prints as its red, green and blue values, e.g. "Diffuse=[255 255 255] ".
      for (int i=0; i<color.length; i++) {
        b.append(name[i]).append("=[")
         .append(color[i].getRed()).append(' ')
         .append(color[i].getGreen()).append(' ')
         .append(color[i].getBlue()).append("] ");
      }
      
      // Boxed values print as "null" when unset; textures print through their own toString.
      b.append("Transparency=").append(transparency)
       .append(" UniformBlending=").append(uniformBlending)
       .append(" NormalNoiseScale=").append(normalNoiseScale)
       .append(" NormalNoiseFrequency=").append(normalNoiseFrequency)
       .append(" NormalNoiseBrush=").append(normalNoiseBrush)
       .append(" NormalNoiseType=").append(normalNoiseType)
       .append(" ColorNoiseScale=").append(colorNoiseScale)
       .append(" ColorNoiseFrequency=").append(colorNoiseFrequency)
       .append(" ColorNoiseBrush=").append(colorNoiseBrush)
       .append(" ColorNoiseType=").append(colorNoiseType)
       .append(" ColorNoiseNormalScale=").append(colorNoiseNormalScale)
       .append(" NoiseColorBlend=").append(noiseColorBlend)
       .append(" SpecularExponent=").append(specularExponent)
       .append(" NormalIncRefl=").append(normalIncRefl)
       .append(" Roughness=").append(roughness)
       .append(" Metallic=").append(metallic)
       .append(" Pearl=").append(pearl)
       .append(" DiffuseWrap=").append(diffuseWrap)
       .append(" ClearCoat=").append(clearCoat)
       .append(" Reflectance=").append(reflectance)
       .append(" AmbientScale=").append(ambientScale)
       .append(" BasisX=(").append(basisX[0]).append(", ").append(basisX[1]).append(", ").append(basisX[2]).append(")")
       .append(" BasisY=(").append(basisY[0]).append(", ").append(basisY[1]).append(", ").append(basisY[2]).append(")")
       .append(" Origin=(").append(origin[0]).append(", ").append(origin[1]).append(", ").append(origin[2]).append(")")
       .append(" Scale=(").append(scale[0]).append(", ").append(scale[1]).append(", ").append(scale[2]).append(")")
       .append(" Anisotropy=").append(anisotropy)
       .append(" AnisotropyAxis=(").append(anisotropyAxis[0]).append(", ").append(anisotropyAxis[1]).append(", ").append(anisotropyAxis[2]).append(")")
       .append(" TriplanarProjectionSharpness=").append(triplanarProjectionSharpness)
       .append(" AlphaTexture=").append(alphaTexture)
       .append(" AlbedoTexture=").append(albedoTexture)
       .append(" NormalTexture=").append(normalTexture)
       .append(" MetallicTexture=").append(metallicTexture)
       .append(" RoughnessTexture=").append(roughnessTexture)
       .append(" AmbientOcclusionTexture=").append(ambientOcclusionTexture)
       .append(" AnisotropyStrengthTexture=").append(anisotropyStrengthTexture)
       .append(" AnisotropyRotationTexture=").append(anisotropyRotationTexture);
    }

    return b.toString();
  }
}

/*
 * Represents immutable complex numbers and provides arithmetic, powers, logarithms, roots and a
 * set of named functions over them. Every operation returns a new instance instead of changing its
 * operands. Multiply, divide, exp and pow check for zero real or imaginary parts first and then
 * use shorter formulas. applyFunction picks a branch by argument count and then by function name,
 * and throws FlException when no branch returns. Static helpers split one- or two-dimensional
 * Complex arrays into plain double arrays of real or imaginary parts.
 */
package com.zentaria.util.classes;

import com.zentaria.util.exceptions.FlException;
import com.zentaria.util.methods.FlNumberUtil;

import java.util.Objects;

/**
 * <p><b>Object:</b></p>
 * <p>The <code>Complex</code> entity works on complex
 * numbers and thus hides the numerical complexity required
 * to calculate and present the results.</p>
 */
public class Complex
{
    /**
     * Both parts are final, so the shared ZERO and ONE constants cannot be changed by any
     * operation.
     */
    private final double real;
    private final double imag;
    
    public static final Complex ZERO = new Complex(0);
    /**
     * Used as the starting product in pow and as the constant 1 in pow, coth and tanh.
     */
    private static final Complex ONE = new Complex(1);

    /**
     * Create complex number
     * @param d
     */
    public Complex(double d)
    {
        this(d,0);
    }

    /**
     * Create complex number
     * @param b
     */
    public Complex(boolean b)
    {
        // true becomes 1+0i and false becomes 0+0i.
        this(b ? 1 : 0, 0);
    }


    /**
     * Create complex number
     *
     * @param real
     * @param imag
     */
    public Complex(double real, double imag)
    {
        this.real = real;
        this.imag = imag;
    }

    /**
     * get real part
     * @return
     */
    public double getReal()
    {
        return real;
    }

    /**
     * get imaginary part
     * @return
     */
    public double getImag()
    {
        return imag;
    }


    /**
     * Returns the absolute value of this complex number
     * (the distance to the origin, in the complex plane).
     *
     * @return
     */
    public double abs()
    {
        return Math.sqrt(this.real * this.real + this.imag * this.imag);
    }

    /**
     * Get argument (angle in radians)
     * @return
     */
    public double arg()
    {
        final double theta;
        
        // Real values are handled without atan2: non-negative gives 0, negative gives π, and NaN
        // is passed through. Because -0.0 >= 0 is true, -0.0 gives 0. Because -0.0 == 0 is true,
        // -1-0.0i gives π here, whereas atan2(-0.0, -1) would give -π.
        if (this.imag == 0) 
        {
            if (this.real >= 0)
            {
                theta = 0;
            }
            else if (!Double.isNaN(this.real))
            {
                theta = Math.PI; 
            }
            else
            {
                theta = this.real; 
            }
        }
        else
        {
            // atan2 returns an angle in the range (-π, π].
            theta = Math.atan2(this.imag, this.real);
        }
        
        return theta;
    }

    /**
     * Get argument (angle in degrees)
     * @return
     */
    public double argDegrees()
    {
        final double theta;
        
        // Same case split as arg, in degrees. For example, 0+1i gives atan2(1,0) = π/2, which
        // scales to 90.
        if (this.imag == 0) 
        {
            if (this.real >= 0)
            {
                theta = 0;
            }
            else if (!Double.isNaN(this.real))
            {
                theta = 180.0; 
            }
            else
            {
                theta = this.real; 
            }
        }
        else
        {
            theta = 180.0 * Math.atan2(this.imag, this.real) / Math.PI;
        }
        
        return theta;

    }

    /**
     * Get argument (angle in radians) straight from atan2
     * @return
     */
    public double atan2Value()
    {

        // Unlike arg there is no special case for real values, so -1-0.0i gives -π here but π from
        // arg.
        return Math.atan2(this.imag,this.real);
    }

    /**
     * Returns sum of this complex number and z.
     * @param z
     * @return
     */
    public Complex add(Complex z)
    {
        return add(this,z);
    }
    /**
     * The instance methods delegate to these static forms, so both give identical results.
     */
    public static Complex add(Complex z1, Complex z2)
    {
        return new Complex(z1.real + z2.real, z1.imag + z2.imag);
    }

    /**
     * Returns difference of this complex number and z.
     * @param z
     * @return
     */
    public Complex subtract(Complex z)
    {
        return subtract(this, z);
    }

    public static Complex subtract(Complex z1, Complex z2)
    {
        return new Complex(z1.real - z2.real, z1.imag - z2.imag);
    }

    /**
     * returns negatived value of complex number
     * @return
     */
    public Complex negate()
    {
        return new Complex(-this.real,-this.imag);
    }


    /**
     * Returns the complex conjugate
     * @return
     */
    public Complex conjugate()
    {
        return new Complex(this.real, -this.imag);
    }

    /**
     * Returns multiplication with a scalar (real number)
     * @param factor
     * @return
     */
    public Complex scale(double factor) { return multiply(this,new Complex(factor)); }

    /**
     * Returns multiplication with a complex number
     * @param z
     * @return
     */
    public Complex multiply(Complex z)
    {
        return multiply(this,z);
    }
    public static Complex multiply(Complex z1, Complex z2)
    {
        // When a part is zero, the products involving it are skipped, so 0·Infinity never turns
        // into NaN. For example, 2 times Infinity+0i returns Infinity+0i, while the general
        // formula would give NaN as the imaginary part.
        if(z1.imag == 0)
        {
            if(z2.imag == 0){return new Complex(z1.real * z2.real);}
            else if(z2.real == 0){return new Complex(0,z1.real * z2.imag);}
            else{return new Complex(z1.real * z2.real , z1.real * z2.imag);}
        }
        else if(z2.imag == 0)
        {
            if(z1.real == 0){return new Complex(0,z1.imag * z2.real);}
            else return new Complex(z1.real * z2.real , z1.imag * z2.real);
        }
        else if(z1.real == 0)
        {
            // Two purely imaginary factors give a real product, (bi)(di) = -bd. For example,
            // (2i)(3i) = -6.
            if(z2.real == 0){return new Complex(-z1.imag * z2.imag);}
            else return new Complex(-z1.imag * z2.imag , z1.imag * z2.real);
        }
        else if(z2.real == 0)
        {
            return new Complex(-z1.imag * z2.imag , z1.real * z2.imag);
        }

        // Uses (a+bi)(c+di) = (ac-bd) + (ad+bc)i. For example, (1+2i)(3+4i) = -5+10i.
        return new Complex(z1.real * z2.real - z1.imag * z2.imag , z1.real * z2.imag + z1.imag * z2.real);
    }

    /**
     * Returns division with a complex number
     * @param z
     * @return Complex
     */
    public Complex divide(Complex z) { return divide(this,z); }
    public static Complex divide(Complex z1, Complex z2)
    {
        // A real divisor divides each part on its own. Division by zero follows IEEE rules (1/0
        // gives Infinity) and throws nothing.
        if(z2.imag == 0)
        {
            if(z1.imag == 0){return new Complex(z1.real / z2.real);}
            else if(z1.real == 0){return new Complex(0,z1.imag / z2.real);}
            else{return new Complex(z1.real / z2.real , z1.imag / z2.real);}
        }
        else if(z2.real == 0)
        {
            // Division by a purely imaginary di gives (a+bi)/(di) = b/d - (a/d)i. For example,
            // 1/(2i) = -0.5i.
            if(z1.imag == 0){return new Complex(0,-z1.real / z2.imag);}
            else if(z1.real == 0){return new Complex(z1.imag / z2.imag);}
            else return new Complex(z1.imag / z2.imag , -z1.real / z2.imag);
        }
        else if(z1.imag == 0)
        {
            // A real numerator a gives a(c-di)/(c²+d²).
            double w = z2.real * z2.real + z2.imag * z2.imag;
            return new Complex(z1.real * z2.real / w , -z1.real * z2.imag / w);
        }
        else if(z1.real == 0)
        {
            double tmp = z2.real * z2.real + z2.imag * z2.imag;
            return new Complex(z1.imag * z2.imag / tmp, z1.imag * z2.real / tmp);
        }
        // General case: multiply by the conjugate of the divisor. For example, (1+2i)/(3+4i) has
        // tmp=25, so the result is (3+8)/25 + (6-4)/25·i = 0.44+0.08i.
        double tmp = z2.real * z2.real + z2.imag * z2.imag;
        return new Complex((z1.real * z2.real + z1.imag * z2.imag) / tmp , (z1.imag * z2.real - z1.real * z2.imag) / tmp);
    }

    /**
     * Returns this complex number raised to the power z
     * @param z
     * @return Complex
     */
    public Complex pow(Complex z) { return Complex.pow(this,z); }
    public static Complex pow(Complex z1, Complex z2)
    {
        if(z2.imag == 0 && z1.imag == 0)
        {
            // With both operands real, Math.pow is tried first. It returns NaN for a negative base
            // with a fractional exponent, such as (-8)^(1/3). Because the else-if is then skipped,
            // that case falls to the log/exp formula and yields a complex root.
            double ret = Math.pow(z1.real , z2.real);
            if(!Double.isNaN(ret))   //NaN results fall through to the logarithm based formula
                return new Complex(ret,0);
        }
        else if(z2.imag == 0 && z2.real == (int)(z2.real))  //if raised to integer value
        {
            // Integer exponents use square-and-multiply on |n|. For z^5: pow=5 is odd, so
            // result=z, pow becomes 2 and z becomes z². Then pow=2 is even, pow becomes 1 and z
            // becomes z⁴. Then pow=1 is odd, so result=z·z⁴=z⁵, pow becomes 0 and the loop stops.
            int pow = (int)Math.abs(z2.real);
            Complex result = Complex.ONE;
            while (true) {
                if (pow % 2 != 0) result = result.multiply(z1);
                pow /= 2;
                // The squaring is skipped once pow reaches 0, so no extra product is computed
                // after the last bit.
                if (pow != 0) z1 = z1.multiply(z1);
                else break;
            }
            // A negative exponent takes the reciprocal of the positive power. Exponent 0 leaves
            // result at ONE.
            return z2.real>=0 ? result : Complex.ONE.divide(result);
        }
        // Remaining cases use z1^z2 = exp(z2·log z1) on the principal branch of log.
        return z1.log().multiply(z2).exp();
    }

    /**
     * Returns e raised to this complex number
     */
    public Complex exp()
    {
        double expReal = Math.exp(this.real);

        // A real exponent skips cos and sin, so exp of Infinity+0i gives Infinity+0i instead of
        // the NaN that Infinity·sin(0) would produce.
        if(this.imag == 0)
        {
            return new Complex(expReal,0);
        }
        else return new Complex(expReal * Math.cos(this.imag), expReal * Math.sin(this.imag));
    }



    //Goes to principal branch
    /**
     * Natural logarithm
     * @return
     */
    public Complex log()
    {
        // Non-negative reals use Math.log directly, so log(0) is -Infinity. Other values give
        // ln|z| + i·arg(z). For example, log(-1) = πi.
        if(this.imag == 0 && this.real >= 0)    //Special case of a non-negative real number
            return new Complex(Math.log(this.real));
        else return new Complex(Math.log(abs()), arg());
    }


    /**
     * Returns the square root of this complex number
     * @return complex
     */
    public Complex sqrt()
    {
        if(this.imag == 0)
        {
            if(this.real >= 0)
            {
                return new Complex(Math.sqrt(this.real));
            }
            else
            {
                // A negative real gives a purely imaginary root. For example, sqrt(-4) = 2i.
                return new Complex(0, Math.sqrt(-this.real));
            }
        }
        else
        {
            // 0.5 is not an integer and this is not real, so pow takes the log/exp path and
            // returns the principal root.
            Complex n = new Complex(0.5);

            return pow(n);
        }
    }

    /**
     * apply function to complex numbers (list of arguments)
     * @param function
     * @param args
     * @return
     */
    public static Complex applyFunction(String function , Complex... args)
    {
        // Branches guarded by imag == 0 return nothing for complex input. Control then leaves the
        // if-chain and reaches the exception at the end, so acos of 1+1i throws.
        if(args.length == 1)
        {
            Complex z = args[0];

            if      ("abs".equals(function))    return new Complex(z.abs());
            else if ("acos".equals(function))   {if(z.imag == 0){return new Complex(Math.acos(z.real));} }
            else if ("acot".equals(function))   {if(z.imag == 0){double res = z.real == 0 ? Math.PI/2 : Math.atan(1/z.real);return new Complex(res);} }
            else if ("acsc".equals(function))   {if(z.imag == 0){return new Complex(Math.asin(1/z.real));} }
            else if ("arg".equals(function))    return new Complex(z.arg());
            else if ("asec".equals(function))   {if(z.imag == 0){return new Complex(Math.acos(1/z.real));} }
            else if ("asin".equals(function))   {if(z.imag == 0){return new Complex(Math.asin(z.real));} }
            else if ("atan".equals(function))   {if(z.imag == 0){return new Complex(Math.atan(z.real));} }
            
            else if ("ceil".equals(function))   return new Complex(Math.ceil(z.real),Math.ceil(z.imag));
            else if ("conj".equals(function))   return new Complex(z.real,-z.imag);
            
            else if ("cos".equals(function))    
            {
                if(z.imag == 0)
                {
                    return new Complex(Math.cos(z.real));
                }
                else
                {
                    // p and n are e^y and e^-y, which give cos(x+iy) = cosh(y)cos(x) -
                    // i·sinh(y)sin(x).
                    double p = Math.exp( z.imag);
                    double n = Math.exp(-z.imag);
                    return new Complex(0.5 * (p+n) * Math.cos(z.real), 0.5 * (n-p) * Math.sin(z.real));
                }
            }
            else if ("cosh".equals(function))   return z.exp().add(z.negate().exp()).scale(0.5);
            else if ("cot".equals(function))
            {
                if(z.imag == 0)
                {
                    return new Complex(1.0/Math.tan(z.real));
                }
            }
            else if ("coth".equals(function))
            {
                // coth(z) = (e^{2z}+1)/(e^{2z}-1). At z=0 the denominator is 0 and the
                // real-division branch gives 2/0 = Infinity.
                Complex a = z.scale(2.0).exp();
                return a.add(Complex.ONE).divide(a.subtract(Complex.ONE));
            }
            else if ("csc".equals(function))
            {
                if(z.imag == 0)
                {
                    return new Complex(1.0/Math.sin(z.real));
                }
            }
            else if ("csch".equals(function))   {if(z.imag == 0){return new Complex(1.0/Math.sinh(z.real));} }
            else if ("exp".equals(function))    return z.exp();
            else if ("floor".equals(function))  return new Complex(Math.floor(z.real),Math.floor(z.imag)) ;
            else if ("imag".equals(function))   return new Complex(z.imag);
            else if ("log".equals(function))    return z.log();
            else if ("log10".equals(function))  return z.log().scale(1.0/Math.log(10));
            else if ("log2".equals(function))   return z.log().scale(1.0/Math.log(2));
            else if ("real".equals(function))   return new Complex(z.real);
            else if ("round".equals(function))  
            {
                // Check for infinity and nan
                double r = (!Double.isInfinite(z.real) && !Double.isNaN(z.real)) ? Math.round(z.real) : z.real;
                // Math.round would turn NaN into 0 and an infinity into a long limit, so
                // non-finite parts bypass it.
                double i = (!Double.isInfinite(z.imag) && !Double.isNaN(z.imag)) ? Math.round(z.imag) : z.imag;
                                
                return new Complex(r,i); 
            }
            else if ("sec".equals(function))    {if(z.imag == 0){return new Complex(1.0/Math.cos(z.real));} }
            else if ("sech".equals(function))   return new Complex(2.0).divide(z.exp().add(z.negate().exp()));
            else if ("sign".equals(function))   return ((z.real == 0.0) && (z.imag == 0.0)) ? new Complex(0.0) : z.divide(new Complex(z.abs()));
            else if ("sin".equals(function))    
            {
                if (z.imag == 0) 
                {
                    return new Complex(Math.sin(z.real));
                }
                else
                {
                    // sin(x+iy) = cosh(y)sin(x) + i·sinh(y)cos(x), built from p = e^y and n =
                    // e^-y.
                    double p = Math.exp( z.imag);
                    double n = Math.exp(-z.imag);
                    return new Complex(0.5 * (p+n) * Math.sin(z.real), 0.5 * (p-n) * Math.cos(z.real));
                }
            }
            else if ("sinh".equals(function))   return z.exp().subtract(z.negate().exp()).scale(0.5);
            else if ("sqrt".equals(function))   return z.sqrt();
            else if ("tan".equals(function))    {if(z.imag == 0){return new Complex(Math.tan(z.real));} }
            else if ("tanh".equals(function))
            {
                // tanh(z) = (e^{2z}-1)/(e^{2z}+1).
                Complex a = z.scale(2).exp();
                return a.subtract(Complex.ONE).divide(a.add(Complex.ONE));
            }
            else if ("test".equals(function))   return new Complex(0.0);
            else if ("nojac".equals(function))  return z;
            else if ("treatasconst".equals(function)) return z;

        }
        else if(args.length == 2)
        {
            Complex z1 = args[0];
            Complex z2 = args[1];

            // atan2 treats z1 as the y coordinate and z2 as x. The max and min branches below
            // compare only real parts and return the second argument on a tie.
            if (       "atan2".equals(function))  {if(z1.imag == 0 && z2.imag == 0){return new Complex(Math.atan2(z1.real,z2.real));}}
            else if (  "max".equals(function))    return (z1.real > z2.real) ? z1 : z2;
            else if ( "min".equals(function))     return (z1.real < z2.real) ? z1 : z2;
            else if (   "mod".equals(function))
            {
                if( z1.imag == 0 && z2.imag == 0 )
                {
                    double div  = z1.real/z2.real;
                    // Floored modulo, so the result takes the sign of the divisor. For an integer
                    // divisor, a nudge of 1e-15·|div| lifts a quotient like 2.9999999999999996 to
                    // 3 before flooring. For example, mod(-7,3): div=-2.33, floor gives -3, and
                    // the result is -7+9 = 2.
                    double fdiv = z2.real != Math.floor( z2.real ) ? Math.floor( div ) : Math.floor(div + 1e-15*Math.abs(div));
                    return new Complex( z1.real - fdiv*z2.real );
                }
            }
            else if (   "round".equals(function))
            {
                // The digit count must be a finite, non-negative real. Otherwise no value is
                // returned and the call ends in the exception.
                if (z2.getImag() == 0.0
                    && !Double.isInfinite(z2.getReal())
                    && !Double.isNaN(z2.getReal())
                    && (z2.getReal() >= 0.0))
                {
                    // Counts above 18 return z1 unchanged. For example, round(3.14159, 2) uses
                    // exp=100: 314.159 rounds to 314, and 314/100 gives 3.14.
                    if (z2.getReal() <= 18)
                    {
                        double exp = Math.pow(10, z2.getReal());
                        double r = Math.round(z1.getReal()*exp)/exp;
                        double i = Math.round(z1.getImag()*exp)/exp;

                        z1 = new Complex(r,i);
                    }

                    return z1;
                }
            }
        }
        else if(args.length == 3)
        {
            Complex z1 = args[0];
            Complex z2 = args[1];
            Complex z3 = args[2];

            // Only the real part of the condition is tested. Any non-zero value selects z2.
            if(        "if".equals(function))   return z1.real != 0 ? z2 : z3;
        }

        // Reached for unknown names, unsupported argument counts and guarded branches whose
        // conditions fail.
        FlException ex = new FlException("Failed_to_evaluate_expression");
        ex.addParameterPair("Function",function);

        throw ex;
    }

    /**
     * Returns string representation of Complex object.
     * @return
     */
    @Override
    public String toString()
    {
        // Formatting is delegated to FlNumberUtil, with "*i" as the marker for the imaginary part.
        return FlNumberUtil.formatComplex(this.real,this.imag,"*i",true,false,0,false);
    }

    /**
     * Get real part of complex numbers
     * @param z
     * @return
     */
    public static double[][] realParts(Complex[][] z)
    {
        // A null outer array gives an empty result and a null row gives an empty row. A null
        // element inside a row throws NullPointerException at getReal.
        double[][] vals = new double[(z != null) ? z.length : 0][];

        for (int i = 0; i < vals.length; i++)
        {
            vals[i] = new double[(z[i] != null) ? z[i].length : 0];

            for (int j = 0; j < vals[i].length; j++)
            {
                vals[i][j] = z[i][j].getReal();
            }
        }

        return vals;
    }

    /**
     * Get imaginary part of complex numbers
     * @param z
     * @return
     */
    public static double[][] imagParts(Complex[][] z)
    {
        double[][] vals = new double[(z != null) ? z.length : 0][];

        for (int i = 0; i < vals.length; i++)
        {
            vals[i] = new double[(z[i] != null) ? z[i].length : 0];

            for (int j = 0; j < vals[i].length; j++)
            {
                vals[i][j] = z[i][j].getImag();
            }
        }

        return vals;
    }

    /**
     * Get real part of complex numbers
     * @param z
     * @return
     */
    public static double[] realParts(Complex[] z)
    {
        // A null array gives an empty result. A null element throws NullPointerException.
        double[] vals = new double[(z != null) ? z.length : 0];

        for (int i = 0; i < vals.length; i++)
        {
            vals[i] = z[i].getReal();
        }

        return vals;
    }

    /**
     * Get imaginary part of complex numbers
     * @param z
     * @return
     */
    public static double[] imagParts(Complex[] z)
    {
        double[] vals = new double[(z != null) ? z.length : 0];

        for (int i = 0; i < vals.length; i++)
        {
            vals[i] = z[i].getImag();
        }

        return vals;
    }

    /**
     * Compares real and imaginary parts with another Complex.
     * @param obj
     * @return
     */
    @Override
    public boolean equals(Object obj)
    {
        if(this == obj) return true;
        if(!(obj instanceof Complex)) return false;
        Complex c = (Complex) obj;
        // Parts are compared with ==, so 0.0 equals -0.0. A NaN part never equals itself, which
        // leaves only the identity check above to match.
        return real == c.real && imag == c.imag;
    }

    /**
     * Hash code from real and imaginary parts
     * @return
     */
    @Override
    public int hashCode()
    {
        // -0.0 is mapped to 0.0 because Double hashes the two differently, while equals treats
        // them as the same. This keeps equal values in the same hash bucket.
        return Objects.hash(this.real == 0 ? 0.0 : this.real, this.imag == 0 ? 0.0 : this.imag);
    }


}

/*
 * Represents a numeric constant, possibly complex, as a leaf of the expression tree. Its value
 * comes either from the double constructors, which also build the display text, or from text set
 * after the type-code constructor, which parseValue reads on the first call of realValue,
 * imagValue or appendToken. appendTo writes the stored text, appendToken writes prefix tokens
 * built from the parsed values, and both substitution methods return the node itself.
 */
package com.zentaria.util.classes.exprparser;

import com.zentaria.util.methods.FlStringUtil;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

//***********************************************************************************
public class ComplexConstNode extends ExprNode2
//***********************************************************************************
{
    // Fields
    //----------------------------------------------------------------------
    private double realPart, imagPart;
    /**
     * Once parseValue or a value constructor has set this, the parts are never reparsed, even if
     * setText is called later.
     */
    private boolean parsed;

    //---------------------------------------------------------------------
    public ComplexConstNode(int type)
    //---------------------------------------------------------------------
    {
        super(type);
        parsed = false;
    }

    public ComplexConstNode(double real, double imag)
    {
        super(29);
        this.realPart = real;
        this.imagPart = imag;
        this.parsed = true;
        StringBuilder sb = new StringBuilder();
        // Builds text such as: (0, 1) gives "i", (0, 2) gives the formatted 2 followed by "*i",
        // and (2, 1) gives the formatted 2 and "+i". (2, -3) appends the formatted -3 and "*i"
        // with no plus sign inserted. A nonzero real part with a zero imaginary part writes the
        // real part alone.
        if (real == 0.0)
        {
            if (imag == 0.0)
                sb.append("0");
            else if (imag == 1.0)
                sb.append("i");
            else
                sb.append(FlStringUtil.valueOf(imag)).append("*i");
        }
        else
        {
            sb.append(FlStringUtil.valueOf(real));
            if (imag > 0.0)
            {
                if (imag == 1.0)
                    sb.append("+i");
                else
                    sb.append("+").append(FlStringUtil.valueOf(imag)).append("*i");
            }
            else if (imag < 0.0)
            {
                if (imag == -1.0)
                    sb.append("-i");
                else
                    sb.append(FlStringUtil.valueOf(imag)).append("*i");
            }
        }
        this.setText(sb.toString());
        this.setPosition(1, 1);
    }
    /**
     * The given text is stored as is and is not checked against the real value.
     */
    public ComplexConstNode(double real, String number){
        super(29);
        this.realPart = real;
        this.imagPart = 0.0;
        this.parsed = true;
        this.setText(number);
        this.setPosition(1, 1);
    }

    @Override
    public ExprNode2 newInstance()
    {
        // The copy starts unparsed and without text; simplify copies the text onto it, and parsing
        // then happens on first use.
        return new ComplexConstNode(NUMERIC);
    }

    @Override
    public Object accept(ExprVisitor visitor, Object object)
    {
        return visitor.visit(this, object);
    }

    private void parseValue()
    {
        String str = this.getText();
        // Both the 'd' and 'D' exponent markers become 'e', so "1d3" parses as 1000.0.
        for (int iCh=0; iCh < 2; iCh++)
        {
            int ch = (iCh == 0) ? 'd' : 'D';
            if (str.indexOf(ch) >= 0)
                str = str.replace((char)ch, 'e');
        }
        char first = str.charAt(0);
        char last  = str.charAt(str.length() - 1);
        // A leading or trailing 'i' or 'j' marks a purely imaginary value, so "j2" and "2j" both
        // give imaginary part 2.0. Empty text fails at charAt, and a lone "i" fails in
        // parseDouble.
        if (first == 'i' || first == 'j')
        {
            realPart = 0.0;
            imagPart = Double.parseDouble(str.substring(1));
        }
        else if (last == 'i' || last == 'j')
        {
            realPart = 0.0;
            imagPart = Double.parseDouble(str.substring(0, str.length()-1));
        }
        else
        {
            realPart = Double.parseDouble(str);
            imagPart = 0.0;
        }
        parsed = true;
    }

    @Override
    public double realValue()
    {
        if (!parsed)
            parseValue();
        return realPart;
    }

    @Override
    public double imagValue()
    {
        if (!parsed)
            parseValue();
        return imagPart;
    }

    @Override
    protected boolean isPrefixable()
    {
        return true;
    }

    @Override
    public void appendToken(StringBuilder sb)
    {
        if (sb.length() > 0)
            sb.append(' ');
        if (!parsed)
            parseValue();
        String re = formatPart(realPart);
        String im = formatPart(imagPart);
        if (imagPart == 0.0)
        {
            // Whole values print without a fraction, so 2.0 becomes "2". Values outside int range
            // cast to a different number, fail this test and print via formatPart.
            if (realPart == (int)realPart)
                sb.append((int)realPart);
            else
                sb.append(re);
        }
        else
        {
            char imCh = 'i';
            if (this.getText().indexOf((int)'j') > 0)
                imCh = 'j';
            // Tokens are written in prefix order: real 0 and imaginary 3 give "* i 3.0", and real
            // 1 and imaginary 3 give "+ 1.0 * i 3.0".
            if (realPart == 0.0)
                sb.append("* ").append(imCh).append(' ').append(im);
            else
                sb.append("+ ").append(re).append(" * ").append(imCh).append(' ').append(im);
        }
    }

    private String formatPart(double part)
    {
        if (Double.isInfinite(part))
            return (part > 0 ? "Inf" : "-Inf");
        return Double.toString(part);
    }


    @Override
    public void fillArity(int[] arity)
    {
        // With no operands, appendPrefix prints only this token and pushes nothing.
        arity[0] = arity[1] = arity[2] = 0;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void appendTo(StringBuilder sb, Map<String,String> map, int depth)
    {
        sb.append(this.getText());
    }

    @Override
    public ExprNode2 substitute(Map<String,String> renaming, Map<String,String> indices)
    {
        return this;
    }

    @Override
    public ExprNode2 substituteVars(List<String> names, List<ExprNode2> expressions, String prependFunction)
    {
        return this;
    }

    /**
     *  A number has no unit exponents.
     */
    @Override
    public Map<String,Integer> getUnitExponents()
    {
        return new LinkedHashMap<String,Integer>();
    }

}

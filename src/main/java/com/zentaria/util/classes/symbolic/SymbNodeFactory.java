/*
 * Creates the symbolic nodes of one SymbolicContext: constants, variables looked up through the
 * owner, and derivatives of named functions. Differentiation finds a DiffRule by name in a map
 * filled once in the constructor, and passes this factory back to the rule so it can build result
 * nodes. evaluateFunction folds a call with numeric arguments to a value only when the result is
 * exact, and returns null otherwise.
 */
package com.zentaria.util.classes.symbolic;

import com.zentaria.util.classes.Complex;
import com.zentaria.util.exceptions.FlException;

import java.util.HashMap;

public class SymbNodeFactory {
    private final SymbolicContext owner;
    private final HashMap<String, DiffRule> rules;
    private final ConstantNode zeroNode;
    private final ConstantNode oneNode;

    public SymbNodeFactory(SymbolicContext owner) {
        this.owner = owner;
        // Shared 0 and 1 nodes, returned by constant and used as the reference by isZero and
        // isOne.
        this.zeroNode = new ConstantNode(this, new Number(0.0));
        this.oneNode = new ConstantNode(this, new Number(1.0));
        this.rules = new HashMap();
        DiffRule[] allRules = DiffRule.values();
        int count = allRules.length;

        for(int index = 0; index < count; ++index) {
            DiffRule rule = allRules[index];
            // Keyed by getName; two rules with the same name would leave only the later one in the
            // map.
            this.rules.put(rule.getName(), rule);
        }

    }

    SymbNode constant(double constantValue) {
        // 0.0 and 1.0 reuse the shared nodes; -0.0 also compares equal to 0.0 and gets the zero
        // node.
        if (constantValue == 0.0) {
            return this.zeroNode;
        } else if (constantValue == 1.0) {
            return this.oneNode;
        } else {
            Number value = new Number(constantValue);
            return new ConstantNode(this, value);
        }
    }

    boolean isZero(SymbNode node) {
        return this.zeroNode.equivalentTo(node);
    }

    boolean isOne(SymbNode node) {
        return this.oneNode.equivalentTo(node);
    }

    SymbNode node(Number value) {
        return new ConstantNode(this, value);
    }

    SymbNode variable(String name) {
        // Each call builds a new IdentifierNode around the owner's SymbVar for that name.
        SymbVar var = this.owner.getVar(name);
        return new IdentifierNode(this, var);
    }

    Double evaluateFunction(String name, double[] args, boolean cmp) {
        // On the Complex path the arguments are lifted to Complex, and the result is kept only if
        // its imaginary part is exactly 0; a function error also gives null.
        if (cmp) {
            Complex[] cmpArgs = new Complex[args.length];

            for(int i = 0; i < args.length; ++i) {
                cmpArgs[i] = new Complex(args[i]);
            }

            try {
                Complex result = Complex.applyFunction(name, cmpArgs);
                return result.getImag() != 0.0 ? null : result.getReal();
            } catch (FlException e) {
                return null;
            }
        } else if (args.length == 1) {
            double arg = args[0];
            if ("abs".equals(name)) {
                return Math.abs(arg);
            } else if ("cos".equals(name)) {
                if (arg == 0.0) {
                    return 1.0;
                }
            } else if ("cosh".equals(name)) {
                if (arg == 0.0) {
                    return 1.0;
                }
            } else if ("exp".equals(name)) {
                if (arg == 0.0) {
                    return 1.0;
                }
            } else if ("floor".equals(name)) {
                return Math.floor(arg);
            } else if ("imag".equals(name)) {
                return 0.0;
            } else if ("log".equals(name)) {
                if (arg == 1.0) {
                    return 0.0;
                }
            } else if ("log2".equals(name)) {
                if (arg == 1.0) {
                    return 0.0;
                }
            } else if ("log10".equals(name)) {
                if (arg == 1.0) {
                    return 0.0;
                }
            } else {
                if ("nojac".equals(name)) {
                    return arg;
                }

                if ("real".equals(name)) {
                    return arg;
                }

                if ("sign".equals(name)) {
                    if (arg > 0.0) {
                        return 1.0;
                    }

                    if (arg < 0.0) {
                        return -1.0;
                    }

                    return 0.0;
                }

                if ("sin".equals(name)) {
                    if (arg == 0.0) {
                        return 0.0;
                    }
                } else if ("sinh".equals(name)) {
                    if (arg == 0.0) {
                        return 0.0;
                    }
                } else if ("sqrt".equals(name)) {
                    if (arg >= 0.0) {
                        // Only perfect squares fold. sqrt(9) gives root 3, and 3*3 == 9, so the
                        // result is 3.0; sqrt(2) gives root 1, and 1 != 2, so the result is null.
                        int root = (int)Math.sqrt(arg);
                        if ((double)(root * root) == arg) {
                            return (double)root;
                        }
                    }
                } else if ("tan".equals(name)) {
                    if (arg == 0.0) {
                        return 0.0;
                    }
                } else if ("tanh".equals(name)) {
                    if (arg == 0.0) {
                        return 0.0;
                    }
                } else {
                    if ("test".equals(name)) {
                        return 0.0;
                    }

                    if ("nojac".equals(name)) {
                        return arg;
                    }

                    if ("treatasconst".equals(name)) {
                        return arg;
                    }

                    if ("round".equals(name)) {
                        return (double)Math.round(arg);
                    }

                    if ("ceil".equals(name)) {
                        return Math.ceil(arg);
                    }

                    if ("floor".equals(name)) {
                        return Math.floor(arg);
                    }
                }
            }
        } else if (args.length == 2) {
            double arg1 = args[0];
            double arg2 = args[1];
            if ("max".equals(name)) {
                return arg1 > arg2 ? arg1 : arg2;
            }

            if ("min".equals(name)) {
                return arg1 < arg2 ? arg1 : arg2;
            }

            if ("realdot".equals(name)) {
                return arg1 * arg2;
            }

            if ("round".equals(name)) {
                // Two-argument round takes arg2 as a count of decimal digits; negative, infinite
                // or NaN digits give null. Example: round(3.14159, 2) scales to 314.159, rounds to
                // 314 and divides back to 3.14. Above 18 digits, or when the scaled value is not
                // below Long.MAX_VALUE, arg1 is returned unrounded.
                if (!(arg2 < 0.0) && !Double.isInfinite(arg2) && !Double.isNaN(arg2)) {
                    if (arg2 <= 18.0) {
                        double factor = Math.pow(10.0, arg2);
                        double scaled = arg1 * factor;
                        if (Math.abs(scaled) < Long.MAX_VALUE) {
                            arg1 = Math.round(scaled) / factor;
                        }
                    }

                    return arg1;
                }

                return null;
            }
        }

        // Unknown names, other argument counts and inexact cases all end here with null.
        return null;
    }

    SymbNode differentiate(String name, NodeList2 args, SymbVar variable) {
        DiffRule rule = this.rules.get(name);
        // A function with no rule throws FlException, naming the function in the Function
        // parameter, instead of returning a node.
        if (rule == null) {
            FlException err = new FlException("Differentiation_rule_missing");
            err.addParameterPair("Function", name);
            throw err;
        } else {
            return rule.differentiate(args, variable, this);
        }
    }

    SymbolicContext getOwner() {
        return this.owner;
    }
}

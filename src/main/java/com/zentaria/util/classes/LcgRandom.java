package com.zentaria.util.classes;

/**
 * A simple linear congruential key stream generator.
 * Assumes long modulus is power of ten.
 */
public class LcgRandom implements KeyStream
{
    /** Seed pairs (initial state, multiplier); the values here are placeholders. */
    final private static int[][] seeds = {
        { 111111111, 222222222 },
    };
    
    
    /** The number of seeds present in seeds table. */
    public static final int seedCount = seeds.length;
    
    /** Modulus of the generator. */
    static final long modulus = 1000000000;
    
    /** Number of bits to shift before return key. */
    static final int shift = 10;
        
    /** Current state of the sequence generation. */
    private long state;
        
    /** The multiplier term. */
    private long multiplier;

    /**
     * Create new LCG from a seed pair of the seeds table.
     * @param newSeed index of the seed pair to use
     */
    public LcgRandom( int newSeed )
    {
        // newSeed must be in 0..seedCount-1, or the array lookup throws.
        state = seeds[newSeed][0];
        multiplier = seeds[newSeed][1];
    }

    /** {@inheritDoc} */
    @Override
    public long nextKey()
    {
        // state stays below modulus, so state * multiplier fits in a long.
        state = (state * multiplier + 1) % modulus;
        // The low 10 bits are dropped, so keys range 0..976562 (999999999 >> 10).
        return state >> shift;
    }
}

package com.zentaria.util.interfaces;

/** Lets an implementation remap an int array.
 */
public interface ArrayMapper {
    
    /**
     * Maps the given array. By default the array is returned unchanged.
     * @param mapName a string identifying the mapping.
     * @param mapSection a code selecting the mapping section.
     * @param mapArray  the array to map
     * @return the mapped array
     */
    default int[] mapIntArray(String mapName, int mapSection, int[] mapArray) {
        // Returns the same array instance, so changes to the result also change the argument.
        return mapArray;
    }
}

/*
 * Exhaustively tests a comparator over given elements and throws a RuntimeException at the first
 * broken rule: sign symmetry over every ordered pair, then transitivity and tie consistency over
 * every triple, which costs N³ iterations of three comparisons each.
 */
package com.zentaria.util.methods;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;

public class ComparatorChecker {
   public static <T> void checkComparator(Collection<T> elements, Comparator<T> comp) {
      List<T> list = new ArrayList<>(elements);
      int N = list.size();

      for(int i = 0; i < N; ++i) {
         T a = list.get(i);

         for(int j = 0; j < N; ++j) {
            T b = list.get(j);
            // Pairs include each element with itself, so compare(a, a) must be 0.
            if (Math.signum((float)comp.compare(a, b)) != -Math.signum((float)comp.compare(b, a))) {
               throw new RuntimeException("The comparator is invalid.");
            }
         }
      }

      for(int i = 0; i < N; ++i) {
         T a = list.get(i);

         for(int j = 0; j < N; ++j) {
            T b = list.get(j);

            for(int k = 0; k < N; ++k) {
               T c = list.get(k);
               int ab = comp.compare(a, b);
               int bc = comp.compare(b, c);
               int ac = comp.compare(a, c);
               if (ab > 0 && bc > 0 && ac <= 0) {
                  throw new RuntimeException("The comparator must define a transitive relation.");
               }

               // If a ties with b, a and b must compare the same way against every c.
               if (ab == 0 && Math.signum((float)ac) != Math.signum((float)bc)) {
                  throw new RuntimeException("The comparator is invalid.");
               }
            }
         }
      }

   }

   public static <T> void checkComparator(T[] elements, Comparator<T> comp) {
      checkComparator(Arrays.asList(elements), comp);
   }
}

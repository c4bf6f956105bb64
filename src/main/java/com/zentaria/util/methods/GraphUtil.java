/*
 * Finds connected components of an undirected graph given as two parallel rows of edge endpoints.
 * connectedComponents builds a compressed adjacency list and labels nodes by depth-first search;
 * remapLabels drops chosen edges, shifts labels to start at zero and renumbers so the node
 * labelled 0 lies in component 0; remapEdges rewrites each edge's endpoints as those component
 * numbers.
 */
package com.zentaria.util.methods;

import java.util.Arrays;

public class GraphUtil {
   public static int[] connectedComponents(int numNodes, int[][] graph) {
      int numEdges = graph[0].length;
      // Degrees are counted one slot to the right, so after the prefix sum neighbors[n] is where
      // node n's adjacency starts and neighbors[numNodes] is the total.
      int[] neighbors = new int[numNodes + 1];

      for(int e = 0; e < numEdges; ++e) {
         int i = graph[0][e];
         int j = graph[1][e];

         assert i < numNodes;

         assert j < numNodes;

         ++neighbors[i + 1];
         ++neighbors[j + 1];
      }

      for(int n = 1; n <= numNodes; ++n) {
         neighbors[n] += neighbors[n - 1];
      }

      int[] adj = new int[neighbors[numNodes]];

      for(int e = 0; e < numEdges; ++e) {
         int i = graph[0][e];
         int j = graph[1][e];
         // Each post-increment walks a node's start forward, leaving neighbors[n] at the start of
         // n + 1, which the next loop shifts back; for edges (0,1),(1,2) over 3 nodes the offsets
         // go [0,1,3,4] to [1,3,4,4] and back.
         adj[neighbors[i]++] = j;
         adj[neighbors[j]++] = i;
      }

      for(int n = numNodes; n > 0; --n) {
         neighbors[n] = neighbors[n - 1];
      }

      neighbors[0] = 0;
      int[] nodes = new int[numNodes];
      // -2 marks an unvisited node and -1 one already on the stack, so each node is pushed at most
      // once and a stack of numNodes suffices.
      Arrays.fill(nodes, -2);
      int noOfSets = 0;
      int[] stack = new int[numNodes];
      int sp = 0;

      for(int n = 0; n < numNodes; ++n) {
         int nodei;
         assert nodes[n] != -1;

         if (nodes[n] == -2) {
            assert sp == 0;

            stack[sp++] = n;

            while(sp > 0) {
               --sp;
               nodei = stack[sp];
               nodes[nodei] = noOfSets;
               int endIdx = neighbors[nodei + 1];

               for(int idx = neighbors[nodei]; idx < endIdx; ++idx) {
                  int nodej = adj[idx];
                  if (nodes[nodej] == -2) {
                     nodes[nodej] = -1;
                     stack[sp++] = nodej;
                  }
               }
            }

            ++noOfSets;
         }
      }

      // Labels count from 0 in order of each component's lowest node; edges (0,1),(2,3) over 4
      // nodes give [0,0,1,1].
      return nodes;
   }

   public static int[] remapLabels(int[][] graph, int[] notconnected) {
      int n = graph[0].length;
      int o1 = -Math.min(ArrayUtil.min(graph[0]), ArrayUtil.min(graph[1]));
      int M = Math.max(ArrayUtil.max(graph[0]), ArrayUtil.max(graph[1]));
      boolean[] isNotConnected = new boolean[n];
      int[] nonConnectedEdges = notconnected;
      int count = notconnected.length;

      for(int k = 0; k < count; ++k) {
         int i = nonConnectedEdges[k];
         // Entries are 1-based edge indices; a duplicate just sets the same flag again.
         isNotConnected[i - 1] = true;
      }

      int nremove = 0;

      for(int j = 0; j < n; ++j) {
         if (isNotConnected[j]) {
            ++nremove;
         }
      }

      int[][] edges = new int[2][n - nremove];
      int j = 0;

      for(int i = 0; i < n; ++i) {
         if (!isNotConnected[i]) {
            edges[0][j] = graph[0][i] + o1;
            edges[1][j] = graph[1][i] + o1;
            ++j;
         }
      }

      int[] components = connectedComponents(o1 + 1 + M, edges);
      // h1 is the component of the node whose original label is 0; it becomes 0, lower components
      // move up one and higher ones keep their number, so with h1 = 2 the labels 0, 1, 2 become 1,
      // 2, 0.
      int h1 = components[o1];
      if (h1 == 0) {
         return components;
      } else {
         for(int i = 0; i < components.length; ++i) {
            if (components[i] < h1) {
               ++components[i];
            } else if (components[i] == h1) {
               components[i] = 0;
            }
         }

         return components;
      }
   }

   public static int[][] remapEdges(int[][] graph, int[] notconnected) {
      int n = graph[0].length;
      int o1 = -Math.min(ArrayUtil.min(graph[0]), ArrayUtil.min(graph[1]));
      int[] map = remapLabels(graph, notconnected);
      int[][] remapped = new int[2][n];

      for(int i = 0; i < n; ++i) {
         remapped[0][i] = map[graph[0][i] + o1];
         remapped[1][i] = map[graph[1][i] + o1];
      }

      return remapped;
   }
}

/*
 * Checks that LineRasterizer.rasterize, called with both x values and then both y values of a
 * drag, returns cells inside the drag's bounding box that, together with the two endpoints, form
 * one chain of cells touching at sides or corners. assertUnbroken puts the cells into a set of
 * packed keys and flood-fills from the start over the eight neighbours.
 */
package com.norsalix.game.colorfy.painting.tool;

import static org.junit.Assert.assertTrue;

import com.norsalix.game.colorfy.art.model.Rank;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Test;

/** The cells a long-press drag fills between two samples form an unbroken line. */
public class LineRasterizerTest {

    private static void assertUnbroken(int x0, int y0, int x1, int y1) {
        // The endpoints are added to the set by hand, so the returned list need not contain them;
        // minRank is read as x and maxRank as y.
        List<Rank> cells = new LineRasterizer().rasterize(x0, x1, y0, y1);
        Set<Long> set = new HashSet<>();
        set.add(key(x0, y0));
        set.add(key(x1, y1));
        for (Rank r : cells) {
            assertTrue("outside the drag's box: " + r.minRank + "," + r.maxRank,
                    r.minRank >= Math.min(x0, x1) && r.minRank <= Math.max(x0, x1)
                            && r.maxRank >= Math.min(y0, y1) && r.maxRank <= Math.max(y0, y1));
            set.add(key(r.minRank, r.maxRank));
        }
        // every cell touches the next one (sides or corners) from the start to the end
        Set<Long> seen = new HashSet<>();
        Deque<Long> todo = new ArrayDeque<>();
        todo.add(key(x0, y0));
        seen.add(key(x0, y0));
        while (!todo.isEmpty()) {
            long k = todo.poll();
            // Undoes key(): key(3, -1) is 0x00000003FFFFFFFF, the shift gives back 3 and the int
            // cast gives back -1.
            int x = (int) (k >> 32);
            int y = (int) k;
            for (int dx = -1; dx <= 1; dx++) {
                for (int dy = -1; dy <= 1; dy++) {
                    long n = key(x + dx, y + dy);
                    if (set.contains(n) && seen.add(n)) {
                        todo.add(n);
                    }
                }
            }
        }
        assertTrue("gap between " + x0 + "," + y0 + " and " + x1 + "," + y1, seen.contains(key(x1, y1)));
        // Equal sizes mean that every returned cell was reached from the start, so no cell stands
        // apart from the chain.
        assertTrue("cells off the line", seen.size() == set.size());
    }

    private static long key(int x, int y) {
        // Masking y keeps a negative y from sign-extending over the x half.
        return ((long) x << 32) | (y & 0xffffffffL);
    }

    @Test
    public void shallowSteepAndStraightDragsLeaveNoGap() {
        assertUnbroken(0, 0, 7, 2);
        assertUnbroken(7, 2, 0, 0);
        assertUnbroken(1, 0, 3, 9);
        assertUnbroken(3, 9, 1, 0);
        assertUnbroken(0, 5, 8, 5);
        assertUnbroken(4, 8, 4, 1);
        // nearly flat: several crossings fall within a tenth of the same grid line
        assertUnbroken(0, 0, 11, 1);
        assertUnbroken(11, 0, 0, 1);
        assertUnbroken(1, 0, 0, 11);
    }

    @Test
    public void diagonalDragsAreJoinedAtTheCorners() {
        assertUnbroken(0, 0, 5, 5);
        assertUnbroken(5, 0, 0, 5);
        assertUnbroken(2, 5, 3, 6);
        assertUnbroken(3, 5, 2, 4);
        // For the one-step diagonal from (2,5) to (3,6), the result is exactly the cell (3,5),
        // which shares a side with each endpoint.
        List<Rank> step = new LineRasterizer().rasterize(2, 3, 5, 6);
        assertTrue(step.size() == 1 && step.get(0).minRank == 3 && step.get(0).maxRank == 5);
    }
}

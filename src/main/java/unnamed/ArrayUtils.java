/*
 * Static array helpers: a linear search, boxing primitive arrays into lists, a nested equality
 * check, and System.arraycopy wrappers that take start and end indexes. The list builders share
 * one shape. An empty array gives Kotlin's shared EmptyList, one element goes through
 * CollectionsBase.listOf, and two or more are copied into a new ArrayList. No method keeps state.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import kotlin.collections.EmptyList;

public abstract class ArrayUtils extends CollectionsBase {
    /**
     * Returns the first index whose element matches obj, or -1 when none does or the array is
     * empty. Null gets its own loop and is matched by identity, because calling equals on a null
     * obj would throw. For example, indexOf([a, null, null], null) is 1.
     */
    public static int indexOf(Object[] array, Object obj) {
        int i = 0;
        if (obj == null) {
            int length = array.length;
            while (i < length) {
                if (array[i] == null) {
                    return i;
                }
                i++;
            }
        } else {
            int length = array.length;
            while (i < length) {
                if (obj.equals(array[i])) {
                    return i;
                }
                i++;
            }
        }
        return -1;
    }

    public static List asFloatList(float[] values) {
        // Dereferences values so that a null array fails here with NullPointerException before any
        // list is built.
        values.getClass();
        int length = values.length;
        if (length != 0) {
            int i = 0;
            // Only two or more elements get a fresh ArrayList, sized to the array and filled in
            // order with boxed values. The empty and single-element results come from elsewhere,
            // so callers should not assume every result is the same kind of list.
            if (length != 1) {
                ArrayList list = new ArrayList(values.length);
                int count = values.length;
                while (i < count) {
                    list.add(Float.valueOf(values[i]));
                    i++;
                }
                return list;
            }
            return CollectionsBase.listOf(values[0]);
        }
        return EmptyList.INSTANCE;
    }

    public static List asLongList(long[] values) {
        values.getClass();
        int length = values.length;
        if (length != 0) {
            int i = 0;
            if (length != 1) {
                ArrayList list = new ArrayList(values.length);
                int count = values.length;
                while (i < count) {
                    list.add(Long.valueOf(values[i]));
                    i++;
                }
                return list;
            }
            return CollectionsBase.listOf(values[0]);
        }
        return EmptyList.INSTANCE;
    }

    /**
     * For two or more elements the array is wrapped in an ArrayCollection, and the ArrayList
     * constructor then copies the element references into its own storage.
     */
    public static List asObjectList(Object[] values) {
        int length = values.length;
        if (length != 0) {
            if (length != 1) {
                return new ArrayList(new ArrayCollection(values, false));
            }
            return CollectionsBase.listOf(values[0]);
        }
        return EmptyList.INSTANCE;
    }

    public static List asBooleanList(boolean[] values) {
        values.getClass();
        int length = values.length;
        if (length != 0) {
            int i = 0;
            if (length != 1) {
                ArrayList list = new ArrayList(values.length);
                int count = values.length;
                while (i < count) {
                    list.add(Boolean.valueOf(values[i]));
                    i++;
                }
                return list;
            }
            return CollectionsBase.listOf(values[0]);
        }
        return EmptyList.INSTANCE;
    }

    /**
     * Compares two object arrays element by element. It recurses into nested Object arrays and
     * compares nested primitive arrays of the same type with Arrays.equals. The same array, or two
     * nulls, are equal; one null or different lengths are not.
     */
    public static boolean deepEquals(Object[] first, Object[] second) {
        if (first == second) {
            return true;
        }
        if (first == null || second == null || first.length != second.length) {
            return false;
        }
        int length = first.length;
        for (int i = 0; i < length; i++) {
            Object left = first[i];
            Object right = second[i];
            if (left != right) {
                if (left == null || right == null) {
                    return false;
                }
                if ((left instanceof Object[]) && (right instanceof Object[])) {
                    if (!deepEquals((Object[]) left, (Object[]) right)) {
                        return false;
                    }
                } else if ((left instanceof byte[]) && (right instanceof byte[])) {
                    if (!Arrays.equals((byte[]) left, (byte[]) right)) {
                        return false;
                    }
                } else if ((left instanceof short[]) && (right instanceof short[])) {
                    if (!Arrays.equals((short[]) left, (short[]) right)) {
                        return false;
                    }
                } else if ((left instanceof int[]) && (right instanceof int[])) {
                    if (!Arrays.equals((int[]) left, (int[]) right)) {
                        return false;
                    }
                } else if ((left instanceof long[]) && (right instanceof long[])) {
                    if (!Arrays.equals((long[]) left, (long[]) right)) {
                        return false;
                    }
                } else if ((left instanceof float[]) && (right instanceof float[])) {
                    if (!Arrays.equals((float[]) left, (float[]) right)) {
                        return false;
                    }
                } else if ((left instanceof double[]) && (right instanceof double[])) {
                    if (!Arrays.equals((double[]) left, (double[]) right)) {
                        return false;
                    }
                } else if ((left instanceof char[]) && (right instanceof char[])) {
                    if (!Arrays.equals((char[]) left, (char[]) right)) {
                        return false;
                    }
                } else if ((left instanceof boolean[]) && (right instanceof boolean[])) {
                    if (!Arrays.equals((boolean[]) left, (boolean[]) right)) {
                        return false;
                    }
                } else if (!left.equals(right)) {
                    return false;
                }
            }
        }
        return true;
    }

    public static void copyIntRange(int destinationOffset, int startIndex, int endIndex, int[] source, int[] destination) {
        source.getClass();
        destination.getClass();
        // Copies endIndex - startIndex elements. For example, start 2, end 5 and offset 1 move
        // source[2..4] into destination[1..3]. A negative count, or a range past either array,
        // makes System.arraycopy throw IndexOutOfBoundsException.
        System.arraycopy(source, startIndex, destination, destinationOffset, endIndex - startIndex);
    }

    public static void copyObjectRange(Object[] source, Object[] destination, int destinationOffset, int startIndex, int endIndex) {
        source.getClass();
        destination.getClass();
        System.arraycopy(source, startIndex, destination, destinationOffset, endIndex - startIndex);
    }

    public static void copyObjectRangeWithFlags(Object[] source, Object[] destination, int startIndex, int endIndex, int flags) {
        int start;
        // Only bit 4 of flags is read. When it is set, the copy starts at 0 whatever startIndex
        // says, and the destination offset is always 0. With startIndex 3, endIndex 6 and flags 4,
        // source[0..5] lands in destination[0..5].
        if ((flags & 4) != 0) {
            start = 0;
        } else {
            start = startIndex;
        }
        copyObjectRange(source, destination, 0, start, endIndex);
    }
}

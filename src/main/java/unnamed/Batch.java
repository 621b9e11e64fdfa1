/*
 * Item list with first and last times and a fixed capacity of 5.
 */
package unnamed;

import java.util.ArrayList;

public final class Batch {
    public final int capacity = 5;
    public long firstTime = 0L;
    public long lastTime = 0L;

    public final ArrayList items = new ArrayList();
}

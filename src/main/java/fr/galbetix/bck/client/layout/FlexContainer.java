/*
 * Computes absolute rectangles for child items laid along one main axis. Callers set the container
 * up with chained setters, add children that each carry a minimum size and a grow factor, and then
 * call layout. layout maps each item to its position and size. Free main-axis space is split among
 * items in proportion to their grow factors, and items are then placed one after another,
 * separated by the gap, with padding kept on every side. Results depend only on the current
 * settings and items, so layout can be called again after any change.
 */
package fr.galbetix.bck.client.layout;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Flexbox-like layout container for GUI elements.
 * Inspired by CSS flexbox for responsive, automatic layout.
 */
public class FlexContainer {

    public enum Direction {
        ROW, COLUMN
    }

    public enum JustifyContent {
        START, CENTER, SPACE_BETWEEN, SPACE_AROUND, FLEX_END
    }

    public enum AlignItems {
        START, CENTER, STRETCH, FLEX_END
    }

    /**
     * Kept in insertion order, which is also the iteration order of the map that layout returns.
     */
    private final List<FlexItem> items = new ArrayList<>();
    private int x, y, width, height;
    private Direction direction = Direction.ROW;
    private JustifyContent justifyContent = JustifyContent.START;
    private AlignItems alignItems = AlignItems.STRETCH;
    private int gap = 0;
    private int padding = 0;

    public FlexContainer(int x, int y, int width, int height) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }

    public FlexContainer direction(Direction direction) {
        this.direction = direction;
        return this;
    }

    public FlexContainer justifyContent(JustifyContent justifyContent) {
        this.justifyContent = justifyContent;
        return this;
    }

    public FlexContainer alignItems(AlignItems alignItems) {
        this.alignItems = alignItems;
        return this;
    }

    public FlexContainer gap(int gap) {
        this.gap = gap;
        return this;
    }

    public FlexContainer padding(int padding) {
        this.padding = padding;
        return this;
    }

    /**
     * The default grow factor of 1 makes the item share free space equally with other default
     * items.
     */
    public FlexItem addChild(int minSize) {
        return addChild(minSize, 1.0f);
    }

    public FlexItem addChild(int minSize, float flexGrow) {
        FlexItem item = new FlexItem(minSize, flexGrow);
        items.add(item);
        return item;
    }

    public Map<FlexItem, FlexLayout> layout() {
        Map<FlexItem, FlexLayout> result = new LinkedHashMap<>();

        // An empty container yields an empty map.
        if (items.isEmpty()) {
            return result;
        }

        int availableWidth = width - (padding * 2);
        int availableHeight = height - (padding * 2);
        int contentSize = direction == Direction.ROW ? availableWidth : availableHeight;
        int crossSize = direction == Direction.ROW ? availableHeight : availableWidth;

        // Calculate total flex grow and minimum sizes
        float totalFlexGrow = 0;
        int usedSpace = 0;
        for (FlexItem item : items) {
            usedSpace += item.minSize;
            totalFlexGrow += item.flexGrow;
        }

        // Add gaps
        if (items.size() > 1) {
            usedSpace += gap * (items.size() - 1);
        }

        // Distribute remaining space
        int remainingSpace = Math.max(0, contentSize - usedSpace);
        // Example: a ROW of width 190 with padding 10, gap 10, and items (min 40, grow 1) and (min
        // 20, grow 3). Available space is 170 and used space is 40+20+10=70, leaving 100, so
        // spacePerFlex is 25. A total grow of zero gives no growth and avoids dividing by zero.
        float spacePerFlex = totalFlexGrow > 0 ? (float) remainingSpace / totalFlexGrow : 0;

        // Calculate sizes
        List<Integer> finalSizes = new ArrayList<>();
        for (FlexItem item : items) {
            // Continuing the example, the sizes are 40+25=65 and 20+75=95. Each share is rounded
            // on its own, so the summed sizes can differ slightly from the content size.
            int finalSize = item.minSize + Math.round(item.flexGrow * spacePerFlex);
            finalSizes.add(finalSize);
        }

        // Position items
        int currentPos = padding;

        // Apply justifyContent
        if (justifyContent == JustifyContent.CENTER) {
            // CENTER moves the start by half of the main-axis space left after sizes and gaps,
            // using integer division; FLEX_END moves it by all of that space.
            currentPos += (contentSize - finalSizes.stream().mapToInt(Integer::intValue).sum() - gap * (items.size() - 1)) / 2;
        } else if (justifyContent == JustifyContent.FLEX_END) {
            currentPos += contentSize - finalSizes.stream().mapToInt(Integer::intValue).sum() - gap * (items.size() - 1);
        } else if (justifyContent == JustifyContent.SPACE_BETWEEN) {
            // Keep default spacing between items
        }

        for (int i = 0; i < items.size(); i++) {
            FlexItem item = items.get(i);
            int size = finalSizes.get(i);

            // Coordinates are relative to the container until converted below. On the cross axis
            // the item starts at padding and spans the whole available cross size.
            int itemX = direction == Direction.ROW ? currentPos : padding;
            int itemY = direction == Direction.COLUMN ? currentPos : padding;
            int itemWidth = direction == Direction.ROW ? size : availableWidth;
            int itemHeight = direction == Direction.COLUMN ? size : availableHeight;

            // Apply alignItems
            if (alignItems == AlignItems.CENTER) {
                if (direction == Direction.ROW) {
                    itemY = padding + (availableHeight - itemHeight) / 2;
                } else {
                    itemX = padding + (availableWidth - itemWidth) / 2;
                }
            } else if (alignItems == AlignItems.FLEX_END) {
                if (direction == Direction.ROW) {
                    itemY = padding + availableHeight - itemHeight;
                } else {
                    itemX = padding + availableWidth - itemWidth;
                }
            }

            // Adding the container origin turns the offsets into absolute screen coordinates. In
            // the example with START, the two items begin at x+10 and at x+10+65+10=x+85.
            int absX = x + itemX;
            int absY = y + itemY;

            result.put(item, new FlexLayout(absX, absY, itemWidth, itemHeight));

            currentPos += size + gap;
        }

        return result;
    }

    /**
     * Equality and hashing are not overridden, so the layout map compares keys by identity. Look a
     * layout up with the same FlexItem instance that addChild returned; data carries any caller
     * payload.
     */
    public static class FlexItem {
        public int minSize;
        public float flexGrow;
        public Object data;

        public FlexItem(int minSize, float flexGrow) {
            this.minSize = minSize;
            this.flexGrow = flexGrow;
        }

        public FlexItem data(Object data) {
            this.data = data;
            return this;
        }
    }

    public static class FlexLayout {
        public int x, y, width, height;

        public FlexLayout(int x, int y, int width, int height) {
            this.x = x;
            this.y = y;
            this.width = width;
            this.height = height;
        }

        /**
         * The rectangle is half-open, so the right and bottom edges are excluded: with x=10 and
         * width=5, px 10 through 14 is inside.
         */
        public boolean contains(int px, int py) {
            return px >= x && px < x + width && py >= y && py < y + height;
        }

        @Override
        public String toString() {
            return String.format("FlexLayout(x=%d, y=%d, w=%d, h=%d)", x, y, width, height);
        }
    }
}

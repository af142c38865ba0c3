/*
 * Keeps a growable array of non-null objects in insertion order, with count marking how many
 * leading slots are in use. Adds go to the end or shift later elements right, and removals shift
 * them left and null the freed slot, so every slot from count onward is null. grow enlarges the
 * array by growthPercent when an add finds it full, while addAll sizes it to exactly what is
 * needed.
 */
package unnamed;

public class ObjectList {

    private Object[] elements;
    /**
     * Percentage of the current length added on each grow; 75 by default.
     */
    private int growthPercent;
    private int count;

    public ObjectList() {
        this(10, 75);
    }

    public ObjectList(int capacity) {
        this(capacity, 75);
    }

    public ObjectList(int capacity, int growthPercent) {
        elements = new Object[capacity];
        this.growthPercent = growthPercent;
    }

    public int size() {
        return count;
    }

    /**
     * Throws for null instead of returning false, in line with the rule that the list never holds
     * null.
     */
    public boolean contains(Object o) {
        if (o == null) {
            throw new IllegalArgumentException("ArrayList cannot contain a null element.");
        }
        for (int i = 0; i < count; i++) {
            if (elements[i].equals(o)) {
                return true;
            }
        }
        return false;
    }

    public int indexOf(Object element) {
        if (element == null) {
            throw new IllegalArgumentException("ArrayList cannot contain a null element.");
        }
        for (int i = 0; i < count; i++) {
            if (elements[i].equals(element)) {
                return i;
            }
        }
        return -1;
    }

    public Object get(int index) {
        if (index < 0 || index >= count) {
            throw new IndexOutOfBoundsException("the index [" + index + "] is not valid for this list "
                    + "with the size [" + count + "].");
        }
        return elements[index];
    }

    /**
     * Remove element located at index, and return element removed
     *
     * @param index index of element
     */
    public Object removeAt(int index) {
        if (index < 0 || index >= count) {
            throw new IndexOutOfBoundsException();
        }
        Object result = elements[index];
        // Shifts later elements one slot left; the old last slot is then nulled, so the array
        // keeps no duplicate reference past count.
        for (int i = index + 1; i < count; i++) {
            elements[i - 1] = elements[i];
        }
        --count;
        elements[count] = null;
        return result;
    }

    /**
     * Removes an element from the list. If the element is not located in the list, than this method simply returns
     * without any side-effect like throwing an Exception.
     *
     * @param element the element that should be removed from the list
     */
    public boolean remove(Object element) {
        if (element == null) {
            throw new IllegalArgumentException("ArrayList cannot contain null.");
        }
        // Only the first element equal to the argument is removed, with equality decided by the
        // stored element's equals.
        int location = -1;
        for (int i = 0; i < count; i++) {
            if (elements[i].equals(element)) {
                location = i;
                break;
            }
        }

        if (location == -1) {
            return false;
        } else {
            for (int i = location + 1; i < count; i++) {
                elements[i - 1] = elements[i];
            }
            --count;
            elements[count] = null;
            return true;
        }
    }

    public void clear() {
        for (int i = 0; i < count; i++) {
            elements[i] = null;
        }
        count = 0;
    }

    public void add(Object element) {
        if (element == null) {
            throw new IllegalArgumentException("ArrayList cannot contain null.");
        }
        if (count >= elements.length) {
            grow();
        }
        elements[count] = element;
        ++count;
    }

    public void insert(int index, Object element) {
        if (element == null) {
            throw new IllegalArgumentException("ArrayList cannot contain null.");
        }
        // index may equal count, which appends; elements from index on are shifted right after
        // room has been made.
        if ((index < 0) || (index > count)) {
            throw new IndexOutOfBoundsException("the index [" + index + "] is not valid for this list "
                    + "with the size [" + count + "].");
        }
        if (count >= elements.length) {
            grow();
        }
        for (int i = count; i > index; i--) {
            elements[i] = elements[i - 1];
        }
        elements[index] = element;

        ++count;
    }

    public Object set(int index, Object element) {
        if ((index < 0) || (index >= count)) {
            throw new IndexOutOfBoundsException("the index [" + index + "] is not valid for this list "
                    + "with the size [" + count + "].");
        }
        Object old = elements[index];
        elements[index] = element;
        return old;
    }

    public String toString() {
        final StringBuffer buffer = new StringBuffer(count * 23);
        buffer.append(super.toString()).append("{\n");
        for (int i = 0; i < count; i++) {
            buffer.append(elements[i]);
            buffer.append('\n');
        }
        buffer.append('}');
        return buffer.toString();
    }

    /**
     * array must have at least size() slots; only the used slots are copied, and any extra slots
     * of array are left unchanged.
     */
    public Object[] toArray(Object[] array) {
        System.arraycopy(elements, 0, array, 0, count);
        return array;
    }

    private void grow() {
        int oldSize = elements.length;
        // Example: 10 slots at 75 percent grow to 10 + 750/100 = 17. When the integer share rounds
        // to 0, as for 1 slot giving 1 + 0, the size is bumped by one so the add still gets room.
        int newSize = oldSize + oldSize * growthPercent / 100;
        if (newSize == oldSize) {
            ++newSize;
        }

        final Object[] newElements = new Object[newSize];
        System.arraycopy(elements, 0, newElements, 0, count);
        elements = newElements;
    }

    /**
     * Returns the live backing array, whose length can exceed size(); callers must stop at size(),
     * past which the slots are null.
     */
    public Object[] getElements() {
        return elements;
    }

    public void addAll(ObjectList list) {
        // Copies only the other list's used slots.
        addAll(list.elements, 0, list.count);
    }

    public void addAll(Object[] array) {
        addAll(array, 0, array.length);
    }

    public void addAll(Object[] array, int startIndex, int length) {
        // The array is resized to exactly count + length with no spare room, so the next add after
        // growing here will call grow.
        int totalSize = count + length;
        if (totalSize > elements.length) {
            // Set up a larger array and transfer everything
            Object[] newElements = new Object[totalSize];
            System.arraycopy(elements, 0, newElements, 0, count);
            System.arraycopy(array, startIndex, newElements, count, length);
            elements = newElements;
        } else {
            // Else copy the elements into the current array
            System.arraycopy(array, startIndex, elements, count, length);
        }
        count = totalSize;
    }

}

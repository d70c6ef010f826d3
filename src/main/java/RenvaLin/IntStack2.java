/*
 * A growable int stack: push doubles the array as soon as it fills, so one free slot always
 * remains.
 */
package RenvaLin;

class IntStack2
{
  private int[] items = new int[16];
  private int capacity = 16;
  private int size = 0;

  public void clear()
  {
    // Keeps the array; pop or peek on an empty stack throws ArrayIndexOutOfBoundsException.
    size = 0;
  }

  public void push(int value)
  {
    items[(size++)] = value;
    if (size == capacity)
    {
      capacity *= 2;
      int[] newData = new int[capacity];
      System.arraycopy(items, 0, newData, 0, size);
      items = newData;
    }
  }

  public int pop()
  {
    return items[(--size)];
  }

  public int peek()
  {
    return items[(size - 1)];
  }

  public int count()
  {
    return size;
  }
}

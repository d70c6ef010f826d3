package RenvaLin;

/**
 * 一个槽：持有一个值，没有值时为空。
 */
class Slot {
    /**
     * 槽中的值；null 表示空槽。<br>
     */
    public Object value;

    public boolean isEmpty() {
        return value == null;
    }

    public void clear() {
        value = null;
    }
}

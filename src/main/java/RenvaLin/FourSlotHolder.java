/*
 * Groups four Slot objects in public fields that callers read and change directly; the constructor
 * creates each one, so none starts null.
 */
package RenvaLin;

/**
 * 持有四个 Slot 的容器。
 */
class FourSlotHolder {
    /**
     * 第一个槽。<br>
     */
    public Slot first;

    /**
     * 第二个槽。<br>
     */
    public Slot second;

    /**
     * 第三个槽。<br>
     */
    public Slot third;

    /**
     * 第四个槽。<br>
     */
    public Slot fourth;

    /**
     * 构造<br>
     */
    public FourSlotHolder()
    {
        first = new Slot();
        second = new Slot();
        third = new Slot();
        fourth = new Slot();
    }
}

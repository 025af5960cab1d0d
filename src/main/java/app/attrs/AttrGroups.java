/*
 * Holds five fixed int arrays as public static constants. The class is abstract and declares
 * nothing else, so the arrays are reached only through the class name. Groups one and five share
 * one value.
 */
package app.attrs;

public abstract class AttrGroups {
    public static final int[] attrGroupOne = new int[]{16843173, 16843551, 16844359, 2130968636, 2130969349};
    public static final int[] attrGroupTwo = new int[]{2130969174, 2130969175, 2130969176, 2130969177, 2130969178,
            2130969179, 2130969180};
    public static final int[] attrGroupThree = new int[]{16844082, 16844083, 16844095, 16844143, 16844144,
            2130969172, 2130969181, 2130969182, 2130969183, 2130970090};
    public static final int[] attrGroupFour = new int[]{16843165, 16843166, 16843169, 16843170, 16843171,
            16843172, 16843265, 16843275, 16844048, 16844049, 16844050, 16844051};
    public static final int[] attrGroupFive = new int[]{16843173, 16844052};
}

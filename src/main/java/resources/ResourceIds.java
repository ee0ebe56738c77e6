/*
 * Holds fixed lookup data: small int constants with values from 0 to 73, and int arrays of large
 * values. All fields are static and final, and nothing here computes anything. The ints are folded
 * in at compile time; the arrays are built by the static initializer when the class is first
 * initialized. Many ints share a value, so a value alone does not tell which name produced it.
 * Where an int is used as a position in one of the arrays, it has to stay below that array's
 * length.
 */
package resources;

/**
 * Declared abstract and given no constructor of its own, so new ResourceIds() does not compile and
 * members are reached through the class name, as in ResourceIds.resIdA0. Java still supplies an
 * implicit constructor, so a subclass would compile, but no instance state exists for it to
 * inherit.
 */
public abstract class ResourceIds {
    /**
     * Each int field has a literal initializer, which makes it a constant variable: javac copies
     * the number into every class that reads it. Editing a value here therefore has no effect on
     * classes compiled against the old value until they are recompiled as well. Reading one of
     * these ints also does not by itself trigger initialization of ResourceIds.
     */
    public static final int resIdA0 = 6;
    public static final int resIdA1 = 27;
    public static final int resIdA2 = 1;
    public static final int resIdA3 = 10;
    public static final int resIdA4 = 4;
    public static final int resIdA6 = 2;
    /**
     * Shares the value 10 with resIdA3 above and with resIdE0, resIdF4, resIdQ and resIdY3 further
     * down. Because these are constant expressions, two equal ones cannot both label cases in one
     * switch: case resIdA3 and case resIdA7 both mean case 10, and javac rejects that as a
     * duplicate label.
     */
    public static final int resIdA7 = 10;
    /**
     * Opens a run in which resIdA8 through resIdJ8 rise by exactly one per letter, from 64 here to
     * 73 at resIdJ8. The lowercase resIda8 to resIdz8 form a separate run from 36 to 61, so the
     * two runs neither overlap nor meet.
     */
    public static final int resIdA8 = 64;
    public static final int resIdB0 = 7;
    public static final int resIdB1 = 28;
    public static final int resIdB3 = 11;
    public static final int resIdB4 = 6;
    /**
     * Zero recurs often among these ints; resIdE2, resIdI5, resIdL3, resIdP1, resIdW0 and many
     * more are 0 as well. Code that treats 0 as meaning "not set" cannot tell that case apart from
     * any of these names.
     */
    public static final int resIdB5 = 0;
    public static final int resIdB6 = 3;
    public static final int resIdB7 = 11;
    public static final int resIdB8 = 65;
    public static final int resIdC0 = 8;
    public static final int resIdC1 = 29;
    public static final int resIdC3 = 12;
    public static final int resIdC4 = 7;
    public static final int resIdC6 = 4;
    public static final int resIdC7 = 12;
    public static final int resIdC8 = 66;
    public static final int resIdD0 = 9;
    public static final int resIdD1 = 30;
    public static final int resIdD3 = 13;
    public static final int resIdD4 = 8;
    public static final int resIdD6 = 5;
    public static final int resIdD7 = 13;
    public static final int resIdD8 = 67;
    public static final int resIdE0 = 10;
    public static final int resIdE1 = 31;
    public static final int resIdE2 = 0;
    public static final int resIdE3 = 14;
    public static final int resIdE4 = 9;
    public static final int resIdE5 = 0;
    public static final int resIdE6 = 6;
    public static final int resIdE7 = 14;
    public static final int resIdE8 = 68;
    public static final int resIdF0 = 11;
    public static final int resIdF1 = 32;
    public static final int resIdF2 = 1;
    public static final int resIdF3 = 15;
    public static final int resIdF4 = 10;
    public static final int resIdF6 = 7;
    public static final int resIdF7 = 15;
    public static final int resIdF8 = 69;
    /**
     * Starts an unsuffixed uppercase run from resIdG = 0 to resIdZ = 19, one apart per letter.
     * Worked example: resIdQ is ten letters after resIdG, so it holds 10. The lowercase unsuffixed
     * names form shorter runs of their own: resIdl to resIdt cover 0 to 8, and resIdw to resIdy
     * cover 0 to 2.
     */
    public static final int resIdG = 0;
    public static final int resIdG0 = 12;
    public static final int resIdG1 = 33;
    public static final int resIdG2 = 2;
    public static final int resIdG3 = 16;
    public static final int resIdG6 = 8;
    public static final int resIdG7 = 16;
    public static final int resIdG8 = 70;
    public static final int resIdH = 1;
    public static final int resIdH0 = 13;
    public static final int resIdH1 = 34;
    public static final int resIdH3 = 19;
    public static final int resIdH6 = 9;
    public static final int resIdH7 = 17;
    public static final int resIdH8 = 71;
    public static final int resIdI = 2;
    public static final int resIdI0 = 14;
    public static final int resIdI1 = 35;
    public static final int resIdI3 = 20;
    public static final int resIdI5 = 0;
    public static final int resIdI6 = 10;
    public static final int resIdI7 = 18;
    public static final int resIdI8 = 72;
    public static final int resIdJ = 3;
    public static final int resIdJ0 = 15;
    public static final int resIdJ1 = 36;
    public static final int resIdJ3 = 21;
    public static final int resIdJ4 = 0;
    public static final int resIdJ5 = 1;
    public static final int resIdJ6 = 11;
    public static final int resIdJ7 = 19;
    /**
     * 73 is the largest of the int constants in this class. If it is used as an index, the target
     * array needs at least 74 elements. attrsp7 below has exactly 74, so 73 reaches its last
     * element; on the three-element attrsK8 it would throw ArrayIndexOutOfBoundsException.
     */
    public static final int resIdJ8 = 73;
    public static final int resIdK = 4;
    public static final int resIdK0 = 16;
    public static final int resIdK1 = 37;
    public static final int resIdK4 = 1;
    public static final int resIdK5 = 2;
    public static final int resIdK6 = 12;
    public static final int resIdK7 = 20;
    public static final int resIdL = 5;
    public static final int resIdL0 = 17;
    /**
     * resIdK1 is 37 and this is 39, so counting letters from resIdA1 = 27 gives the right suffix-1
     * value only up to resIdK1. From this point on, read each value from its own line rather than
     * deriving it from a neighbour.
     */
    public static final int resIdL1 = 39;
    public static final int resIdL3 = 0;
    public static final int resIdL5 = 3;
    public static final int resIdL6 = 13;
    public static final int resIdL7 = 21;
    /**
     * Drops back to 0 after resIdJ8 = 73, and resIdM8 and resIdN8 continue with 1 and 2. Values
     * that share a suffix are therefore not ordered by letter across the whole alphabet.
     */
    public static final int resIdL8 = 0;
    public static final int resIdM = 6;
    public static final int resIdM0 = 18;
    public static final int resIdM1 = 40;
    public static final int resIdM3 = 1;
    public static final int resIdM4 = 0;
    public static final int resIdM5 = 4;
    public static final int resIdM6 = 14;
    public static final int resIdM7 = 22;
    public static final int resIdM8 = 1;
    public static final int resIdN = 7;
    public static final int resIdN0 = 19;
    public static final int resIdN1 = 41;
    public static final int resIdN3 = 2;
    public static final int resIdN4 = 1;
    public static final int resIdN5 = 5;
    public static final int resIdN6 = 15;
    public static final int resIdN7 = 23;
    public static final int resIdN8 = 2;
    public static final int resIdO = 8;
    public static final int resIdO0 = 20;
    public static final int resIdO3 = 3;
    public static final int resIdO5 = 6;
    public static final int resIdO6 = 16;
    public static final int resIdO7 = 24;
    public static final int resIdP = 9;
    public static final int resIdP0 = 21;
    /**
     * Restarts the suffix-1 values at 0 after resIdN1 = 41. From here, resIdQ1 to resIdV1 count 1
     * to 6.
     */
    public static final int resIdP1 = 0;
    public static final int resIdP5 = 7;
    public static final int resIdP6 = 17;
    public static final int resIdP7 = 25;
    public static final int resIdQ = 10;
    public static final int resIdQ0 = 23;
    public static final int resIdQ1 = 1;
    public static final int resIdQ3 = 1;
    public static final int resIdQ4 = 0;
    public static final int resIdQ5 = 8;
    public static final int resIdQ6 = 18;
    public static final int resIdQ7 = 26;
    public static final int resIdR = 11;
    public static final int resIdR1 = 2;
    public static final int resIdR3 = 2;
    public static final int resIdR4 = 1;
    public static final int resIdR5 = 9;
    public static final int resIdR6 = 19;
    public static final int resIdR7 = 27;
    public static final int resIdS = 12;
    public static final int resIdS1 = 3;
    public static final int resIdS3 = 3;
    public static final int resIdS4 = 2;
    public static final int resIdS6 = 20;
    public static final int resIdS7 = 28;
    public static final int resIdT = 13;
    public static final int resIdT1 = 4;
    public static final int resIdT3 = 4;
    public static final int resIdT6 = 21;
    public static final int resIdT7 = 29;
    public static final int resIdU = 14;
    public static final int resIdU0 = 3;
    public static final int resIdU1 = 5;
    public static final int resIdU3 = 5;
    public static final int resIdU4 = 0;
    public static final int resIdU5 = 2;
    public static final int resIdU6 = 22;
    public static final int resIdU7 = 30;
    public static final int resIdV = 15;
    public static final int resIdV1 = 6;
    public static final int resIdV3 = 7;
    public static final int resIdV4 = 1;
    public static final int resIdV5 = 3;
    public static final int resIdV6 = 23;
    public static final int resIdV7 = 31;
    public static final int resIdW = 16;
    public static final int resIdW0 = 0;
    public static final int resIdW2 = 0;
    public static final int resIdW3 = 8;
    public static final int resIdW4 = 2;
    public static final int resIdW5 = 4;
    public static final int resIdW6 = 24;
    public static final int resIdW7 = 32;
    public static final int resIdX = 17;
    public static final int resIdX2 = 1;
    public static final int resIdX3 = 9;
    public static final int resIdX5 = 5;
    public static final int resIdX6 = 25;
    public static final int resIdX7 = 33;
    public static final int resIdY = 18;
    public static final int resIdY1 = 0;
    public static final int resIdY2 = 2;
    public static final int resIdY3 = 10;
    public static final int resIdY5 = 6;
    public static final int resIdY6 = 26;
    public static final int resIdY7 = 34;
    public static final int resIdZ = 19;
    public static final int resIdZ0 = 0;
    public static final int resIdZ1 = 1;
    public static final int resIdZ4 = 0;
    public static final int resIdZ7 = 35;
    /**
     * Java identifiers are case-sensitive, so this lowercase name is a separate field from its
     * uppercase look-alike: resIda0 is 20 while resIdA0 is 6. Using one in place of the other
     * compiles without complaint and silently yields the other value.
     */
    public static final int resIda0 = 20;
    public static final int resIda1 = 1;
    public static final int resIda4 = 0;
    public static final int resIda5 = 1;
    public static final int resIda7 = 0;
    /**
     * Start of the lowercase suffix-8 run, which rises by one per letter from 36 here to 61 at
     * resIdz8. Worked example: m is twelve letters after a, so resIdm8 holds 36 + 12 = 48.
     */
    public static final int resIda8 = 36;
    public static final int resIdb0 = 21;
    public static final int resIdb1 = 2;
    public static final int resIdb2 = 0;
    public static final int resIdb3 = 0;
    public static final int resIdb4 = 1;
    public static final int resIdb5 = 2;
    public static final int resIdb7 = 1;
    public static final int resIdb8 = 37;
    public static final int resIdc0 = 22;
    public static final int resIdc1 = 3;
    public static final int resIdc2 = 1;
    public static final int resIdc3 = 1;
    public static final int resIdc4 = 2;
    public static final int resIdc5 = 3;
    public static final int resIdc6 = 0;
    public static final int resIdc7 = 2;
    public static final int resIdc8 = 38;
    public static final int resIdd0 = 23;
    public static final int resIdd1 = 4;
    public static final int resIdd2 = 2;
    public static final int resIdd3 = 2;
    public static final int resIdd4 = 3;
    public static final int resIdd5 = 4;
    public static final int resIdd6 = 1;
    public static final int resIdd7 = 3;
    public static final int resIdd8 = 39;
    public static final int resIde0 = 24;
    public static final int resIde1 = 5;
    public static final int resIde3 = 3;
    public static final int resIde4 = 4;
    public static final int resIde6 = 2;
    public static final int resIde7 = 4;
    public static final int resIde8 = 40;
    public static final int resIdf0 = 25;
    public static final int resIdf1 = 6;
    public static final int resIdf3 = 4;
    public static final int resIdf4 = 5;
    public static final int resIdf6 = 3;
    public static final int resIdf7 = 5;
    public static final int resIdf8 = 41;
    public static final int resIdg0 = 26;
    public static final int resIdg1 = 7;
    public static final int resIdg4 = 6;
    public static final int resIdg6 = 4;
    public static final int resIdg7 = 6;
    public static final int resIdg8 = 42;
    public static final int resIdh1 = 8;
    public static final int resIdh4 = 7;
    public static final int resIdh6 = 5;
    public static final int resIdh7 = 7;
    public static final int resIdh8 = 43;
    public static final int resIdi0 = 1;
    public static final int resIdi1 = 9;
    public static final int resIdi3 = 0;
    public static final int resIdi4 = 8;
    public static final int resIdi6 = 6;
    public static final int resIdi7 = 8;
    public static final int resIdi8 = 44;
    public static final int resIdj0 = 2;
    public static final int resIdj1 = 10;
    public static final int resIdj3 = 1;
    public static final int resIdj4 = 9;
    public static final int resIdj6 = 7;
    public static final int resIdj7 = 9;
    public static final int resIdj8 = 45;
    public static final int resIdk0 = 3;
    public static final int resIdk1 = 11;
    public static final int resIdk3 = 2;
    public static final int resIdk6 = 8;
    public static final int resIdk7 = 10;
    public static final int resIdk8 = 46;
    /**
     * This name ends in a lowercase L and holds 0, while resIdI (uppercase i) holds 2. The two
     * names look alike in many fonts, so check the letter case before using either.
     */
    public static final int resIdl = 0;
    public static final int resIdl0 = 4;
    public static final int resIdl1 = 12;
    public static final int resIdl3 = 3;
    public static final int resIdl4 = 0;
    public static final int resIdl6 = 9;
    public static final int resIdl7 = 12;
    public static final int resIdl8 = 47;
    public static final int resIdm = 1;
    public static final int resIdm0 = 5;
    public static final int resIdm1 = 13;
    public static final int resIdm3 = 4;
    public static final int resIdm4 = 1;
    public static final int resIdm7 = 14;
    public static final int resIdm8 = 48;
    public static final int resIdn = 2;
    public static final int resIdn0 = 6;
    public static final int resIdn1 = 14;
    public static final int resIdn3 = 5;
    public static final int resIdn4 = 2;
    public static final int resIdn8 = 49;
    public static final int resIdo = 3;
    public static final int resIdo0 = 7;
    public static final int resIdo1 = 15;
    public static final int resIdo3 = 6;
    public static final int resIdo4 = 3;
    public static final int resIdo7 = 0;
    public static final int resIdo8 = 50;
    public static final int resIdp = 4;
    public static final int resIdp0 = 8;
    public static final int resIdp1 = 16;
    public static final int resIdp4 = 4;
    public static final int resIdp8 = 51;
    public static final int resIdq = 5;
    public static final int resIdq0 = 9;
    public static final int resIdq1 = 17;
    public static final int resIdq3 = 0;
    public static final int resIdq4 = 5;
    public static final int resIdq7 = 0;
    public static final int resIdq8 = 52;
    public static final int resIdr = 6;
    public static final int resIdr1 = 18;
    public static final int resIdr3 = 1;
    public static final int resIdr4 = 6;
    public static final int resIdr7 = 1;
    public static final int resIdr8 = 53;
    public static final int resIds = 7;
    public static final int resIds1 = 19;
    public static final int resIds3 = 2;
    public static final int resIds4 = 7;
    public static final int resIds7 = 2;
    public static final int resIds8 = 54;
    public static final int resIdt = 8;
    public static final int resIdt1 = 20;
    public static final int resIdt2 = 0;
    public static final int resIdt3 = 3;
    /**
     * Suffix-4 values are not contiguous across letters: resIds4 is 7, but resIdt4 jumps to 11 and
     * resIdu4 to 12. Read each value from its own line rather than inferring it from a neighbour.
     */
    public static final int resIdt4 = 11;
    public static final int resIdt7 = 3;
    public static final int resIdt8 = 55;
    public static final int resIdu0 = 0;
    public static final int resIdu1 = 21;
    public static final int resIdu2 = 1;
    public static final int resIdu3 = 4;
    public static final int resIdu4 = 12;
    public static final int resIdu6 = 0;
    public static final int resIdu7 = 4;
    public static final int resIdu8 = 56;
    public static final int resIdv0 = 1;
    public static final int resIdv1 = 22;
    public static final int resIdv3 = 5;
    public static final int resIdv6 = 1;
    public static final int resIdv7 = 5;
    public static final int resIdv8 = 57;
    /**
     * The lowercase runs also restart: resIdw, resIdx and resIdy count 0, 1 and 2 regardless of
     * the larger values held by suffixed names nearby.
     */
    public static final int resIdw = 0;
    public static final int resIdw0 = 2;
    public static final int resIdw1 = 23;
    public static final int resIdw3 = 6;
    public static final int resIdw4 = 0;
    public static final int resIdw6 = 2;
    public static final int resIdw7 = 6;
    public static final int resIdw8 = 58;
    public static final int resIdx = 1;
    public static final int resIdx0 = 3;
    public static final int resIdx1 = 24;
    public static final int resIdx2 = 0;
    public static final int resIdx3 = 7;
    public static final int resIdx4 = 1;
    public static final int resIdx5 = 0;
    public static final int resIdx7 = 7;
    public static final int resIdx8 = 59;
    public static final int resIdy = 2;
    public static final int resIdy0 = 4;
    public static final int resIdy1 = 25;
    public static final int resIdy3 = 8;
    public static final int resIdy4 = 2;
    public static final int resIdy6 = 0;
    public static final int resIdy7 = 8;
    public static final int resIdy8 = 60;
    public static final int resIdz0 = 5;
    public static final int resIdz1 = 26;
    public static final int resIdz2 = 0;
    public static final int resIdz3 = 9;
    public static final int resIdz4 = 3;
    public static final int resIdz6 = 1;
    public static final int resIdz7 = 9;
    public static final int resIdz8 = 61;
    /**
     * The int[] fields are filled by the static initializer the first time ResourceIds is
     * initialized, for example when code first reads one of these arrays. final fixes only which
     * array each field points to; the elements can still be assigned. Because every reader gets
     * the same array object, a write through any reference is seen by all of them. attrsAA's
     * values ascend from 2130968650 to 2130969749, so an ordered lookup such as
     * Arrays.binarySearch gives correct results on it as it stands.
     */
    public static final int[] attrsAA = {2130968650, 2130968657, 2130968658, 2130968886, 2130968887, 2130968888, 2130968889, 2130968890, 2130968891, 2130968933, 2130968959, 2130968960, 2130968994, 2130969116, 2130969124, 2130969130, 2130969131, 2130969135, 2130969149, 2130969174, 2130969293, 2130969417, 2130969470, 2130969487, 2130969488, 2130969601, 2130969605, 2130969735, 2130969749};
    /**
     * A one-element array, so only index 0 is valid. Its single value is also the first element of
     * attrsn2, attrsq5 and attrsU2, so finding that value does not tell which of these arrays it
     * came from.
     */
    public static final int[] attrsAB = {16842931};
    public static final int[] attrsAC = {16843071};
    /**
     * A zero-length array: its length is 0, a for-each over it runs no iterations, and reading any
     * index, even 0, throws ArrayIndexOutOfBoundsException. It is a separate object from the
     * equally empty attrsz, so attrsAD == attrsz is false while Arrays.equals(attrsAD, attrsz) is
     * true.
     */
    public static final int[] attrsAD = new int[0];
    /**
     * Shares 2130968650, 2130968657, 2130969116, 2130969605 and 2130969749 with attrsAA, though
     * not always at the same positions. Worked example: 2130969116 sits at index 3 here but at
     * index 13 in attrsAA, so a position that is right for one array does not locate the same
     * value in the other.
     */
    public static final int[] attrsAE = {2130968650, 2130968657, 2130968802, 2130969116, 2130969605, 2130969749};
    public static final int[] attrsAF = {2130969025, 2130969156};
    public static final int[] attrsa = {16842994, 2130968726, 2130968729, 2130969282, 2130969283, 2130969413, 2130969549, 2130969557};
    /**
     * Holds the same six values in the same order as attrso6 further down, yet the two
     * initializers build two distinct arrays. Writing to one leaves the other unchanged, and
     * comparing them with == gives false.
     */
    public static final int[] attrsb = {16843036, 16843156, 16843157, 16843158, 16843532, 16843533};
    /**
     * Its second value, 16843161, is also the first element of attrsd and the only element of
     * attrsp6.
     */
    public static final int[] attrsc = {16842960, 16843161};
    public static final int[] attrsd = {16843161, 16843849, 16843850, 16843851};
    public static final int[] attrse = {16842964, 16843919, 16844096, 2130968994, 2130969026, 2130969271, 2130969272, 2130969273, 2130969591};
    public static final int[] attrsu = {2130969582, 2130969583, 2130969587, 2130969588};
    public static final int[] attrsv = {2130969268, 2130969269, 2130969270};
    /**
     * The second zero-length array. Any index into it, including one taken from an int constant
     * equal to 0, is out of range.
     */
    public static final int[] attrsz = new int[0];
    public static final int[] attrsA = {16843033, 2130969571, 2130969732, 2130969733};
    public static final int[] attrsB = {16843074, 2130969726, 2130969727, 2130969728};
    public static final int[] attrsC = {16842804, 16843117, 16843118, 16843119, 16843120, 16843666, 16843667};
    public static final int[] attrsD = {16842804, 2130968643, 2130968644, 2130968645, 2130968646, 2130968647, 2130968972, 2130968973, 2130968974, 2130968975, 2130968977, 2130968978, 2130968979, 2130968980, 2130968998, 2130969058, 2130969094, 2130969103, 2130969203, 2130969275, 2130969655, 2130969704};
    /**
     * Values ascend throughout: the two below 17,000,000 come first, and the rest start at
     * 2130968576. The highest, 2130969817, is still below Integer.MAX_VALUE (2147483647), so each
     * literal fits in an int; a literal beyond that limit would not compile.
     */
    public static final int[] attrsE = {16842839, 16842926, 2130968576, 2130968577, 2130968578, 2130968579, 2130968580, 2130968581, 2130968582, 2130968583, 2130968584, 2130968585, 2130968586, 2130968587, 2130968588, 2130968590, 2130968591, 2130968592, 2130968593, 2130968594, 2130968595, 2130968596, 2130968597, 2130968598, 2130968599, 2130968600, 2130968601, 2130968602, 2130968603, 2130968604, 2130968605, 2130968606, 2130968607, 2130968608, 2130968613, 2130968619, 2130968620, 2130968621, 2130968622, 2130968641, 2130968698, 2130968718, 2130968719, 2130968720, 2130968721, 2130968722, 2130968731, 2130968732, 2130968750, 2130968761, 2130968815, 2130968816, 2130968817, 2130968819, 2130968820, 2130968821, 2130968822, 2130968847, 2130968849, 2130968871, 2130968901, 2130968950, 2130968955, 2130968956, 2130968962, 2130968967, 2130968985, 2130968986, 2130968990, 2130968991, 2130968993, 2130969130, 2130969147, 2130969278, 2130969279, 2130969280, 2130969281, 2130969284, 2130969285, 2130969286, 2130969287, 2130969288, 2130969289, 2130969290, 2130969291, 2130969292, 2130969447, 2130969448, 2130969449, 2130969469, 2130969471, 2130969492, 2130969494, 2130969495, 2130969496, 2130969515, 2130969518, 2130969520, 2130969521, 2130969568, 2130969569, 2130969617, 2130969678, 2130969680, 2130969681, 2130969682, 2130969684, 2130969685, 2130969686, 2130969687, 2130969693, 2130969694, 2130969755, 2130969756, 2130969758, 2130969759, 2130969797, 2130969808, 2130969809, 2130969810, 2130969811, 2130969812, 2130969813, 2130969814, 2130969815, 2130969816, 2130969817};
    public static final int[] attrsF = {2130968640, 2130968651, 2130968661, 2130968662, 2130968663, 2130968664, 2130968665, 2130968667, 2130968668, 2130968669, 2130968670, 2130968671, 2130968672, 2130968673, 2130968674, 2130968675, 2130968676, 2130968677, 2130969132, 2130969133, 2130969202, 2130969351, 2130969355, 2130969425, 2130969427, 2130969795, 2130969796};
    public static final int[] attrsh0 = {16843065, 2130969121, 2130969150, 2130969155, 2130969365, 2130969540, 2130969542, 2130969767, 2130969770, 2130969777};
    public static final int[] attrsr0 = {2130968617, 2130968659, 2130968994, 2130969044, 2130969045, 2130969046, 2130969047, 2130969048, 2130969049, 2130969050, 2130969125, 2130969360, 2130969416, 2130969439, 2130969441, 2130969442, 2130969502};
    public static final int[] attrss0 = {16843072, 2130968877, 2130969168, 2130969524, 2130969532};
    public static final int[] attrst0 = {16843039, 16843040, 16843840, 2130968659, 2130968684, 2130968685, 2130968686, 2130968687, 2130968688, 2130968690, 2130968691, 2130968692, 2130968693, 2130969111, 2130969298, 2130969299, 2130969300, 2130969439, 2130969441, 2130969442, 2130969446, 2130969524, 2130969532, 2130969539};
    public static final int[] attrsR0 = {2130968626};
    public static final int[] attrsS0 = {2130969491, 2130969537};
    public static final int[] attrsT0 = {16843071, 16843072, 2130968735, 2130968736, 2130968737, 2130968739, 2130968740, 2130968741, 2130968892, 2130968893, 2130968895, 2130968896, 2130968898};
    public static final int[] attrsV0 = {2130968743};
    public static final int[] attrsX0 = {16843016, 2130968747, 2130968748, 2130968749};
    /**
     * Opens with seven ascending values below 17,000,000, followed by larger ascending ones. Near
     * its end it contains the pair 2130969524 and 2130969532, which is also the entire content of
     * attrsL4.
     */
    public static final int[] attrsY0 = {16842804, 16842901, 16842904, 16842923, 16843039, 16843087, 16843237, 2130968753, 2130968754, 2130968758, 2130968759, 2130968762, 2130968763, 2130968764, 2130968766, 2130968767, 2130968768, 2130968769, 2130968770, 2130968771, 2130968772, 2130968777, 2130968778, 2130968779, 2130968781, 2130968795, 2130968796, 2130968797, 2130968798, 2130968799, 2130968800, 2130968801, 2130969012, 2130969122, 2130969136, 2130969141, 2130969504, 2130969524, 2130969532, 2130969545, 2130969695, 2130969705};
    public static final int[] attrsO1 = {2130968752, 2130968773, 2130968774, 2130968775, 2130969522, 2130969558, 2130969560};
    public static final int[] attrsW1 = {2130969151, 2130969153, 2130969154};
    public static final int[] attrsX1 = {2130968791, 2130968794};
    public static final int[] attrsa2 = {2130968792, 2130969329, 2130969523};
    public static final int[] attrse2 = {2130968806, 2130968807, 2130968808, 2130968899, 2130969028, 2130969029, 2130969030, 2130969031, 2130969032, 2130969033, 2130969034, 2130969035, 2130969043, 2130969105, 2130969354, 2130969509, 2130969511, 2130969592, 2130969735, 2130969737, 2130969738, 2130969745, 2130969748, 2130969754};
    public static final int[] attrsf2 = {2130969212, 2130969213};
    public static final int[] attrsg2 = {16843173, 16843551, 16844359, 2130968627, 2130969198};
    public static final int[] attrsh2 = {16843015, 2130968723, 2130968733, 2130968734};
    /**
     * attrsl2 holds the values of this array plus 16843189, 16843190 and 2130968949, and lacks
     * this array's final 2130969798. Because the extra values are inserted early, shared values
     * shift position. Worked example: 16843551 is at index 13 here and at index 15 in attrsl2. An
     * index that is right for one of these two arrays cannot be reused for the other.
     */
    public static final int[] attrsi2 = {16842948, 16842960, 16842972, 16842996, 16842997, 16842999, 16843000, 16843001, 16843002, 16843039, 16843040, 16843071, 16843072, 16843551, 16843552, 16843553, 16843554, 16843555, 16843556, 16843557, 16843558, 16843559, 16843560, 16843701, 16843702, 16843770, 16843840, 2130968632, 2130968679, 2130968680, 2130968681, 2130968745, 2130968881, 2130968882, 2130968971, 2130969074, 2130969075, 2130969076, 2130969077, 2130969078, 2130969079, 2130969080, 2130969081, 2130969082, 2130969083, 2130969084, 2130969085, 2130969086, 2130969088, 2130969089, 2130969090, 2130969091, 2130969092, 2130969214, 2130969215, 2130969216, 2130969217, 2130969218, 2130969219, 2130969220, 2130969221, 2130969222, 2130969223, 2130969224, 2130969225, 2130969226, 2130969227, 2130969228, 2130969229, 2130969230, 2130969231, 2130969232, 2130969233, 2130969234, 2130969235, 2130969236, 2130969237, 2130969238, 2130969239, 2130969240, 2130969241, 2130969242, 2130969243, 2130969244, 2130969245, 2130969246, 2130969247, 2130969248, 2130969249, 2130969250, 2130969251, 2130969252, 2130969253, 2130969254, 2130969255, 2130969257, 2130969258, 2130969259, 2130969260, 2130969261, 2130969262, 2130969263, 2130969264, 2130969407, 2130969408, 2130969455, 2130969463, 2130969781, 2130969783, 2130969798};
    /**
     * Overlaps attrsi2 heavily but not completely. It adds 16842965 through 16842969, 2130968878,
     * 2130969206 and 2130969267, and it has no 16842960, so it is not a copy with a few values
     * appended.
     */
    public static final int[] attrsj2 = {16842948, 16842965, 16842966, 16842967, 16842968, 16842969, 16842972, 16843039, 16843040, 16843071, 16843072, 16843699, 16843700, 16843840, 2130968679, 2130968680, 2130968681, 2130968745, 2130968878, 2130968881, 2130968882, 2130969074, 2130969075, 2130969076, 2130969077, 2130969078, 2130969079, 2130969080, 2130969081, 2130969082, 2130969083, 2130969084, 2130969085, 2130969086, 2130969088, 2130969089, 2130969090, 2130969091, 2130969092, 2130969206, 2130969214, 2130969215, 2130969216, 2130969217, 2130969218, 2130969219, 2130969220, 2130969221, 2130969222, 2130969223, 2130969224, 2130969225, 2130969226, 2130969227, 2130969228, 2130969229, 2130969230, 2130969231, 2130969232, 2130969233, 2130969234, 2130969235, 2130969236, 2130969237, 2130969238, 2130969239, 2130969240, 2130969241, 2130969242, 2130969243, 2130969244, 2130969245, 2130969246, 2130969247, 2130969248, 2130969249, 2130969250, 2130969251, 2130969252, 2130969253, 2130969254, 2130969255, 2130969257, 2130969258, 2130969259, 2130969260, 2130969261, 2130969262, 2130969263, 2130969264, 2130969267};
    public static final int[] attrsk2 = {2130968884, 2130969467};
    /**
     * See attrsi2 for how positions differ between that array and this one. 2130968949 appears in
     * this array but not in attrsi2.
     */
    public static final int[] attrsl2 = {16842948, 16842960, 16842972, 16842996, 16842997, 16842999, 16843000, 16843001, 16843002, 16843039, 16843040, 16843071, 16843072, 16843189, 16843190, 16843551, 16843552, 16843553, 16843554, 16843555, 16843556, 16843557, 16843558, 16843559, 16843560, 16843701, 16843702, 16843770, 16843840, 2130968632, 2130968679, 2130968680, 2130968681, 2130968745, 2130968881, 2130968882, 2130968949, 2130968971, 2130969074, 2130969075, 2130969076, 2130969077, 2130969078, 2130969079, 2130969080, 2130969081, 2130969082, 2130969083, 2130969084, 2130969085, 2130969086, 2130969088, 2130969089, 2130969090, 2130969091, 2130969092, 2130969214, 2130969215, 2130969216, 2130969217, 2130969218, 2130969219, 2130969220, 2130969221, 2130969222, 2130969223, 2130969224, 2130969225, 2130969226, 2130969227, 2130969228, 2130969229, 2130969230, 2130969231, 2130969232, 2130969233, 2130969234, 2130969235, 2130969236, 2130969237, 2130969238, 2130969239, 2130969240, 2130969241, 2130969242, 2130969243, 2130969244, 2130969245, 2130969246, 2130969247, 2130969248, 2130969249, 2130969250, 2130969251, 2130969252, 2130969253, 2130969254, 2130969255, 2130969257, 2130969258, 2130969259, 2130969260, 2130969261, 2130969262, 2130969263, 2130969264, 2130969407, 2130969408, 2130969455, 2130969463, 2130969781, 2130969783};
    public static final int[] attrsm2 = {2130969197, 2130969590};
    public static final int[] attrsn2 = {16842931, 2130969209, 2130969210, 2130969211, 2130969256, 2130969265, 2130969266};
    public static final int[] attrso2 = {2130968639, 2130968926, 2130968928, 2130968929, 2130968930, 2130968931, 2130968932, 2130968934, 2130968935};
    public static final int[] attrsp2 = {2130968637, 2130968638, 2130968678, 2130968814, 2130968976, 2130969110, 2130969567, 2130969707};
    public static final int[] attrsq2 = {2130968994};
    public static final int[] attrsr2 = {2130968805, 2130968994, 2130969036, 2130969037, 2130969122, 2130969545, 2130969550};
    public static final int[] attrss2 = {2130968682, 2130968683};
    public static final int[] attrsv2 = {16842766, 2130968659, 2130968660, 2130968697, 2130968994, 2130969012, 2130969051, 2130969052, 2130969122, 2130969134, 2130969353, 2130969486, 2130969504, 2130969524, 2130969532, 2130969545, 2130969790};
    public static final int[] attrsw2 = {2130968682};
    public static final int[] attrsy2 = {2130969185, 2130969276};
    public static final int[] attrsB2 = {2130969095, 2130969096, 2130969097, 2130969098, 2130969099, 2130969100, 2130969101};
    public static final int[] attrsC2 = {16844082, 16844083, 16844095, 16844143, 16844144, 2130969093, 2130969102, 2130969103, 2130969104, 2130969788};
    public static final int[] attrsD2 = {16843017, 16843264, 2130969107};
    public static final int[] attrsH2 = {16842755, 16842960, 16842961};
    /**
     * Equals attrsH2 with its middle value 16842960 removed. As a result, 16842961 sits at index 2
     * in attrsH2 and at index 1 here.
     */
    public static final int[] attrsI2 = {16842755, 16842961};
    public static final int[] attrsJ2 = {16843165, 16843166, 16843169, 16843170, 16843171, 16843172, 16843265, 16843275, 16844048, 16844049, 16844050, 16844051};
    public static final int[] attrsK2 = {16843173, 16844052};
    public static final int[] attrsL2 = {2130968629, 2130968717, 2130968900, 2130968921, 2130969437, 2130969505, 2130969506, 2130969507, 2130969800};
    public static final int[] attrsM2 = {2130969298, 2130969299, 2130969300, 2130969439, 2130969441, 2130969442, 2130969444, 2130969446};
    /**
     * Like attrsO2 but with 16843552 and 16843553 after its first value, and ending at 2130969783.
     * It has 18 elements where attrsO2 has 20.
     */
    public static final int[] attrsN2 = {16843551, 16843552, 16843553, 16843554, 16843555, 16843556, 16843557, 16843558, 16843559, 16843560, 16843770, 16843840, 2130968925, 2130969109, 2130969407, 2130969409, 2130969781, 2130969783};
    /**
     * Shares its first 16 values, in order, with attrsQ2, then ends with 2130969802 to 2130969805,
     * whereas attrsQ2 ends with 2130969801 to 2130969804. Both arrays have 20 elements. Worked
     * example: 2130969802 is at index 16 here but at index 17 in attrsQ2.
     */
    public static final int[] attrsO2 = {16843551, 16843554, 16843555, 16843556, 16843557, 16843558, 16843559, 16843560, 16843770, 16843840, 2130968925, 2130969109, 2130969407, 2130969409, 2130969781, 2130969783, 2130969802, 2130969803, 2130969804, 2130969805};
    public static final int[] attrsP2 = {2130968925, 2130968971, 2130969109, 2130969195, 2130969409, 2130969455, 2130969457, 2130969458, 2130969459, 2130969460, 2130969561, 2130969781};
    /**
     * Compare attrsO2: the two arrays differ only in their last four values, which are offset by
     * one.
     */
    public static final int[] attrsQ2 = {16843551, 16843554, 16843555, 16843556, 16843557, 16843558, 16843559, 16843560, 16843770, 16843840, 2130968925, 2130969109, 2130969407, 2130969409, 2130969781, 2130969783, 2130969801, 2130969802, 2130969803, 2130969804};
    public static final int[] attrsR2 = {2130969109, 2130969409, 2130969410, 2130969411, 2130969428, 2130969430, 2130969431, 2130969785, 2130969786, 2130969787};
    public static final int[] attrsS2 = {16842948, 16842996, 16842997, 16842999, 16843000, 16843001, 16843002, 16843701, 16843702, 2130968679, 2130968680, 2130968681, 2130968745, 2130968881, 2130968882, 2130969214, 2130969215, 2130969216, 2130969217, 2130969218, 2130969219, 2130969220, 2130969221, 2130969222, 2130969223, 2130969224, 2130969225, 2130969226, 2130969227, 2130969228, 2130969229, 2130969230, 2130969231, 2130969232, 2130969233, 2130969234, 2130969235, 2130969236, 2130969237, 2130969238, 2130969239, 2130969240, 2130969241, 2130969242, 2130969243, 2130969244, 2130969246, 2130969247, 2130969248, 2130969249, 2130969250, 2130969251, 2130969252, 2130969253, 2130969254, 2130969255, 2130969257, 2130969258, 2130969259, 2130969260, 2130969261, 2130969262, 2130969263, 2130969264, 2130969352, 2130969357, 2130969364, 2130969368};
    public static final int[] attrsT2 = {16842927, 16842948, 16843046, 16843047, 16843048, 2130968960, 2130968965, 2130969358, 2130969543};
    public static final int[] attrsU2 = {16842931, 16842996, 16842997, 16843137};
    public static final int[] attrsV2 = {2130969148, 2130969152, 2130969776};
    public static final int[] attrsZ2 = {16843436, 16843437};
    public static final int[] attrsa3 = {2130968652, 2130968653, 2130968654, 2130968655, 2130968659};
    public static final int[] attrsg3 = {2130969301, 2130969302, 2130969303, 2130969304, 2130969305, 2130969306};
    public static final int[] attrsh3 = {16843296, 16843916, 2130968984, 2130969553, 2130969554, 2130969555, 2130969556};
    public static final int[] attrsp3 = {16842964, 16843191, 16843192, 16843193, 16843194, 16843237, 2130968659, 2130968660, 2130968909, 2130968994, 2130969135, 2130969137, 2130969138, 2130969139, 2130969142, 2130969143, 2130969504, 2130969524, 2130969532, 2130969593, 2130969594, 2130969750};
    public static final int[] attrsK3 = {16842766, 2130968751, 2130969522, 2130969560};
    public static final int[] attrsP3 = {16843277, 2130968659, 2130968936, 2130968937, 2130968938, 2130968939, 2130969423, 2130969493, 2130969819, 2130969820, 2130969821};
    public static final int[] attrsZ3 = {16843191, 16843192, 16843193, 16843194, 2130969166, 2130969178, 2130969179, 2130969186, 2130969187, 2130969192};
    public static final int[] attrsk4 = {16843237, 2130968738, 2130968753, 2130968755, 2130968756, 2130968757, 2130968758, 2130969504, 2130969524, 2130969532, 2130969584, 2130969593, 2130969594};
    public static final int[] attrsv4 = {16843015, 2130968723, 2130968725, 2130968727, 2130968728, 2130968733, 2130968744, 2130968760, 2130969015, 2130969022, 2130969792};
    public static final int[] attrsG4 = {2130969585, 2130969586};
    public static final int[] attrsH4 = {2130968961, 2130968963, 2130968964, 2130968966, 2130969204};
    public static final int[] attrsI4 = {2130968733, 2130969792};
    /**
     * The pair 2130969524 and 2130969532 also appears, with 2130969524 directly before 2130969532,
     * in attrss0, attrst0, attrsY0, attrsv2, attrsp3, attrsk4, attrsp5, attrsq5, attrsS5, attrsT5,
     * attrsb6 and attrsp7.
     */
    public static final int[] attrsL4 = {2130969524, 2130969532};
    public static final int[] attrsO4 = {2130969711, 2130969712, 2130969713, 2130969714, 2130969771, 2130969772, 2130969773};
    /**
     * Shares 16844159 and 2130969275 with attrsT4, at the same indices 1 and 2. The two arrays
     * differ only at index 0.
     */
    public static final int[] attrsP4 = {16843958, 16844159, 2130969275};
    public static final int[] attrsT4 = {16842804, 16844159, 2130969275};
    public static final int[] attrsX4 = {2130968659, 2130968793, 2130969196};
    public static final int[] attrsY4 = {2130969294, 2130969296, 2130969416, 2130969602, 2130969736};
    public static final int[] attrse5 = {16842766, 16842960, 16843156, 16843230, 16843231, 16843232};
    public static final int[] attrsf5 = {16842754, 16842766, 16842960, 16843014, 16843156, 16843230, 16843231, 16843233, 16843234, 16843235, 16843236, 16843237, 16843375, 2130968589, 2130968609, 2130968611, 2130968628, 2130968885, 2130969142, 2130969143, 2130969426, 2130969541, 2130969761};
    public static final int[] attrsg5 = {16842926, 16843052, 16843053, 16843054, 16843055, 16843056, 16843057, 2130969485, 2130969595};
    public static final int[] attrsh5 = {2130969369, 2130969370, 2130969371, 2130969372, 2130969373, 2130969374};
    public static final int[] attrsi5 = {2130968632, 2130968971, 2130969406, 2130969408, 2130969455, 2130969781};
    public static final int[] attrsj5 = {2130969429, 2130969432};
    public static final int[] attrsk5 = {2130968635, 2130968922, 2130969206, 2130969375, 2130969407, 2130969546};
    public static final int[] attrsl5 = {2130968940, 2130969207};
    public static final int[] attrsm5 = {2130969652, 2130969653, 2130969654};
    public static final int[] attrsn5 = {16843093, 16843097, 16843173, 2130969297, 2130969524};
    public static final int[] attrso5 = {2130968612, 2130968659, 2130968994, 2130969164, 2130969165, 2130969170, 2130969171, 2130969175, 2130969176, 2130969177, 2130969189, 2130969190, 2130969191, 2130969192, 2130969201, 2130969359};
    public static final int[] attrsp5 = {2130969115, 2130969173, 2130969362, 2130969439, 2130969444, 2130969446, 2130969524, 2130969532};
    public static final int[] attrsq5 = {16842931, 16842964, 16842973, 16843039, 2130968700, 2130968963, 2130968964, 2130968982, 2130968994, 2130969115, 2130969165, 2130969167, 2130969169, 2130969170, 2130969171, 2130969172, 2130969177, 2130969178, 2130969179, 2130969180, 2130969181, 2130969182, 2130969183, 2130969184, 2130969188, 2130969190, 2130969192, 2130969193, 2130969359, 2130969524, 2130969532, 2130969596, 2130969597, 2130969598, 2130969599, 2130969762};
    public static final int[] attrsr5 = {2130968790, 2130969651};
    public static final int[] attrss5 = {2130968968, 2130968969, 2130968970, 2130969274, 2130969348, 2130969356, 2130969412, 2130969421, 2130969433, 2130969763, 2130969764, 2130969765};
    public static final int[] attrst5 = {16843126, 16843465, 2130969436};
    public static final int[] attrsu5 = {2130969581};
    public static final int[] attrsv5 = {16842972, 16843551, 2130969245, 2130969407, 2130969798};
    public static final int[] attrsw5 = {2130969329};
    public static final int[] attrsy5 = {2130969366, 2130969794};
    public static final int[] attrsz5 = {2130969438, 2130969445};
    public static final int[] attrsA5 = {16842948, 16842987, 16842993, 2130969053, 2130969054, 2130969055, 2130969056, 2130969057, 2130969208, 2130969503, 2130969566, 2130969572};
    public static final int[] attrsC5 = {2130969158};
    public static final int[] attrsD5 = {2130968689};
    public static final int[] attrsF5 = {16842804, 16843087, 16843088, 2130968659, 2130968941, 2130968943, 2130968994, 2130969106, 2130969123, 2130969416, 2130969593, 2130969594, 2130969734};
    public static final int[] attrsG5 = {16842804, 16842970, 16843039, 16843087, 16843088, 16843296, 16843364, 2130968630, 2130968631, 2130968642, 2130968649, 2130968659, 2130968795, 2130968876, 2130968942, 2130969112, 2130969115, 2130969123, 2130969144, 2130969205, 2130969489, 2130969490, 2130969512, 2130969513, 2130969514, 2130969600, 2130969609, 2130969791, 2130969799};
    public static final int[] attrsH5 = {2130968904, 2130968905, 2130968906, 2130968907, 2130968908, 2130968910, 2130968911, 2130968912, 2130968913, 2130968914};
    public static final int[] attrsS5 = {2130968892, 2130968893, 2130968894, 2130968895, 2130968896, 2130968897, 2130968898, 2130969524, 2130969532, 2130969593, 2130969594};
    public static final int[] attrsT5 = {16843039, 16843040, 16843840, 2130968659, 2130968684, 2130968903, 2130969524, 2130969532};
    /**
     * Ascends throughout: five values below 17,000,000 first, then larger values up to 2130969776.
     */
    public static final int[] attrsZ5b = {16842766, 16842788, 16843078, 16843486, 16843487, 2130969113, 2130969114, 2130969199, 2130969200, 2130969367, 2130969708, 2130969709, 2130969710, 2130969715, 2130969716, 2130969717, 2130969721, 2130969722, 2130969723, 2130969724, 2130969725, 2130969729, 2130969730, 2130969731, 2130969767, 2130969768, 2130969769, 2130969774, 2130969775, 2130969776};
    public static final int[] attrsa6 = {2130969563, 2130969564, 2130969565};
    public static final int[] attrsb6 = {16843039, 2130968610, 2130968633, 2130968656, 2130968659, 2130968660, 2130968994, 2130969349, 2130969524, 2130969532};
    public static final int[] attrsm6 = {16842930, 16843126, 16843131, 16843362, 2130969470};
    public static final int[] attrsn6 = {16842960, 2130968883};
    /**
     * Same contents and order as attrsb, but a separate array object, so a change to either one is
     * not reflected in the other.
     */
    public static final int[] attrso6 = {16843036, 16843156, 16843157, 16843158, 16843532, 16843533};
    /**
     * A one-element array; its value is also the second element of attrsc and the first of attrsd.
     */
    public static final int[] attrsp6 = {16843161};
    public static final int[] attrsq6 = {2130968944};
    public static final int[] attrsr6 = {16843044, 16843045, 16843074, 2130969548, 2130969570, 2130969613, 2130969614, 2130969618, 2130969718, 2130969719, 2130969720, 2130969766, 2130969778, 2130969779};
    public static final int[] attrss6 = {2130969792};
    public static final int[] attrst6 = {16842754, 16842994, 16843087};
    public static final int[] attrsx6 = {2130969621, 2130969623, 2130969624, 2130969625, 2130969626, 2130969627, 2130969628, 2130969629, 2130969630, 2130969631, 2130969632, 2130969633, 2130969634, 2130969635, 2130969636, 2130969637, 2130969638, 2130969639, 2130969640, 2130969641, 2130969642, 2130969643, 2130969645, 2130969646, 2130969648, 2130969649, 2130969650};
    public static final int[] attrsZ6 = {16842901, 16842902, 16842903, 16842904, 16842906, 16842907, 16843105, 16843106, 16843107, 16843108, 16843692, 16844165, 2130969094, 2130969103, 2130969655, 2130969704};
    public static final int[] attrsn7 = {2130969699};
    /**
     * Has exactly 74 elements, so valid indices run from 0 to 73. 73 is the largest int constant
     * in this class and therefore still addresses an element here.
     */
    public static final int[] attrsp7 = {16842766, 16842906, 16843039, 16843071, 16843088, 16843095, 16843098, 2130968706, 2130968707, 2130968708, 2130968709, 2130968710, 2130968711, 2130968712, 2130968713, 2130968714, 2130968715, 2130968716, 2130968915, 2130968916, 2130968917, 2130968918, 2130968919, 2130968920, 2130968923, 2130968924, 2130969002, 2130969003, 2130969004, 2130969005, 2130969006, 2130969007, 2130969008, 2130969009, 2130969016, 2130969017, 2130969018, 2130969019, 2130969020, 2130969021, 2130969023, 2130969024, 2130969027, 2130969117, 2130969118, 2130969119, 2130969120, 2130969126, 2130969127, 2130969128, 2130969129, 2130969450, 2130969451, 2130969452, 2130969453, 2130969454, 2130969464, 2130969465, 2130969466, 2130969482, 2130969483, 2130969484, 2130969524, 2130969532, 2130969574, 2130969575, 2130969576, 2130969577, 2130969578, 2130969579, 2130969580, 2130969606, 2130969607, 2130969608};
    /**
     * Only three elements: indices 0 to 2. Any int constant greater than 2 is out of range for
     * this array.
     */
    public static final int[] attrsK8 = {16842804, 2130969010, 2130969011};
    public static final int[] attrsO8 = {16842927, 16843072, 2130968724, 2130968803, 2130968804, 2130968886, 2130968887, 2130968888, 2130968889, 2130968890, 2130968891, 2130969293, 2130969295, 2130969350, 2130969359, 2130969414, 2130969415, 2130969470, 2130969601, 2130969603, 2130969604, 2130969735, 2130969739, 2130969740, 2130969741, 2130969742, 2130969743, 2130969744, 2130969746, 2130969747};
    public static final int[] attrsP8 = {16842804, 16842904, 16842965, 16842998, 16843071, 16843072, 16843087, 2130968659, 2130969544};
    public static final int[] attrsQ8 = {16843552, 16843553, 16843554, 16843555, 16843556, 16843557, 16843558, 16843559, 16843560, 16843770, 16843840};
    public static final int[] attrsR8 = {16842960, 2130968648, 2130968879, 2130968880, 2130968988, 2130969207, 2130969404, 2130969455, 2130969573, 2130969780, 2130969782};
    public static final int[] attrsS8 = {2130968883, 2130969498, 2130969499, 2130969500, 2130969501};
    public static final int[] attrsT8 = {16842752, 16842970, 2130969440, 2130969443, 2130969706};
    public static final int[] attrsU8 = {16842964, 2130968659, 2130968660};
    /**
     * A one-element array. Its value, 16842948, is also the first element of attrsi2, attrsj2,
     * attrsl2, attrsS2 and attrsA5, and the second element of attrsT2.
     */
    public static final int[] attrsV8 = {16842948};
    /**
     * The final field, with three ascending values. 16842994 also opens attrsa and is the middle
     * element of attrst6.
     */
    public static final int[] attrsW8 = {16842960, 16842994, 16842995};
}

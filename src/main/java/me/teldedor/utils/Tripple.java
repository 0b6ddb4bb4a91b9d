/*
 * Holds three values of independent types. They are set only by the constructor and read back
 * through getters, and there are no setters.
 */
package me.teldedor.utils;

public class Tripple<T, T1, T2> {

    private T valueA;

    private T1 valueB;

    private T2 valueC;

    public Tripple(T valueA, T1 valueB, T2 valueC) {
        this.valueA = valueA;
        this.valueB = valueB;
        this.valueC = valueC;
    }

    public T getValueA() {
        return valueA;
    }

    public T1 getValueB() {
        return valueB;
    }

    public T2 getValueC() {
        return valueC;
    }
}

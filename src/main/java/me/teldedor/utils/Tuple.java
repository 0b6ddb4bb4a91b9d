/*
 * Holds two values of independent types, set only by the constructor and read through getters.
 */
package me.teldedor.utils;

public class Tuple<T, T1> {

    private T valueA;

    private T1 valueB;

    public Tuple(T valueA, T1 valueB) {
        this.valueA = valueA;
        this.valueB = valueB;
    }

    public T getValueA() {
        return valueA;
    }

    public T1 getValueB() {
        return valueB;
    }
}

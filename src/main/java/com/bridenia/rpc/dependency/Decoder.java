/*
 * Contract for reading a value of type E back from an Input.
 */
package com.bridenia.rpc.dependency;

public interface Decoder<E> {

	E decode(Input in);

}

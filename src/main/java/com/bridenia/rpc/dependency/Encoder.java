/*
 * Contract for writing an encoding into an Output.
 */
package com.bridenia.rpc.dependency;

public interface Encoder<E> {

	void encode(Output out);

}

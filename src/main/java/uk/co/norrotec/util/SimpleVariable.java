package uk.co.norrotec.util;

/**
 * Holds a value that can be read and replaced.
 * 
 * @param <T>
 *            the type of the value
 */
public class SimpleVariable<T> {
	private volatile T value;

	public SimpleVariable(T value) {
		this.value = value;
	}

	public T getValue() {
		return value;
	}

	public void setValue(T value) {
		this.value = value;
	}
}

/*
 * Holds a byte array in a public field; the constructor stores the reference it is given.
 */
package app.visualizer;

public class AudioBuffer {

	public byte[] data;

	public AudioBuffer(byte[] data) {
		this.data = data;
	}
}

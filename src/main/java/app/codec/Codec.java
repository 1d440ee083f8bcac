/*
 * Empty abstract base type for the codec package; it declares no members.
 */
package app.codec;

public abstract class Codec {
}

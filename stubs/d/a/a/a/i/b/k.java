/*
 * Stand-in for a library class that the app names only by its shrunken name (d.a.a.a.i.b.k); the
 * library can't be told from the name, so this class is a plain stand-in: PlayFiApplication creates
 * one at start for its constructor's side effects, and this one has none.
 */
package d.a.a.a.i.b;

public class k {
	public k() {
	}
}

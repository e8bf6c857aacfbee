/*
 * Callback pair: onChanged receives two AppContext values, and onError receives a failure cause.
 */
package unnamed;

public interface ResultListener {
	public void onChanged(AppContext arg, AppContext value);

	public void onError(Throwable cause);
}

// vi: sw=4 : ts=4

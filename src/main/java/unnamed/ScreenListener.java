package unnamed;

/**
 * Listener passed to ChoiceScreen; no member is called by the code.
 */
public interface ScreenListener {
}

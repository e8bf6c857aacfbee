package unnamed;

/**
 * Event handed to LanguageScreen.onEvent; no member is read by the code.
 */
public class ScreenEvent {
}

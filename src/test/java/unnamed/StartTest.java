package unnamed;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StartTest {
	@Test
	public void firstStartShowsTheLanguageScreen() throws Exception {
		Emulator.boot();
		assertTrue(AppController.getCurrentScreen() instanceof LanguageScreen);
	}
}
